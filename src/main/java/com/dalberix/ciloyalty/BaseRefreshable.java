/*
 * Abstract base that implements CommandGenerator without adding any members of its own.
 */
package com.dalberix.ciloyalty;

public abstract class BaseRefreshable implements CommandGenerator {

}

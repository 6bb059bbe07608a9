/*
 * Single-method contract that maps an input object to a converted output object.
 */
package com.dalberix.ciloyalty;

public interface ValueConverter {

    public Object transform(Object input);
}

/*
 * Adds no members; it is ValueConverter under another type name.
 */
package com.dalberix.ciloyalty;

public interface DisplayListener extends ValueConverter {
}

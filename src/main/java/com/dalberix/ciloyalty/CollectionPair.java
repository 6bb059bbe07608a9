/*
 * Holds two untyped collections set once at construction; getters return the same references, not
 * copies.
 */
package com.dalberix.ciloyalty;

import java.util.Collection;

public class CollectionPair {

	private Collection first;
	private Collection second;
	
	public CollectionPair(Collection first, Collection second) {
		this.first = first;
		this.second = second;
	}
	
	public Collection getFirst() {
		return first;
	}
	
	public Collection getSecond() {
		return second;
	}
	
}

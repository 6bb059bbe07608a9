/*
 * Graph choices that GraphButtonListener passes as the GRAPH_TYPE extra.
 */
package com.dalberix.ciloyalty;

public enum GraphType {
    ACTIVITY, REDEMPTION;
}

/*
 * Period choices that GraphButtonListener passes as the PERIOD_TYPE extra.
 */
package com.dalberix.ciloyalty;

public enum PeriodType {
    DAILY, MONTHLY;
}

/*
 * Enumerates event identifiers, and UPDATE_ORDER is its single constant.
 */
package com.ixvovik.driver.event;

public enum EventConstants {

    UPDATE_ORDER
}

/*
 * Holds the unit's value string, read back through getValue.
 */
package com.milador.pojo;

public class UnitOfMeasurement {
    private String value;

    public UnitOfMeasurement(String description, boolean isQtyFloat, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

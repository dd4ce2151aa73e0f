/*
 * Status description and value strings written into the order header.
 */
package com.milador.pojo;

public class Status {
    String description, value;

    public Status(String description, String value) {
        this.description = description;
        this.value = value;
    }
}

/*
 * User id, password and phone as strings for the order header's user object.
 */
package com.milador.pojo;

public class OrderUser {
    String userId, password, phone;

    public OrderUser(String userId, String password, String phone) {
        this.userId = userId;
        this.password = password;
        this.phone = phone;
    }
}

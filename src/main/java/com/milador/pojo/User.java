/*
 * Immutable user that SessionManager.getUserDetails builds from stored preferences: id, password,
 * phone and one address.
 */
package com.milador.pojo;

public class User {
    private int userId;
    private String password, phone;
    private Address address;

    public User(int userId, String password, String phone, Address address) {
        this.userId = userId;
        this.password = password;
        this.phone = phone;
        this.address = address;
    }

    public int getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public Address getAddress() {
        return address;
    }
}

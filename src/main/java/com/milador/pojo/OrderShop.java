/*
 * Shop id and phone, both strings, written into the order header's shop object.
 */
package com.milador.pojo;

public class OrderShop {
    String shopId, phone;

    public OrderShop(String shopId, String phone) {
        this.shopId = shopId;
        this.phone = phone;
    }
}

/*
 * Header of one order as JsonUtil reads it: action, id, type and delivery time as strings, plus
 * shop, ship-to address, user and status. The fields are package-visible and have setters only.
 * JsonUtil dereferences shop, address, user and status, so those must be set before serializing.
 */
package com.milador.pojo;

public class OrderHeader {
    String action, orderId, orderType, deliveryTime;
    OrderShop shop;
    Address shipToAddress;
    OrderUser user;
    Status status;

    public void setAction(String action) {
        this.action = action;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setShop(OrderShop shop) {
        this.shop = shop;
    }

    public void setShipToAddress(Address shipToAddress) {
        this.shipToAddress = shipToAddress;
    }

    public void setUser(OrderUser user) {
        this.user = user;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}

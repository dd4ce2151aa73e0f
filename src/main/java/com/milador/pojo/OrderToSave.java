/*
 * Pairs one order header with its item list; JsonUtil writes one order entry per instance.
 */
package com.milador.pojo;

import java.util.List;

public class OrderToSave {
    OrderHeader header;
    List<OrderItem> orderItemList;

    public void setHeader(OrderHeader header) {
        this.header = header;
    }

    public void setOrderItemList(List<OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
    }
}

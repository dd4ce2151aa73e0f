/*
 * Holds the orders that JsonUtil.orderToJSon serializes; the list must be set first.
 */
package com.milador.pojo;

import java.util.List;

public class OrderForm {
    List<OrderToSave> orderToSaveList;

    public void setOrderToSaveList(List<OrderToSave> orderToSaveList) {
        this.orderToSaveList = orderToSaveList;
    }
}

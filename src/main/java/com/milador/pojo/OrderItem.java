/*
 * One line of an order for JsonUtil: item id, quantity and names are strings while the product id
 * is an int. price must be set, because JsonUtil reads its fields. Only setters exist, and
 * JsonUtil reads the package-visible fields directly.
 */
package com.milador.pojo;

public class OrderItem {
    String orderItemId, quantity, productShortName, productLongName;
    int productId;
    ProductPrice price;

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    public void setProductLongName(String productLongName) {
        this.productLongName = productLongName;
    }

    public void setPrice(ProductPrice price) {
        this.price = price;
    }
}

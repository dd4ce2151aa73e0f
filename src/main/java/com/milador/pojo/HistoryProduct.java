/*
 * One line of a past order: product id, short name, status, quantity and a ProductPrice.
 */
package com.milador.pojo;

public class HistoryProduct {
    private int productId, quantity;
    private String productShortName, status;
    private ProductPrice price;

    public HistoryProduct(int productId, String productShortName, String productLongName, String status,
                          int quantity, ProductPrice price) {
        this.productId = productId;
        this.productShortName = productShortName;
        this.status = status;
        this.quantity = quantity;
        this.price = price;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public double getTotal() {
        // Uses the offer price when it is above zero, else the actual price: quantity 3 at offer
        // 20 gives 60.0. price must be non-null.
        return quantity * price.toDouble();
    }
}

/*
 * Pairs a Product with a quantity; both are fixed at construction and exposed only through
 * getters.
 */
package com.milador.pojo;

public class CartItem2 {
    private Product product;
    private int quantity;

    public CartItem2(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }
}

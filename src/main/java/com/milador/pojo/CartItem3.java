/*
 * Mutable cart line holding a product's ids, names, unit, prices, currency and image, filled one
 * setter at a time. Its price rules match ProductPrice: an offer counts only when it is above
 * zero, and in that case the buy price is the offer, otherwise the actual price.
 */
package com.milador.pojo;

public class CartItem3 {
    private int id, productId, shopId, quantity;
    private String productShortName, productLongName, uom, currency, image;
    private double actualPrice, offerPrice;

    public void setId(int id) {
        this.id = id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public void setProductShortName(String productShortName) {
        this.productShortName = productShortName;
    }

    public String getProductLongName() {
        return productLongName;
    }

    public void setProductLongName(String productLongName) {
        this.productLongName = productLongName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean hasOffer() {
        return offerPrice > 0;
    }

    public void incrementQuantity() {
        quantity++;
    }

    /**
     * Quantity stops at 1 here: 2 goes to 1 and 1 stays 1. Only setQuantity can set a lower value,
     * and incrementQuantity has no upper limit.
     */
    public void decrementQuantity() {
        if (quantity > 1) {
            quantity--;
        }
    }

    /**
     * Example: actual 50 and offer 45 give 45; an offer of 0 gives 50.
     */
    public double getBuyPrice() {
        return hasOffer() ? offerPrice : actualPrice;
    }
}

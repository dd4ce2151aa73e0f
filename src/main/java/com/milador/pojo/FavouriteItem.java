/*
 * Immutable snapshot of a favourited product: ids, names, unit, both prices, currency and image,
 * set once by the constructor and read through getters. FavouritesActivity lists these and uses
 * the product id and short name.
 */
package com.milador.pojo;

public class FavouriteItem {
    private int productId, shopId;
    private String productShortName, productLongName, uom, currency, image;
    private double actualPrice, offerPrice;

    /**
     * Arguments run unit, actual price, offer price, then currency and image, which differs from
     * the field order. The two doubles sit side by side, so swapping them still compiles.
     */
    public FavouriteItem(int productId, int shopId, String productShortName, String productLongName, String uom,
                         double actualPrice, double offerPrice, String currency, String image) {
        this.productId = productId;
        this.shopId = shopId;
        this.productShortName = productShortName;
        this.productLongName = productLongName;
        this.uom = uom;
        this.actualPrice = actualPrice;
        this.offerPrice = offerPrice;
        this.currency = currency;
        this.image = image;
    }

    public int getProductId() {
        return productId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getProductShortName() {
        return productShortName;
    }

    public String getProductLongName() {
        return productLongName;
    }

    public String getUom() {
        return uom;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage() {
        return image;
    }
}

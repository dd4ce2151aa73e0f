/*
 * Price of a product: the actual amount, an optional offer and a currency code.
 */
package com.milador.pojo;

import com.milador.singletons.StoriCart;

public class ProductPrice {
    private double actual, offer;
    private String currency;

    public ProductPrice(double actual, double offer, String currency) {
        this.actual = actual;
        this.offer = offer;
        this.currency = currency;
    }

    /**
     * An offer of 0 means no offer, since hasOffer needs a value above zero.
     */
    public ProductPrice(double actual, String currency) {
        this(actual, 0, currency);
    }

    public double getActual() {
        return actual;
    }

    public double getOffer() {
        return offer;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean hasOffer() {
        return offer > 0;
    }

    public double toDouble() {
        return hasOffer() ? offer : actual;
    }

    @Override
    public String toString() {
        // Shows the actual price only: INR and 12.5 give the rupee sign, a space and 12.50.
        return StoriCart.convertCurrency(currency) + " " + String.format("%.2f", actual);
    }
}

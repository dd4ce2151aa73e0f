/*
 * Immutable holder for one shop's record: its id, name, the phone orders are sent to, coordinates,
 * minimum order amount, minimum delivery time and two image URLs. All of these are set once in the
 * constructor and only read through getters.
 */
package com.milador.pojo;

public class Shop {
    private int shopId, minTimeToDeliver;
    private String shopName, orderSendToPhone, imageUrlSmall, imageUrlLarge;
    private double latitude, longitude, minOrderAmount;

    /**
     * The argument order differs from the field declarations. Latitude and longitude come right
     * after the phone, and the two ints are split, so callers such as the tests' shop(id, name)
     * helper pass shopId first and minTimeToDeliver seventh.
     */
    public Shop(int shopId, String shopName, String orderSendToPhone, double latitude, double longitude,
                double minOrderAmount, int minTimeToDeliver, String imageUrlSmall, String imageUrlLarge) {
        this.shopId = shopId;
        this.shopName = shopName;
        this.orderSendToPhone = orderSendToPhone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.minOrderAmount = minOrderAmount;
        this.minTimeToDeliver = minTimeToDeliver;
        this.imageUrlSmall = imageUrlSmall;
        this.imageUrlLarge = imageUrlLarge;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOrderSendToPhone() {
        return orderSendToPhone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMinOrderAmount() {
        return minOrderAmount;
    }

    public int getMinTimeToDeliver() {
        return minTimeToDeliver;
    }

    public String getImageUrlSmall() {
        return imageUrlSmall;
    }

    public String getImageUrlLarge() {
        return imageUrlLarge;
    }
}

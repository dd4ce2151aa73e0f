/*
 * Immutable product as listed in a shop: ids, short and long names, icon and image strings, a unit
 * of measurement, a price and a flag for showing the product's image.
 */
package com.milador.pojo;

public class Product {
    private int productId, shopId;
    private String productShortName, productLongName, icon, image;
    private UnitOfMeasurement uom;
    private ProductPrice productPrice;
    private boolean showProductImage;

    public Product(int productId, int shopId, String productShortName, String productLongName, String icon,
                   String image, String description, UnitOfMeasurement uom, ProductPrice productPrice,
                   boolean showProductIcon) {
        this.productId = productId;
        this.shopId = shopId;
        this.productShortName = productShortName;
        this.productLongName = productLongName;
        this.icon = icon;
        this.image = image;
        this.uom = uom;
        this.productPrice = productPrice;
        // The constructor's showProductIcon argument is stored as showProductImage and read back
        // by getShowProductImage, so both names refer to the same flag.
        this.showProductImage = showProductIcon;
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

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public UnitOfMeasurement getUom() {
        return uom;
    }

    public ProductPrice getProductPrice() {
        return productPrice;
    }

    public boolean getShowProductImage() {
        return showProductImage;
    }
}

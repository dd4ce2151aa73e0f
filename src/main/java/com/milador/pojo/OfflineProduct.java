/*
 * Immutable record of a product kept for offline use, carrying its product, category and shop ids,
 * names, icon and image URLs, description and price. Values are set once through the constructor
 * and read back only by getters.
 */
package com.milador.pojo;

public class OfflineProduct {
    private int productId, categoryId, shopId;
    private String productShortName, productLongName, productIconUrl, productImageUrl, productDescription;
    private ProductPrice productPrice;

    /**
     * Arguments follow the order product, category and shop ids, then short name, long name, icon
     * URL, image URL, description, unit and price. The three leading ints and the run of strings
     * can be swapped without a compile error.
     */
    public OfflineProduct(int productId, int categoryId, int shopId, String productShortName,
                          String productLongName, String productIconUrl, String productImageUrl,
                          String productDescription, UnitOfMeasurement uom, ProductPrice productPrice) {
        this.productId = productId;
        this.categoryId = categoryId;
        this.shopId = shopId;
        this.productShortName = productShortName;
        this.productLongName = productLongName;
        this.productIconUrl = productIconUrl;
        this.productImageUrl = productImageUrl;
        this.productDescription = productDescription;
        this.productPrice = productPrice;
    }

    public int getProductId() {
        return productId;
    }

    public int getCategoryId() {
        return categoryId;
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

    public String getProductIconUrl() {
        return productIconUrl;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public ProductPrice getProductPrice() {
        return productPrice;
    }
}

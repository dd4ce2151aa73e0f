/*
 * Plain holder of a category id, an image resource id and a title, all public and mutable.
 */
package com.milador.pojo;

public class Category {
    public int categoryId, imageResource;
    public String title;

    public Category(int categoryId, int imageResource, String title) {
        this.categoryId = categoryId;
        this.imageResource = imageResource;
        this.title = title;
    }
}

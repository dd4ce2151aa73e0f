/*
 * Category id and name read from a JSON object's "category-id" and "category-name" keys through
 * the Util helpers.
 */
package com.milador.pojo;

import com.milador.utils.Util;

import org.json.JSONObject;

public class ProductCategory {
    private int id;
    private String name;

    public ProductCategory(JSONObject jsonObject) {
        id = Util.getJsonInt(jsonObject, "category-id");
        name = Util.getJsonString(jsonObject, "category-name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

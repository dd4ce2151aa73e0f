/*
 * Holds one number read from the "value" key of a JSON object through Util.getJsonDouble.
 */
package com.milador.pojo;

import com.milador.utils.Util;

import org.json.JSONObject;

public class Amount {
    private double value;

    public Amount(JSONObject jsonObject) {
        value = Util.getJsonDouble(jsonObject, "value");
    }

    public double getValue() {
        return value;
    }
}

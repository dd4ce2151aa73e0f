/*
 * Serializes an OrderForm into one JSON string by walking each OrderToSave. For each one it writes
 * the header with nested shop, user, ship-to address and status objects, then the items, each with
 * a nested price. It reads the package-visible fields of those order classes directly, so every
 * header part and list must be set before the call. The result has the shape order, an array of
 * {header, items: {item: array}}.
 */
package com.milador.pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static String orderToJSon(OrderForm orderForm) {
        try {
            JSONArray orders = new JSONArray();
            for (OrderToSave order : orderForm.orderToSaveList) {
                OrderHeader h = order.header;
                // A null shop, user, status or address throws NullPointerException, which the
                // JSONException handler does not catch.
                Address a = h.shipToAddress;
                JSONObject header = new JSONObject()
                        .put("action", h.action)
                        .put("orderId", h.orderId)
                        .put("orderType", h.orderType)
                        .put("deliveryTime", h.deliveryTime)
                        .put("shop", new JSONObject().put("shopId", h.shop.shopId).put("phone", h.shop.phone))
                        .put("user", new JSONObject().put("userId", h.user.userId)
                                .put("password", h.user.password).put("phone", h.user.phone))
                        .put("shipToAddress", new JSONObject().put("addressId", a.getAddressId())
                                .put("adLine1", a.getAddressLine1()).put("adLine2", a.getAddressLine2())
                                .put("street", a.getStreet()).put("city", a.getCity()).put("state", a.getState())
                                .put("country", a.getCountry()).put("zip", a.getZip()))
                        .put("status", new JSONObject().put("description", h.status.description)
                                .put("value", h.status.value));
                JSONArray items = new JSONArray();
                for (OrderItem item : order.orderItemList) {
                    ProductPrice p = item.price;
                    // With org.json, put with a null value removes the key instead of writing
                    // null, so a missing currency simply leaves the key out.
                    JSONObject price = new JSONObject().put("actual", p.getActual()).put("currency", p.getCurrency());
                    // The offer key appears only when the offer is above zero, so a reader must
                    // treat a missing offer as no offer.
                    if (p.hasOffer()) {
                        price.put("offer", p.getOffer());
                    }
                    items.put(new JSONObject()
                            .put("orderItemId", item.orderItemId)
                            .put("productId", item.productId)
                            .put("productShortName", item.productShortName)
                            .put("productLongName", item.productLongName)
                            .put("quantity", item.quantity)
                            .put("price", price));
                }
                orders.put(new JSONObject().put("header", header).put("items", new JSONObject().put("item", items)));
            }
            return new JSONObject().put("order", orders).toString();
        } catch (JSONException e) {
            // JSONException is a checked exception; it is rethrown unchecked so callers need no
            // handler.
            throw new RuntimeException(e);
        }
    }
}

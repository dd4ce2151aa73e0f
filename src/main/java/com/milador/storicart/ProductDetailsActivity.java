/*
 * Shows one product of one shop and lets the user add it to the local cart. onCreate reads shopId
 * and productId from the intent, wires the add button and requests the product's details.
 * onServiceResponse turns the first product in the reply into a CartItem3 with quantity 1 and
 * fills the text views. The add button's handler depends on that CartItem3, which only the
 * response handler creates.
 */
package com.milador.storicart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.milador.database.DatabaseHandler;
import com.milador.pojo.CartItem3;
import com.milador.pojo.ProductPrice;
import com.milador.services.GetService;
import com.milador.services.GetServiceListener;
import com.milador.singletons.StoriCart;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsActivity extends AppCompatActivity implements GetServiceListener {

    int shopId, productId;
    CartItem3 cartItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // Missing extras default to 0, which is then sent in the request as is.
        shopId = getIntent().getIntExtra("shopId", 0);
        productId = getIntent().getIntExtra("productId", 0);
        Button buttonAddToCart = (Button) findViewById(R.id.button_add_to_cart);
        buttonAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToCart returns false for a product already in the cart, which the user sees
                // as "Already in Cart".
                if (new DatabaseHandler(getApplicationContext()).addToCart(cartItem)) {
                    Toast.makeText(ProductDetailsActivity.this, "Added to Cart", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProductDetailsActivity.this, "Already in Cart", Toast.LENGTH_SHORT).show();
                }
            }
        });
        new GetService(this, "https://shop-catalog.example/services/catalog?shopId=" + shopId + "&json=1&searchType=PRODDETAIL&productId=" + productId, 0).execute();
    }

    @Override
    public void onServiceResponse(Object result, int requestType) {
        try {
            // A null result makes this chain throw, and the catch below turns that into the
            // not-found toast, just like a missing key or an empty array.
            JSONArray productsJSONArray = ((JSONObject) result).getJSONObject("products").getJSONArray("product");
            JSONObject productJSONObject = productsJSONArray.getJSONObject(0);
            JSONObject priceJSONObject = productJSONObject.getJSONObject("product-price");
            // optDouble lets the offer be absent, defaulting to 0, whereas the actual price and
            // the currency are required.
            ProductPrice productPrice = new ProductPrice(priceJSONObject.getDouble("actual"), priceJSONObject.optDouble("offer", 0), priceJSONObject.getString("currency"));
            cartItem = new CartItem3();
            cartItem.setProductId(productJSONObject.getInt("product-id"));
            cartItem.setShopId(shopId);
            cartItem.setProductShortName(productJSONObject.getString("product-short-name"));
            cartItem.setProductLongName(productJSONObject.getString("product-long-name"));
            cartItem.setQuantity(1);
            cartItem.setUom(productJSONObject.getJSONObject("uom").getString("value"));
            cartItem.setActualPrice(productPrice.getActual());
            cartItem.setOfferPrice(productPrice.getOffer());
            cartItem.setCurrency(productPrice.getCurrency());
            cartItem.setImage(productJSONObject.getString("product-image"));

            ((TextView) findViewById(R.id.tvTitle)).setText(cartItem.getProductShortName());
            ((TextView) findViewById(R.id.tvLongName)).setText(cartItem.getProductLongName());
            ((TextView) findViewById(R.id.tvDescription)).setText(productJSONObject.getString("product-description"));
            TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvPrice.setText(productPrice.toString());
            // With an offer, the regular price stays but is drawn struck through. The offer is
            // shown beside it with two decimals after the converted currency and a space, e.g. 99
            // becomes "99.00".
            if (productPrice.hasOffer()) {
                tvPrice.setBackgroundResource(R.drawable.bg_strikethrough);
                TextView tvOffer = (TextView) findViewById(R.id.tvOfferPrice);
                tvOffer.setVisibility(View.VISIBLE);
                tvOffer.setText(StoriCart.convertCurrency(productPrice.getCurrency()) + " " + String.format("%.2f", productPrice.getOffer()));
            }
            // The button is revealed only as the last step, after every lookup succeeded, so it is
            // not offered for a reply that failed to parse.
            findViewById(R.id.button_add_to_cart).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("Product Details", "" + e);
            Toast.makeText(this, "Product not found", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows the products of one category of one shop, both chosen by the Intent extras "shopId" and
 * "categoryId". onCreate shows the progress bar and starts a GetService fetch of that shop's whole
 * catalogue. onServiceResponse walks the JSON, keeps the products of the matching category in two
 * parallel lists, and binds the names to the list. A tap opens ProductDetailsActivity with the
 * shop id and the product id at the tapped position.
 */
package com.milador.storicart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.services.GetService;
import com.milador.services.GetServiceListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//the products of one category of a shop's catalogue
public class ProductListActivity extends AppCompatActivity implements GetServiceListener {

    /**
     * Both default to 0 when the extra is absent, so a missing categoryId matches only a category
     * whose id is 0.
     */
    int shopId, categoryId;
    ListView lvProducts;
    TextView tvNoItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        shopId = getIntent().getIntExtra("shopId", 0);
        categoryId = getIntent().getIntExtra("categoryId", 0);
        lvProducts = (ListView) findViewById(R.id.lvItems);
        tvNoItems = (TextView) findViewById(R.id.tvNoItems);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The URL is the shared catalogue prefix with the shop id appended, so shop 7 gives the
        // prefix followed by 7. Request type 0 is passed, and onServiceResponse does not check it.
        new GetService(this, ProductCategoriesActivity.URL_STORICART_CATALOGUE + shopId, 0).execute();
    }

    @Override
    public void onServiceResponse(Object result, int requestType) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        final ArrayList<Integer> productIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            // Only the first catalogue is read. A missing key, a wrong type or a null result makes
            // a call here throw. The catch logs it, and the lists keep whatever was added before
            // the throw.
            JSONArray categoryJSONArray = ((JSONObject) result).getJSONObject("catalogues").getJSONArray("catalogue").getJSONObject(0).getJSONObject("categories").getJSONArray("category");
            for (int i = 0; i < categoryJSONArray.length(); i++) {
                // Every category with a matching id adds its products, so two matching categories
                // would be listed one after the other.
                if (categoryJSONArray.getJSONObject(i).getInt("category-id") == categoryId) {
                    JSONArray productsJSONArray = categoryJSONArray.getJSONObject(i).getJSONObject("products").getJSONArray("product");
                    for (int j = 0; j < productsJSONArray.length(); j++) {
                        JSONObject productJSONObject = productsJSONArray.getJSONObject(j);
                        productIds.add(productJSONObject.getInt("product-id"));
                        names.add(productJSONObject.getString("product-short-name"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("JSON Error", "" + e);
        }
        if (productIds.isEmpty()) {
            tvNoItems.setVisibility(View.VISIBLE);
        }
        lvProducts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProductListActivity.this, ProductDetailsActivity.class);
                intent.putExtra("shopId", shopId);
                // productIds and names are filled together, so list position i maps to
                // productIds.get(i).
                intent.putExtra("productId", productIds.get(position));
                startActivity(intent);
            }
        });
    }
}

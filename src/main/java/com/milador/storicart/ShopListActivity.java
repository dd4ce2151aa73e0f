/*
 * Lists all shops. onCreate checks connectivity and either starts a GetService fetch of the shops
 * JSON or shows a message in place of the list. onServiceResponse turns each JSON entry into a
 * Shop, saves the whole batch through DatabaseHandler and binds the shop names. A tap opens
 * ProductCategoriesActivity for the shop at that position. showMessage is the single path that
 * swaps the spinner for text, and it is used for no connection, a null result and an empty list.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milador.database.DatabaseHandler;
import com.milador.network.ConnectionDetector;
import com.milador.pojo.Shop;
import com.milador.services.GetService;
import com.milador.services.GetServiceListener;
import com.milador.utils.Constants;
import com.milador.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends AppCompatActivity implements GetServiceListener {

    public static final String URL_STORICART_SHOPS = Constants.SERVER_URL + "shops?json=1";
    /**
     * Passed as the request type and handed back in onServiceResponse, which does not branch on
     * it.
     */
    private final int GET_SHOPS = 1;
    ListView lvShops;
    TextView tvNoItems;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lvShops = (ListView) findViewById(R.id.lvItems);
        tvNoItems = (TextView) findViewById(R.id.tvNoItems);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            progressBar.setVisibility(View.VISIBLE);
            new GetService(this, URL_STORICART_SHOPS, GET_SHOPS).execute();
        } else {
            showMessage("No Internet Connection");
        }
    }

    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        tvNoItems.setText(message);
        tvNoItems.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceResponse(Object result, int requestType) {
        // A null result counts as a failed fetch: the message replaces the list, and nothing is
        // saved or bound.
        if (result == null) {
            showMessage("Unable to load shops");
            return;
        }
        final ArrayList<Shop> shops = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            // A JSONException stops the loop at the bad entry. Shops parsed before it are still
            // kept, saved and shown.
            JSONArray shopsJSONArray = ((JSONObject) result).getJSONArray("shops");
            for (int i = 0; i < shopsJSONArray.length(); i++) {
                JSONObject json = shopsJSONArray.getJSONObject(i);
                Shop shop = new Shop(Util.getJsonInt(json, "shopId"), Util.getJsonString(json, "shopName"),
                        Util.getJsonString(json, "orderSendToPhone"), Util.getJsonDouble(json, "latitude"),
                        Util.getJsonDouble(json, "longitude"), Util.getJsonDouble(json, "minOrderAmount"),
                        Util.getJsonInt(json, "minTimeToDeliver"), Util.getJsonString(json, "imageUrlSmall"),
                        Util.getJsonString(json, "imageUrlLarge"));
                shops.add(shop);
                names.add(shop.getShopName());
            }
        } catch (JSONException e) {
            Log.e("JSON Error", e.toString());
        }
        // Called even when the list is empty or was cut short by a parse error.
        new DatabaseHandler(getApplicationContext()).addToShops(shops);
        progressBar.setVisibility(View.GONE);
        // The adapter is still set below with the empty names list, so the list shows no rows
        // under the message.
        if (shops.isEmpty()) {
            showMessage("No shops found");
        }
        lvShops.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopListActivity.this, ProductCategoriesActivity.class);
                // shops and names are filled in the same order, so the tapped position indexes the
                // matching Shop.
                intent.putExtra("shopId", shops.get(position).getShopId());
                startActivity(intent);
            }
        });
    }
}

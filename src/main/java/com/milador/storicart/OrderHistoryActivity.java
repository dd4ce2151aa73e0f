/*
 * Fetches the signed-in user's order history from the server, lists it, and opens
 * OrderSummaryActivity for a tapped order. onCreate builds the retrieval url from the session's
 * user id. populateListView then either starts a GetService request or shows a sign-in prompt.
 * onServiceResponse parses the JSON reply into HistoryOrder rows and caches the raw reply in
 * default shared preferences under the url. When the summary screen reports a change, the list is
 * fetched again.
 */
package com.milador.storicart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.database.SessionManager;
import com.milador.pojo.Amount;
import com.milador.pojo.HistoryOrder;
import com.milador.services.GetService;
import com.milador.services.GetServiceListener;
import com.milador.singletons.StoriCart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//the logged-in user's orders; a tap opens OrderSummaryActivity
public class OrderHistoryActivity extends AppCompatActivity implements GetServiceListener {

    /**
     * Request code that ties onActivityResult back to the summary screen started from a row tap.
     */
    private final int ORDER_SUMMARY = 1;
    SessionManager sessionManager;
    ListView lvOrders;
    TextView tvNoItems;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        sessionManager = new SessionManager(StoriCart.getAppContext());
        lvOrders = (ListView) findViewById(R.id.lvItems);
        tvNoItems = (TextView) findViewById(R.id.tvNoItems);
        // This holds no password. It is the base of each request, the preferences key for the
        // cached reply, and the value handed to the summary screen.
        url = CheckOutActivity.URL_STORICART_ORDER_RETRIEVAL + "json=1&userId=" + sessionManager.getUserId();
        populateListView();
    }

    private void populateListView() {
        if (sessionManager.isLoggedIn()) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // The password is URI-encoded and appended only to the request itself; request type 0
            // is not checked in the response handler.
            new GetService(this, url + "&password=" + Uri.encode(sessionManager.getPassword()), 0).execute();
        } else {
            showMessage("Please sign in to see your orders");
        }
    }

    private void showMessage(String message) {
        tvNoItems.setText(message);
        tvNoItems.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceResponse(Object result, int requestType) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // A null result shows the error text; the progress bar is already hidden and any earlier
        // adapter is left in place.
        if (result == null) {
            showMessage("Server Error");
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(url, result.toString()).commit();
        final ArrayList<HistoryOrder> orders = new ArrayList<>();
        try {
            JSONArray ordersJSONArray = ((JSONObject) result).getJSONArray("order");
            for (int i = 0; i < ordersJSONArray.length(); i++) {
                JSONObject header = ordersJSONArray.getJSONObject(i).getJSONObject("header");
                orders.add(new HistoryOrder(header.getInt("orderId"), header.getString("orderDate"),
                        new Amount(header.getJSONObject("totalAmount")).getValue(),
                        header.getJSONObject("status").getString("value")));
            }
        } catch (JSONException e) {
            Log.e("JSON Error", e.toString());
            showMessage("Server Error");
            return;
        }
        // An empty "order" array shows the message but still installs an empty adapter.
        if (orders.isEmpty()) {
            showMessage("No orders found");
        }
        lvOrders.setAdapter(new ArrayAdapter<HistoryOrder>(this, android.R.layout.simple_list_item_1, orders));
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryOrder order = orders.get(position);
                Intent intent = new Intent(OrderHistoryActivity.this, OrderSummaryActivity.class);
                intent.putExtra("order_id", order.getOrderId());
                intent.putExtra("url", url);
                intent.putExtra("orderdate", order.getOrderDate());
                intent.putExtra("total", order.getTotal());
                intent.putExtra("status", order.getStatus());
                // Only a status of NEW, in any letter case, marks the order as cancellable for the
                // summary screen.
                intent.putExtra("cancellable", order.getStatus().equalsIgnoreCase("NEW"));
                startActivityForResult(intent, ORDER_SUMMARY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the summary finishes without a result intent, so only an explicit
        // resultChanged of true triggers a reload.
        if (requestCode == ORDER_SUMMARY && data != null && data.getBooleanExtra("resultChanged", false)) {
            populateListView();
        }
    }
}

/*
 * Shows one past order. The order is looked up in a JSON response cached in the default
 * SharedPreferences under the intent's "url" extra and matched by the "order_id" extra. onCreate
 * must run constructCommonObjects and bindAllViews first, because loading depends on orderId and
 * on the bound views. Header data fills the address, total, date and status, and the order's items
 * become HistoryProduct rows in a ListView sized to its full height inside a ScrollView. The
 * cancel button posts the stored order back with action CANCEL through Volley, then finishes with
 * "resultChanged" true. A back press returns "dataChange" false instead.
 */
package com.milador.storicart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.milador.database.SessionManager;
import com.milador.drawers.DrawerOrders;
import com.milador.pojo.Address;
import com.milador.pojo.Amount;
import com.milador.pojo.HistoryOrder;
import com.milador.pojo.HistoryProduct;
import com.milador.pojo.ProductPrice;
import com.milador.singletons.StoriCart;
import com.milador.singletons.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryActivity extends AppCompatActivity {
    JSONObject currentOrderJSONObject;
    private Toolbar toolbar;
    TextView tvOrderId, tvShopName, tvDate, tvTotal, tvAddress, tvStatus, tvItemsInOrder;
    ScrollView sv;
    private ImageLoader mImageLoader;
    ListView lvProducts;
    Address address;
    RequestQueue requestQueue;
    JSONObject requestObject;
    String url;
    int orderId, shopId;
    Button btnCancel;
    SessionManager session;
    ArrayList<HistoryProduct> list;
    boolean dataChange;
    SharedPreferences prefs;
    HistoryOrder historyOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        dataChange = false;
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        DrawerOrders drawerFragment = (DrawerOrders) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        constructCommonObjects();
        bindAllViews();
        // An orderId of 0 is the default when the intent has no "order_id". In that case nothing
        // is loaded and the views stay as the layout defines them.
        if (orderId != 0) {
            getCurrentOrderDetails();
            // The order stays null when no cached order has a matching orderId or when the cached
            // text could not be parsed.
            if (currentOrderJSONObject == null) {
                // No such order! Exit!
                finish();
                return;
            }
            try {
                JSONObject addressJSONObject = currentOrderJSONObject.getJSONObject("header").getJSONObject("shipToAddress");
                // The address is built from the header's shipToAddress keys without an id. Any
                // missing key throws and skips the remaining header lines in this block.
                address = new Address( addressJSONObject.getString("adLine1"), addressJSONObject.getString("adLine2"), addressJSONObject.getString("street"), addressJSONObject.getString("city"), addressJSONObject.getString("state"), addressJSONObject.getString("country"), addressJSONObject.getString("zip"));
                Log.d("current order json", "" + currentOrderJSONObject.toString());
                // This total from the header is replaced further down by the intent's "total"
                // extra, which defaults to 0.0.
                tvTotal.setText(new Amount(currentOrderJSONObject.getJSONObject("header").getJSONObject("totalAmount")).getValue() + "");
                // The user's name goes on the first line and the formatted address goes below it.
                tvAddress.setText(currentOrderJSONObject.getJSONObject("header").getJSONObject("user").getString("userName") + "\n" + address.toString());
            } catch (JSONException e) {
                // Reached when parsing fails after the address was built, for example when
                // totalAmount or user is missing. The address is then shown without the name.
                if (address != null) {
                    tvAddress.setText(address.toString());
                }
                e.printStackTrace();
            }
            tvOrderId.setText("" + orderId);
            String strCurrentDate = getIntent().getStringExtra("orderdate");
            // Expects a slash-separated date, a literal T, time with milliseconds and a numeric
            // zone offset. The output is a short weekday, short month, day, and a two-digit year
            // after an apostrophe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss.SSSZ");
            SimpleDateFormat output = new SimpleDateFormat("EEE, MMM d, ''yy");
            Date d = null;
            try {
                d = sdf.parse(strCurrentDate);
                String formattedTime = output.format(d);
                tvDate.setText(formattedTime);
            } catch (ParseException e) {
                tvDate.setText("NA");
                e.printStackTrace();
            }
            tvTotal.setText(getIntent().getDoubleExtra("total", 0d) + "");
            tvStatus.setText(getIntent().getStringExtra("status"));
            // INVISIBLE hides the button but keeps its space in the layout; the button shows only
            // when the caller passes "cancellable" true.
            if (getIntent().getBooleanExtra("cancellable", false)) {
                btnCancel.setVisibility(View.VISIBLE);
            } else {
                btnCancel.setVisibility(View.INVISIBLE);
            }
            populateListView();
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dataChange = true;
                        // This edits the loaded order in place. Its header user is swapped for one
                        // carrying the session userId, password and phone, and its action is set
                        // to CANCEL.
                        JSONObject order = currentOrderJSONObject;
                        JSONObject headerJsonObj = order.getJSONObject("header");
                        JSONObject userJson = new JSONObject();
                        userJson.put("userId", session.getUserId());
                        userJson.put("password", session.getPassword());
                        userJson.put("phone", session.getMobileNumber());
                        headerJsonObj.put("user", userJson);
                        headerJsonObj.put("action","CANCEL");
                        order.put("header", headerJsonObj);
                        JSONArray jsonOrderArray = new JSONArray();
                        jsonOrderArray.put(order);
                        requestObject = new JSONObject();
                        // The request body has the shape {"order": [order]}, a one-element array.
                        requestObject.put("order", jsonOrderArray);
                        requestQueue = VolleySingleton.getInstance().getRequestQueue();
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getRequestUrlForOrder(), requestObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Log.d("Response", jsonObject.toString());
                                try {
                                    // Success is judged by whether the server echoes action
                                    // CANCEL, ignoring case, in the first returned order's header.
                                    // Either way the activity finishes and reports "resultChanged"
                                    // true.
                                    if(jsonObject.getJSONArray("order").getJSONObject(0).getJSONObject("header").getString("action").equalsIgnoreCase("CANCEL")) {
                                        Toast.makeText(OrderSummaryActivity.this, "Cancel Request Sent", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(OrderSummaryActivity.this, "Cancel Request Failed", Toast.LENGTH_SHORT).show();
                                    }
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("resultChanged", true);
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(OrderSummaryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(OrderSummaryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        });
                        requestQueue.add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    private void populateListView() {
        Log.d("cp", "populte listview");
        try {
            // Each element of items.item holds a price object, a status object, the product names
            // and a quantity. A malformed element stops the loop, and the views below are then not
            // filled.
            JSONArray itemsJSONArray = currentOrderJSONObject.getJSONObject("items").getJSONArray("item");
            list = new ArrayList<>();
            for (int j = 0; j < itemsJSONArray.length(); j++) {
                JSONObject temp = itemsJSONArray.getJSONObject(j);
                ProductPrice productPrice;
                // The offer price is used only when the key exists and is not JSON null; otherwise
                // only the actual price and currency are passed.
                if (temp.getJSONObject("price").has("offer") && !temp.getJSONObject("price").isNull("offer")) {
                    productPrice = new ProductPrice(temp.getJSONObject("price").getDouble("actual"), temp.getJSONObject("price").getDouble("offer"), temp.getJSONObject("price").getString("currency"));
                } else {
                    productPrice = new ProductPrice(temp.getJSONObject("price").getDouble("actual"), temp.getJSONObject("price").getString("currency"));
                }
                // Quantity is read as a double and cast to int, so 2.9 becomes 2.
                HistoryProduct product = new HistoryProduct(temp.getInt("productId"), temp.getString("productShortName"), temp.getString("productLongName"), temp.getJSONObject("status").getString("value"), (int) temp.getDouble("quantity"), productPrice);
                list.add(product);
            }
            // The count text is set even for zero items, but the adapter and click handling are
            // attached only when there is at least one item.
            tvItemsInOrder.setText(list.size() + " item(s) in this order");
            if (list.size() > 0) {
                lvProducts.setAdapter(new ProductsAdapter(this, list));
                lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent productDetailsActivity = new Intent(OrderSummaryActivity.this, ProductDetailsActivity.class);
                        productDetailsActivity.putExtra("productId", list.get(position).getProductId());
                        try {
                            // If the header has no shop.shopId, the product screen is started
                            // without a shopId extra.
                            productDetailsActivity.putExtra("shopId", currentOrderJSONObject.getJSONObject("header").getJSONObject("shop").getInt("shopId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(productDetailsActivity);
                    }
                });
                sv = (ScrollView) findViewById(R.id.scrollView);
                // Expands the list to the full height of all its rows so it does not scroll inside
                // the ScrollView.
                setListViewHeightBasedOnChildren(lvProducts);
                // Posted so it runs after the layout pass caused by the height change. It scrolls
                // to a y equal to the ScrollView's own top within its parent.
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.scrollTo(0, sv.getTop());
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void constructCommonObjects() {
        Log.d("cp", "construct objects");
        session = new SessionManager(StoriCart.getAppContext());
        // 0 is the sentinel for a missing order id, checked in onCreate.
        orderId = getIntent().getIntExtra("order_id", 0);
    }

    private void getCurrentOrderDetails() {
        Log.d("cp", "get current order");
        url = getIntent().getStringExtra("url");
        JSONArray ordersJSONArray = null;
        try {
            // getResponse returns an empty string when nothing is cached. Parsing that throws
            // JSONException, which lands in the catch below.
            ordersJSONArray = new JSONObject(getResponse(url)).getJSONArray("order");
            for (int i = 0; i < ordersJSONArray.length(); i++) {
                JSONObject orderHeaderJSONObject = ordersJSONArray.getJSONObject(i).getJSONObject("header");
                // The loop does not stop at the first match, so if several orders share the id,
                // the last one wins.
                if (orderId == orderHeaderJSONObject.getInt("orderId")) {
                    currentOrderJSONObject = ordersJSONArray.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Something went wrong! Exit!
            finish();
        }
    }

    private void bindAllViews() {
        Log.d("cp", "bind views");
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvOrderId = (TextView) findViewById(R.id.tvOrderId);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvStatus = (TextView) findViewById(R.id.tvOrderStatus);
        btnCancel = (Button) findViewById(R.id.buttonCancelOrder);
        lvProducts = (ListView) findViewById(R.id.lvProducts);
        tvItemsInOrder = (TextView) findViewById(R.id.tvItemsInOrder);
    }

    /**
     * Fixed endpoint for saving orders; the cancel request posts the modified order here.
     */
    private String getRequestUrlForOrder() {
        return "https://shop.example/services/saveorder";
    }
    public class ProductsAdapter extends BaseAdapter {
        Context context;
        ArrayList<HistoryProduct> list;
        /**
         * This constant is not referenced in the shown code.
         */
        private static final String RUPEE = "\u20B9 ";

        public ProductsAdapter(Context context, ArrayList<HistoryProduct> list) {
            this.context = context;
            this.list = list;
            Log.d("A:Listsize", list.size() + "");
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).getProductId();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder;
            requestQueue = VolleySingleton.getInstance().getRequestQueue();
            mImageLoader = VolleySingleton.getInstance().getImageLoader();
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.history_product_list_item, parent, false);
                // The holder caches the row's child views and is stored as the row's tag, so
                // recycled rows skip findViewById.
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            HistoryProduct temp = list.get(position);
            // Rows alternate colours by index: 0 grey, 1 white, 2 grey, 3 white. The position-0
            // branch gives the same grey as the even case.
            if(position == 0) {
                holder.rrBG.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else if(position%2 == 1) {
                holder.rrBG.setBackgroundColor(Color.parseColor("#ffffff"));
            } else{
                holder.rrBG.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
            holder.tvSlNo.setText(String.valueOf(position + 1));
            holder.tvProductName.setText(temp.getProductShortName());
            // The quantity is followed directly by "No.s", so 3 shows as "3No.s". This is
            // overwritten when the status is OUT_OF_STOCK, compared ignoring case.
            holder.tvQuantity.setText(String.valueOf(temp.getQuantity()) + "No.s");
            if (temp.getStatus().equalsIgnoreCase("OUT_OF_STOCK")) {
                holder.tvQuantity.setText("Out of Stock");
            }
            Log.d("total", "" + temp.getTotal());
            holder.tvTotal.setText(temp.getTotal() + "");
            return row;
        }

        class ViewHolder {
            TextView tvSlNo;
            TextView tvProductName;
            TextView tvQuantity;
            TextView tvTotal;
            RelativeLayout rrBG;

            ViewHolder(View v) {
                tvSlNo = (TextView) v.findViewById(R.id.tvSlNo);
                tvProductName = (TextView) v.findViewById(R.id.tvProductName);
                tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
                tvTotal = (TextView) v.findViewById(R.id.tvTotal);
                rrBG = (RelativeLayout) v.findViewById(R.id.background);
            }
        }
    }

    public String getResponse(String url) {
        // Cached responses are stored in the default shared preferences, keyed by the full URL
        // string.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(url, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back press always reports "dataChange" false. This key differs from the
        // "resultChanged" extra set after a cancel.
        Bundle bundle = new Bundle();
        bundle.putBoolean("dataChange", false);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows are measured at most as wide as the list's current width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the recycled view, so one view is rebound
            // and measured for each position in turn.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                // Only the first returned view gets layout params; later positions reuse that same
                // view.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Three rows of 100px with a 2px divider give
        // 300 + 2 × 2 = 304. This file calls it only when the list is non-empty.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

}

/*
 * Shows one shop's product categories in a grid along with its contact details. From here the user
 * can open a category, search products, reach the cart or favourites, or save the whole catalogue
 * for offline use. onCreate reads the shop id from the launching intent and loads the stored Shop
 * row. It then starts two background GetService calls; both results come back through
 * onServiceResponse, told apart by a request-type constant. The offline download and the search
 * suggestions go through the shared Volley request queue instead, and the suggestion lists suggest
 * and suggestIds are filled side by side so that an index in one matches the same index in the
 * other.
 */
package com.milador.storicart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.milador.autocompletetextview.MultiAutoCompleteSearchView;
import com.milador.database.DatabaseHandler;
import com.milador.database.SessionManager;
import com.milador.network.ConnectionDetector;
import com.milador.pojo.OfflineProduct;
import com.milador.pojo.ProductCategory;
import com.milador.pojo.ProductPrice;
import com.milador.pojo.Shop;
import com.milador.pojo.UnitOfMeasurement;
import com.milador.services.GetService;
import com.milador.services.GetServiceListener;
import com.milador.singletons.StoriCart;
import com.milador.singletons.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetServiceListener so that both GetService requests started here deliver their result
 * to onServiceResponse. The code treats a null result as a failed request.
 */
public class ProductCategoriesActivity extends AppCompatActivity implements GetServiceListener {

    GridView gvProductCategories;
    LinearLayout llError;
    TextView tvErrorMessage;
    Button buttonError;
    /**
     * Categories from the latest category response. The grid click handler indexes into this same
     * list by position, so it must stay the list the adapter was built from.
     */
    ArrayList<ProductCategory> list;
    /**
     * The category URL already carries a query string, so getRequestUrl joins the shop id with
     * "&shopId=". The two URLs below end in "shopId=" and take the id appended directly.
     */
    public static final String URL_STORICART_PRODUCTCATEGORIESSEARCH = "https://shop-api.example/services/catalog?searchType=ALLCATSONLY&json=1";
    public static final String URL_STORICART_SHOPDETAILS = "https://shop-api.example/services/shopcontact?shopId=";
    public static final String URL_STORICART_CATALOGUE = "https://shop-api.example/services/catalog?json=1&shopId=";
    Shop shop;
    /**
     * Taken from the "shopId" intent extra, or 0 when the extra is absent. It is passed on to
     * every screen this activity opens and used in the category, shop-detail and catalogue URLs.
     */
    int shopId;
    ProgressBar progressBar;
    TextView tvFavCount, tvTitle;
    LinearLayout llFav, llDownload;
    JsonObjectRequest request;
    private RequestQueue requestQueue;
    private ImageLoader mImageLoader;
    NetworkImageView ivShopLogo;
    DatabaseHandler databaseHandler;
    SearchView.SearchAutoComplete searchAutoComplete;
    ConnectionDetector connectionDetector;
    private Toolbar toolbar;
    SessionManager sessionManager;
    /**
     * Both offline lists are rebuilt on each download response and handed together to
     * addOfflineShop.
     */
    ArrayList<ProductCategory> offlineCategoryList;
    ArrayList<OfflineProduct> catalogueList;
    Menu menu;
    /**
     * Parallel lists: suggest.get(i) is the product name whose id is suggestIds.get(i). The search
     * item click relies on this alignment.
     */
    public List<String> suggest;
    public List<Integer> suggestIds;

    /**
     * Request-type tags passed to GetService and echoed back to onServiceResponse, so one callback
     * can tell the two replies apart.
     */
    private final int GET_PRODUCT_CATEGORIES = 1, GET_SHOP_DETAILS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_categories);
        shopId = getIntent().getIntExtra("shopId", 0);
        databaseHandler = new DatabaseHandler(getApplicationContext());
        // The activity assumes a shop with this id is already stored locally, because its logo URL
        // and name are read right below without a check.
        shop = databaseHandler.getShop(shopId);
        sessionManager = new SessionManager(StoriCart.getAppContext());
        llFav = (LinearLayout) findViewById(R.id.llFav);
        gvProductCategories = (GridView) findViewById(R.id.gvProductCategories);
        suggest = new ArrayList<String>();
        suggestIds = new ArrayList<Integer>();
        llDownload = (LinearLayout) findViewById(R.id.buttonDownload);
        // The confirmation is needed because a download replaces any offline catalogue saved
        // before. Only the OK button starts downloadCatalogue.
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductCategoriesActivity.this);
                builder.setMessage("This will erase previously saved catalogues if any. Do you want to download this catalogue for offline.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                downloadCatalogue();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                builder.create();
                builder.show();
            }
        });
        ivShopLogo = (NetworkImageView) findViewById(R.id.ivShopLogo);
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        // The logo is fetched through the shared Volley image loader, which handles the network
        // load and caching for the NetworkImageView.
        ivShopLogo.setImageUrl(shop.getImageUrlLarge(), mImageLoader);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(shop.getShopName());
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment must be declared in activity_product_categories. setUp ties it to
        // the drawer layout and the toolbar set as action bar just above.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Both requests run at the same time and their replies may arrive in either order. Each
        // one also assigns progressBar, which downloadCatalogue later uses without looking it up
        // again.
        populateListView();
        populateShopData();

    }

    /**
     * Picks a banner by case-sensitive substring of the shop name. "KIDS" is tested first, so a
     * name containing both words gets the kids banner. A name with neither keeps the layout's
     * background.
     */
    private void loadBannerImage() {
        LinearLayout lytBannerImg = (LinearLayout) findViewById(R.id.lytBannerImage);
        if (shop.getShopName().contains("KIDS")) {
            lytBannerImg.setBackgroundResource(R.drawable.banner_kids);
        } else if (shop.getShopName().contains("HOME")) {
            lytBannerImg.setBackgroundResource(R.drawable.banner_home);
        }
    }

    /**
     * Requests the shop's contact details in the background.
     */
    private void populateShopData() {
        // The id is appended as is; for example, shopId 42 makes the URL end in "shopId=42".
        String shopDetailsUrl = URL_STORICART_SHOPDETAILS + shopId;
        Log.e("URL", shopDetailsUrl);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The reply arrives in onServiceResponse under GET_SHOP_DETAILS.
        new GetService(ProductCategoriesActivity.this, shopDetailsUrl, GET_SHOP_DETAILS).execute();
    }

    /**
     * Hides the grid and shows the progress bar while the request is pending. Every outcome,
     * whether database success, database failure, JSON error or network error, restores the grid
     * and hides the bar again.
     */
    private void downloadCatalogue() {
        gvProductCategories.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        Log.e("URL", getCatalogueUrl(shopId));
        // A plain GET with no request body; the listeners below run on the main thread as Volley
        // delivers them, so they may update views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getCatalogueUrl(shopId), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Fresh lists per response, so repeating the download never appends to the
                        // products of an earlier one.
                        offlineCategoryList = new ArrayList<>();
                        catalogueList = new ArrayList<>();
                        try {
                            // Reads catalogues.catalogue[0].categories.category. Only the first
                            // catalogue in the array is used, and any further entries are ignored.
                            JSONArray categoryJSONArray = jsonObject.getJSONObject("catalogues").getJSONArray("catalogue").getJSONObject(0).getJSONObject("categories").getJSONArray("category");
                            for (int i = 0; i < categoryJSONArray.length(); i++) {
                                ProductCategory temp = new ProductCategory(categoryJSONArray.getJSONObject(i));
                                offlineCategoryList.add(temp);
                                // Every category must carry products.product. A missing key throws
                                // JSONException and ends the whole parse in the catch below,
                                // before anything is written.
                                JSONArray productsJSONArray = categoryJSONArray.getJSONObject(i).getJSONObject("products").getJSONArray("product");
                                for (int j = 0; j < productsJSONArray.length(); j++) {
                                    JSONObject productJSONObject = productsJSONArray.getJSONObject(j);
                                    // Each product is stored with its category id and this shop's
                                    // id so the offline rows can be looked up by either. A missing
                                    // field in the nested "uom" or "product-price" objects also
                                    // aborts the download.
                                    OfflineProduct offlineProduct = new OfflineProduct(productJSONObject.getInt("product-id"),
                                            temp.getId(),
                                            shopId,
                                            productJSONObject.getString("product-short-name"),
                                            productJSONObject.getString("product-long-name"),
                                            productJSONObject.getString("product-icon"),
                                            productJSONObject.getString("product-image"),
                                            productJSONObject.getString("product-description"),
                                            new UnitOfMeasurement(productJSONObject.getJSONObject("uom").getString("description"),
                                                    productJSONObject.getJSONObject("uom").getBoolean("isqttyfloat"),
                                                    productJSONObject.getJSONObject("uom").getString("value")),
                                            new ProductPrice(productJSONObject.getJSONObject("product-price").getDouble("actual"),
                                                    productJSONObject.getJSONObject("product-price").getString("currency")));
                                    catalogueList.add(offlineProduct);
                                }
                            }

                            // Saving starts only after every category and product has parsed, so a
                            // partial parse never reaches the database. On success, the session
                            // records this shop as the one with offline data.
                            if (databaseHandler.addOfflineShop(offlineCategoryList, catalogueList)) {
                                sessionManager.setOfflineData(shop);
                                Toast.makeText(ProductCategoriesActivity.this, "Download Success", Toast.LENGTH_SHORT).show();
                                gvProductCategories.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            } else {
                                Toast.makeText(ProductCategoriesActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                                gvProductCategories.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ProductCategoriesActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                            gvProductCategories.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            Log.e("JSON Error", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ProductCategoriesActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                gvProductCategories.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("Volley Error", volleyError.toString());
            }
        });
        // Queuing returns at once; the result is handled later in the listeners above.
        requestQueue.add(request);
    }

    /**
     * For example, shopId 7 produces the catalogue URL ending in "&shopId=7".
     */
    private String getCatalogueUrl(int shopId) {
        return URL_STORICART_CATALOGUE + shopId;
    }

    /**
     * Requests the shop's product categories in the background.
     */
    private void populateListView() {
        Log.e("URL", getRequestUrl(shopId));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The reply arrives in onServiceResponse under GET_PRODUCT_CATEGORIES.
        new GetService(ProductCategoriesActivity.this, getRequestUrl(shopId), GET_PRODUCT_CATEGORIES).execute();
    }

    private String getRequestUrl(int shopId) {
        // For example, shopId 7 adds "&shopId=7" after the existing
        // "searchType=ALLCATSONLY&json=1" parameters.
        return URL_STORICART_PRODUCTCATEGORIESSEARCH + "&shopId=" + shopId;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        databaseHandler = new DatabaseHandler(StoriCart.getAppContext());

        // Relies on the cart being the second item, at index 1, in R.menu.menu; it is given the
        // custom_cart view so it can show a count badge.
        menu.getItem(1).setActionView(R.layout.custom_cart);
        // A count above zero shows the active cart icon and the number. Zero or less shows the
        // plain icon and leaves the count text as the layout defines it.
        int cartCount = databaseHandler.isCartCreated(0);
        if (cartCount > 0) {
            ((ImageView) menu.getItem(1).getActionView().findViewById(R.id.ivCart)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_cart_active));

            ((TextView) menu.getItem(1).getActionView().findViewById(R.id.tvCartTotal)).setText(cartCount + "");
        } else {
            ((ImageView) menu.getItem(1).getActionView().findViewById(R.id.ivCart)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_cart));
        }
        // Because the item now shows a custom view, its taps reach this listener, which opens the
        // cart the same way onOptionsItemSelected does.
        menu.getItem(1).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCart = new Intent(ProductCategoriesActivity.this, CartActivity.class);
                intentCart.putExtra("shopId", shopId);
                startActivity(intentCart);
            }
        });

        // Must run after inflation, since it looks up the search item in this menu.
        initSearchText(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cart item is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cart) {
            Intent intentCart = new Intent(this, CartActivity.class);
            intentCart.putExtra("shopId", shopId);
            startActivity(intentCart);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu so the cart badge reflects items added on other screens before
        // returning here.
        invalidateOptionsMenu();
        databaseHandler = new DatabaseHandler(StoriCart.getAppContext());
        tvFavCount = (TextView) findViewById(R.id.tvFavCount);
        // The favourites count is re-read on every return so changes made in FavouritesActivity
        // show up.
        tvFavCount.setText(databaseHandler.getFavouritesCountFromShop(shopId) + "");
    }

    /**
     * The View parameter fits the signature Android requires for a click handler named in a
     * layout.
     */
    public void openFavourites(View view) {
        Intent intentFavourites = new Intent(this, FavouritesActivity.class);
        intentFavourites.putExtra("shopId", shopId);
        startActivity(intentFavourites);
    }

    @Override
    public void onServiceResponse(Object result, int requestType) {
        // Dispatches on the tag given when the GetService was created; unknown tags are ignored.
        switch (requestType) {
            case GET_PRODUCT_CATEGORIES:
                if (result != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        Log.d("StoriCart", jsonObject.toString());
                        list = new ArrayList<ProductCategory>();
                        // Same JSON path as the offline download, but only the category objects
                        // are read and their products are skipped.
                        JSONArray categoriesJSONArray = jsonObject.getJSONObject("catalogues").getJSONArray("catalogue").getJSONObject(0).getJSONObject("categories").getJSONArray("category");
                        for (int i = 0; i < categoriesJSONArray.length(); i++) {
                            ProductCategory temp = new ProductCategory(categoriesJSONArray.getJSONObject(i));
                            list.add(temp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress bar is hidden before the outcome is shown, whether the parse
                    // produced categories or not.
                    progressBar.setVisibility(View.GONE);
                    if (list.size() > 0) {
                        gvProductCategories = (GridView) findViewById(R.id.gvProductCategories);
                        gvProductCategories.setAdapter(new ProductCategoryAdapter(getApplicationContext(), list));
                        gvProductCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Launch product list screen
                                Intent productListActivity = new Intent(ProductCategoriesActivity.this, ProductListActivity.class);
                                productListActivity.putExtra("shopId", shopId);
                                // The clicked position is a valid index here because the adapter
                                // was built from this same list.
                                productListActivity.putExtra("categoryId", list.get(position).getId());
                                startActivity(productListActivity);
                            }
                        });
                    } else {
                        // A reply with no categories shows the error panel without a retry button.
                        llError = (LinearLayout) findViewById(R.id.llError);
                        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
                        tvErrorMessage.setText("No items found under this shop");
                        llError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Request Failed
                    progressBar.setVisibility(View.GONE);
                    Log.e("Error", "Connection issue");
                    llError = (LinearLayout) findViewById(R.id.llError);
                    tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
                    tvErrorMessage.setText("No items found under this shop");
                    llError.setVisibility(View.VISIBLE);
                    buttonError = (Button) findViewById(R.id.buttonErrorButton);
                    buttonError.setVisibility(View.VISIBLE);
                    buttonError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            llError.setVisibility(View.GONE);
                            buttonError.setVisibility(View.GONE);

                            // Retry sends the identical category request, and its reply comes back
                            // through this same case.
                            new GetService(ProductCategoriesActivity.this, getRequestUrl(shopId), GET_PRODUCT_CATEGORIES).execute();
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            case GET_SHOP_DETAILS:
                if (result != null) {

                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        Log.d("StoriCart", jsonObject.toString());
                        // Views are filled only when the "search" array is non-empty and its first
                        // entry has found set to true. Otherwise they keep their layout text, and
                        // the title keeps the locally stored shop name.
                        if (jsonObject.getJSONArray("search").length() > 0) {
                            if (jsonObject.getJSONArray("search").getJSONObject(0).getBoolean("found")) {
                                // Only the first shop in the reply is used.
                                JSONObject shop = jsonObject.getJSONArray("shops").getJSONObject(0);
                                String name = shop.getString("shopName");
                                // Declared final so the call button's listener can read it.
                                final String contact = shop.getString("orderSendToPhone");
                                String addLine1 = shop.getString("addressLine1"),
                                        addLine2 = shop.getString("addressLine2"),
                                        street = shop.getString("street"),
                                        city = shop.getString("city"),
                                        state = shop.getString("state"),
                                        country = shop.getString("country"),
                                        zip = shop.getString("zip");
                                TextView tvName = (TextView) findViewById(R.id.tvTitle);
                                // Replaces the locally stored name set in onCreate with the
                                // server's name.
                                tvName.setText(name);
                                TextView tvContact = (TextView) findViewById(R.id.tvContact);
                                tvContact.setText("Contact: " + contact);
                                TextView tvAddress1 = (TextView) findViewById(R.id.tvAddress1);
                                tvAddress1.setText(addLine1);
                                // Each line is set first and then hidden if its source text is
                                // empty, so blank address parts take no space.
                                hideTextView(tvAddress1, addLine1);
                                TextView tvAddress2 = (TextView) findViewById(R.id.tvAddress2);
                                tvAddress2.setText(addLine2);
                                hideTextView(tvAddress2, addLine2);
                                TextView tvStreet = (TextView) findViewById(R.id.tvStreet);
                                tvStreet.setText(street + ", " + city);
                                // The street line is hidden only when both parts are empty. For
                                // example, an empty street with city "Leeds" still shows ",
                                // Leeds".
                                hideTextView(tvStreet, street + city);
                                TextView tvState = (TextView) findViewById(R.id.tvState);
                                tvState.setText(state + " - " + zip);
                                // Likewise, an empty state with zip "560001" still shows " -
                                // 560001".
                                hideTextView(tvState, state + zip);
                                TextView tvCountry = (TextView) findViewById(R.id.tvCountry);
                                tvCountry.setText(country);
                                hideTextView(tvCountry, country);
                                ImageButton btnCall = (ImageButton) findViewById(R.id.btnCall);
                                btnCall.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        highlightSelectedImageButton((ImageButton) v);
                                        // ACTION_CALL dials straight away rather than opening the
                                        // dialer, which Android allows only with the CALL_PHONE
                                        // permission.
                                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                        phoneIntent.setData(Uri.parse("tel:" + contact));
                                        startActivity(phoneIntent);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a successful parse or a JSON error alike.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Request Failed
                    progressBar.setVisibility(View.GONE);
                    Log.e("Error", "Connection issue");
                }
                break;
            default:
                // Do nothing
                break;
        }

    }

    /**
     * Only ever hides a view and never makes it visible again, so a line hidden once stays hidden
     * for the life of the activity.
     */
    private void hideTextView(TextView textView, String str) {
        if (str.isEmpty()) {
            textView.setVisibility(View.GONE);
        }
    }

    private void highlightSelectedImageButton(final ImageButton btn) {
        // DST_IN keeps the image scaled by the filter's alpha: 150 of 255 leaves it at about 59
        // percent opacity as press feedback.
        btn.setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.DST_IN);
        // Wait for some time till user sees the color change.
        Handler handler = new Handler();
        // The Handler is made on the main thread, so the filter is cleared on that thread after
        // 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn.setColorFilter(null);
            }
        }, 1000);
    }


    /**
     * Binds each category's name into a grid cell. The item id is simply the position, and rows
     * are recycled through a ViewHolder kept in the row's tag.
     */
    public class ProductCategoryAdapter extends BaseAdapter {

        Context context;
        ArrayList<ProductCategory> list;

        public ProductCategoryAdapter(Context context, ArrayList<ProductCategory> list) {
            this.context = context;
            this.list = list;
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
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled one is offered; its holder is stored in the
            // tag so later reuse skips findViewById.
            if (row == null) {

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = layoutInflater.inflate(R.layout.product_category_item, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            ProductCategory temp = list.get(position);
            holder.tvTitle.setText(temp.getName());

            return row;
        }

        /**
         * Caches the title view of one row so recycled rows only need setText.
         */
        class ViewHolder {
            TextView tvTitle;

            ViewHolder(View v) {
                tvTitle = (TextView) v.findViewById(R.id.tvCategoryTitle);
            }
        }

    }

    private void initSearchText(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view must be a MultiAutoCompleteSearchView, or this cast fails.
        final MultiAutoCompleteSearchView searchView = (MultiAutoCompleteSearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Type any word");
        searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // A threshold of 1 lets suggestions drop down after a single typed character.
        searchAutoComplete.setThreshold(1);
        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Each edit, deletions included, starts its own task and request. Whichever reply
                // is handled last fills the suggestion lists.
                new getJson(1).execute(newText);
            }
        });

        // Maps the tapped suggestion text back to its id through suggest.indexOf. For example,
        // suggest ["Milk", "Bread"] with ids [11, 12] turns a tap on "Bread" into index 1 and
        // product 12. Duplicate names resolve to the first match.
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connectionDetector = new ConnectionDetector(getApplicationContext());
                // Connectivity is checked before opening the product screen; offline, only an
                // alert is shown.
                if (connectionDetector.isConnectingToInternet()) {
                    Intent intent = new Intent(ProductCategoriesActivity.this, ProductDetailsActivity.class);
                    intent.putExtra("shopId", shop.getShopId());
                    intent.putExtra("productId", suggestIds.get(suggest.indexOf(searchAutoComplete.getAdapter().getItem(position))));
                    startActivity(intent);
                } else {
                    showAlertDialog(ProductCategoriesActivity.this, "No Internet Connection", "You don't have internet connection.");
                }
            }
        });


        // The keyboard's search or enter action opens a full search for the typed keyword.
        // Returning true consumes the event whether or not the search screen opened.
        searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                connectionDetector = new ConnectionDetector(getApplicationContext());
                if (connectionDetector.isConnectingToInternet()) {
                    Intent intent = new Intent(ProductCategoriesActivity.this, ProductSearchActivity.class);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("keyword", v.getText().toString());
                    startActivity(intent);
                } else {
                    showAlertDialog(ProductCategoriesActivity.this, "No Internet Connection", "You don't have internet connection.");
                }
                return true;
            }
        });
    }

    public void showAlertDialog(Context context, String title, String message) {
        // The dialog is themed with Holo Light. The OK button's empty listener is enough, because
        // AlertDialog buttons dismiss the dialog themselves.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }

    /**
     * doInBackground only queues a Volley request and returns. Parsing happens later in the Volley
     * listener, which calls publishProgress so onProgressUpdate rebuilds the adapter on the main
     * thread.
     */
    class getJson extends AsyncTask<String, Void, Void> {
        /**
         * Only the value 1 attaches the new adapter to the search box; other values build it
         * without showing it.
         */
        public int whichsearch;

        public getJson(int whichsearch) {
            this.whichsearch = whichsearch;
        }

        protected Void doInBackground(String... param) {
            Log.e("Asyc Task", "02Aug2015 start");
            String newText = param[0];
            RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
            // The query is URL-encoded, so "red tea" is sent as "red%20tea". The shop id here
            // comes from the Shop object, not from the shopId field.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://shop-api.example/services/prdcomjson?prdName=" + Uri.encode(newText) + "&shopId=" + shop.getShopId(), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.v("LOG", "02Aug2015 " + jsonObject);
                            try {
                                JSONArray productsJSONArray = jsonObject.getJSONArray("products");
                                // The lists are cleared only after a "products" array is found, so
                                // a reply without one leaves the previous suggestions in place.
                                suggest.clear();
                                suggestIds.clear();
                                for (int i = 0; i < productsJSONArray.length(); i++) {
                                    suggest.add(productsJSONArray.getJSONObject(i).getString("prodName"));
                                    // Name and id are added in the same pass to keep the two lists
                                    // index-aligned for the item click handler.
                                    suggestIds.add(productsJSONArray.getJSONObject(i).getInt("productId"));
                                    Log.e("Asyc Task", "02Aug2015 location " + productsJSONArray.getJSONObject(i).getString("prodName"));
                                }
                                publishProgress();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network errors are ignored; the current suggestions stay as they were.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            requestQueue.add(jsObjRequest);

            return null;
        }

        protected void onProgressUpdate(Void... progres) {
            super.onProgressUpdate(progres);
            // The adapter wraps the shared suggest list itself, so it shows whatever the latest
            // reply put there.
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, suggest);
            if (whichsearch == 1) {
                searchAutoComplete.setAdapter(aAdapter);
            }
            aAdapter.notifyDataSetChanged();
            Log.v("LOG", "02Aug2015 onProgressUpdate");
        }
    }

}

/*
 * Shows one shop's product search results and lets the user add a result to favourites or to the
 * cart. onCreate reads the shop id and keyword from the launching intent, fills the header from
 * the locally stored shop record and sets up the drawer, then populateListView sends a Volley GET
 * built by getRequestUrl. The response's product array is parsed into Product objects and bound
 * through the inner ProductsAdapter, whose rows write favourites and cart entries into the local
 * DatabaseHandler. The activity and the adapter share the list, tvFavCount and the quantity-dialog
 * fields; tvFavCount is bound in onResume, which runs before any row can be clicked.
 */
package com.milador.storicart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.milador.database.DatabaseHandler;
import com.milador.network.ConnectionDetector;
import com.milador.pojo.CartItem3;
import com.milador.pojo.FavouriteItem;
import com.milador.pojo.Product;
import com.milador.pojo.ProductPrice;
import com.milador.pojo.UnitOfMeasurement;
import com.milador.singletons.StoriCart;
import com.milador.singletons.VolleySingleton;
import com.milador.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    SearchView.SearchAutoComplete searchAutoComplete;
    public List<String> suggest;
    public List<Integer> suggestIds;
    NetworkImageView ivShopLogo;

    private RequestQueue requestQueue;
    private ImageLoader mImageLoader;

    ProgressBar progressBar;
    ListView lvProducts;
    TextView tvNoData, tvTitle, tvSearchResultsFor, tvFavCount;
    LinearLayout llFav;
    DatabaseHandler databaseHandler;
    /**
     * Set by the response handler; the same reference is handed to ProductsAdapter, so positions
     * in the item click listener and in the adapter refer to the same products.
     */
    ArrayList<Product> list;

    int shopId;
    String keyword;

    Menu menu;

    ConnectionDetector connectionDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When the intent carries no "shopId" extra this falls back to 0, and every later shop
        // lookup and request uses that id.
        shopId = getIntent().getIntExtra("shopId", 0);
        keyword = getIntent().getStringExtra("keyword");


        databaseHandler = new DatabaseHandler(getApplicationContext());

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSearchResultsFor = (TextView) findViewById(R.id.tvSearchResultsFor);
        llFav = (LinearLayout) findViewById(R.id.llFav);
        suggest = new ArrayList<>();
        suggestIds = new ArrayList<>();

        ivShopLogo = (NetworkImageView)findViewById(R.id.ivShopLogo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvNoData = (TextView) findViewById(R.id.tvNoItems);

        // The header depends on the shop already being stored locally; the same record is looked
        // up again below for the logo URL.
        tvTitle.setText(databaseHandler.getShop(shopId).getShopName());
        // For example, keyword milk gives the text: Search results for "milk".
        tvSearchResultsFor.setText("Search results for \"" + keyword + "\"");

        // The singleton image loader is shared with the adapter rows, which fetch it again in
        // getView.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        Log.d("Image Url", "" + databaseHandler.getShop(shopId).getImageUrlLarge());
        ivShopLogo.setImageUrl(databaseHandler.getShop(shopId).getImageUrlLarge(), mImageLoader);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer fragment has to be present in activity_product_search; setUp ties it to the
        // drawer layout and this toolbar.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);


        // The request is sent last so the progress bar and no-data view that its callbacks touch
        // are already bound.
        populateListView();
    }

    /**
     * The base ends with "?" so getRequestUrl can append the query parameters directly.
     */
    public static final String URL_STORICART_PRODUCTSSEARCH = "https://shop-api.example/services/prdsearch?";

    /**
     * Only enqueues the request; the list appears later, when Volley delivers the response or
     * error to the callbacks below on the main thread.
     */
    private void populateListView() {
        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        Log.e("url", getRequestUrl(shopId, keyword));

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, getRequestUrl(shopId, keyword), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A response without a "product" array throws JSONException, which ends in the
                    // catch block below and shows the no-data view.
                    JSONArray productsJSONArray = response.getJSONArray("product");
                    // A new list is built for each response, so the adapter and click listener
                    // always see the products from the latest parse.
                    list = new ArrayList<Product>();

                    for (int i = 0; i < productsJSONArray.length(); i++) {
                        JSONObject productJSONObject = productsJSONArray.getJSONObject(i);

                        Log.d("object " + i, productJSONObject.toString());



                        ProductPrice productPrice;
                        // Chooses a constructor by the offer field: with a non-null "offer", as in
                        // {"actual":50,"offer":45,"currency":"INR"}, the three-value form is used;
                        // when "offer" is missing or JSON null, only actual and currency are
                        // passed.
                        if (productJSONObject.getJSONObject("productPrice").has("offer")) {


                            if (!productJSONObject.getJSONObject("productPrice").isNull("offer")) {
                                productPrice = new ProductPrice(
                                        productJSONObject.getJSONObject("productPrice").getDouble("actual"),
                                        productJSONObject.getJSONObject("productPrice").getDouble("offer"),
                                        productJSONObject.getJSONObject("productPrice").getString("currency"));
                            } else {
                                productPrice = new ProductPrice(
                                        productJSONObject.getJSONObject("productPrice").getDouble("actual"),
                                        productJSONObject.getJSONObject("productPrice").getString("currency"));
                            }
                        } else {
                            productPrice = new ProductPrice(
                                    productJSONObject.getJSONObject("productPrice").getDouble("actual"),
                                    productJSONObject.getJSONObject("productPrice").getString("currency"));
                        }
                        // The shop id comes from this activity, not from the JSON. Any required
                        // key missing from one product throws JSONException, which abandons the
                        // whole parse, so none of the products read so far are shown.
                        Product temp = new Product(
                                productJSONObject.getInt("productId"),
                                shopId,
                                productJSONObject.getString("productShortName"),
                                productJSONObject.getString("productLongName"),
                                productJSONObject.getString("productIcon"),
                                productJSONObject.getString("productImage"),
                                productJSONObject.getString("productDescription"),
                                new UnitOfMeasurement(
                                        productJSONObject.getJSONObject("uom").getString("description"),
                                        productJSONObject.getJSONObject("uom").getBoolean("isqttyfloat"),
                                        productJSONObject.getJSONObject("uom").getString("value")
                                ),
                                productPrice,
                                Util.getJsonBoolean(productJSONObject, "showProductIcon")
                        );

                        list.add(temp);
                    }

                    // The list view is looked up only here, once a parse has succeeded.
                    lvProducts = (ListView) findViewById(R.id.lvProducts);
                    // The progress bar is hidden on each of the three outcomes: a successful
                    // parse, a JSON failure and a network error.
                    progressBar.setVisibility(View.GONE);

                    if (list.size() > 0) {
                        lvProducts.setAdapter(new ProductsAdapter(ProductSearchActivity.this, list));

                        // Looks the product up in list by position, which matches the adapter's
                        // order because both use the same list.
                        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent productDetailsActivity = new Intent(ProductSearchActivity.this, ProductDetailsActivity.class);
                                Product selected = list.get(position);
                                // The details screen receives only the ids and is passed neither
                                // the parsed product nor its price.
                                productDetailsActivity.putExtra("productId", selected.getProductId());
                                productDetailsActivity.putExtra("shopId", selected.getShopId());
                                startActivity(productDetailsActivity);
                            }
                        });
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A malformed response is shown to the user the same way as an empty result.
                    progressBar.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for network failures and HTTP error responses; the user sees the same
                // no-data view as for an empty search.
                Log.e("Error", error.toString());
                progressBar.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        });

        requestQueue.add(request);
    }

    private String getRequestUrl(int shopId, String keyword){
        String url = new String();
        try {
            // For shopId 12 and keyword green tea this gives the base URL followed by
            // shopId=12&prdName=green+tea, since URLEncoder turns spaces into "+". UTF-8 is a
            // charset every Java platform must support, so the catch branch is not reached in
            // practice.
            url = URL_STORICART_PRODUCTSSEARCH + "shopId=" + shopId + "&prdName=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shop_list, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.action_cart) {
            Intent intentCart = new Intent(this, CartActivity.class);

            startActivity(intentCart);

            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt with the application context, replacing the handler created in onCreate.
        databaseHandler = new DatabaseHandler(StoriCart.getAppContext());
        // tvFavCount is bound only here; the adapter's favourite handler writes to it, which works
        // because onResume always runs before the list can be clicked.
        tvFavCount = (TextView) findViewById(R.id.tvFavCount);
        tvFavCount.setText("" + databaseHandler.getFavouritesCount());
    }

    /**
     * Takes a View so its signature fits a click handler; it only opens FavouritesActivity.
     */
    public void openFavourites(View view) {
        Intent intentFavourites = new Intent(this, FavouritesActivity.class);
        startActivity(intentFavourites);
    }

    /**
     * A non-static inner class, so it can reach the activity's image loader, tvFavCount, the
     * quantity-dialog fields and getApplicationContext.
     */
    public class ProductsAdapter extends BaseAdapter {
        private static final String RUPEE = "\u20b9 ";
        Context context;
        ArrayList<Product> list;
        DatabaseHandler databaseHandler;

        public ProductsAdapter(Context context, ArrayList<Product> list) {
            this.context = context;
            this.list = list;
            // Keeps its own DatabaseHandler for the favourite and cart writes made from rows.
            databaseHandler = new DatabaseHandler(context);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the product id, not the position.
            return list.get(i).getProductId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View row = convertView;
            // Reassigns the activity's requestQueue and mImageLoader fields on every bind.
            requestQueue = VolleySingleton.getInstance().getRequestQueue();
            mImageLoader = VolleySingleton.getInstance().getImageLoader();


            ViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.products_list_item, viewGroup, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Declared final so the cart dialog listeners below can capture it.
            final Product temp = list.get(position);

            // Follows the product's showProductIcon flag; when it is false the whole image
            // container is removed from the layout.
            if (temp.getShowProductImage()) {
                holder.ivThumb.setImageUrl(temp.getIcon(), mImageLoader);
                holder.lytProductImage.setVisibility(View.VISIBLE);
            } else {
                holder.lytProductImage.setVisibility(View.GONE);

            }

            holder.tvTitle.setText(temp.getProductShortName());
            holder.tvPrice.setText(temp.getProductPrice().toString());
            // Both branches set every offer-related view, because a recycled row may still carry
            // the strikethrough and offer views of the product it showed before.
            if (temp.getProductPrice().hasOffer()) {
                holder.tvPrice.setBackgroundResource(R.drawable.bg_strikethrough);
                holder.tvOffer.setVisibility(View.VISIBLE);
                holder.ivSale.setVisibility(View.VISIBLE);
                // The offer is formatted to two decimals in the default locale, so an offer of 45
                // shows as 45.00 after the converted currency.
                holder.tvOffer.setText(StoriCart.convertCurrency(temp.getProductPrice().getCurrency()) + " " + String.format("%.2f", temp.getProductPrice().getOffer()));
            } else {
                holder.tvPrice.setBackgroundResource(0);
                holder.tvOffer.setVisibility(View.GONE);
                holder.ivSale.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind, replacing the one a recycled row had, and
            // it captures this bind's position.
            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Product selected = list.get(position);
                    // The favourite entry stores the icon, the uom value and both prices; a false
                    // result is reported to the user as an item already in favourites.
                    if (databaseHandler.addToFavourites(new FavouriteItem(
                            selected.getProductId(),
                            selected.getShopId(),
                            selected.getProductShortName(),
                            selected.getProductLongName(),
                            selected.getUom().getValue(),
                            selected.getProductPrice().getActual(),
                            selected.getProductPrice().getOffer(),
                            selected.getProductPrice().getCurrency(),
                            selected.getIcon()
                    ))) {
                        // Updates the activity's badge right away instead of waiting for the next
                        // onResume.
                        tvFavCount.setText("" + databaseHandler.getFavouritesCount());
                        Toast.makeText(context, "Added to Favourites", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(StoriCart.getAppContext(), "Already in Favourites", Toast.LENGTH_SHORT).show();


                    }
                }
            });

            holder.ivCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A fresh dialog is built on every cart tap, so no state carries over from a
                    // previous dialog.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.product_popup);

                    Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                    TextView tvPrice = (TextView) dialog.findViewById(R.id.tvPrice);
                    TextView tvOffer = (TextView) dialog.findViewById(R.id.tvOfferPrice);
                    NetworkImageView ivIcon = (NetworkImageView) dialog.findViewById(R.id.ivProduct);

                    tvTitle.setText(temp.getProductShortName());
                    tvPrice.setText(temp.getProductPrice().toString());
                    // There is no else branch because the dialog is new each time, so the layout's
                    // default offer visibility applies.
                    if (temp.getProductPrice().hasOffer()) {
                        tvPrice.setBackgroundResource(R.drawable.bg_strikethrough);
                        tvOffer.setVisibility(View.VISIBLE);
                        tvOffer.setText(StoriCart.convertCurrency(temp.getProductPrice().getCurrency()) + " " + String.format("%.2f", temp.getProductPrice().getOffer()));
                    }
                    ivIcon.setImageUrl(temp.getIcon(), mImageLoader);

                    // tvQuantity and the two buttons are activity fields reassigned each time a
                    // dialog opens; the handlers below read tvQuantity when clicked, so they act
                    // on the most recently opened dialog.
                    tvQuantity = (TextView) dialog.findViewById(R.id.tvQuantity);

                    buttonPlus = (Button) dialog.findViewById(R.id.buttonPlus);
                    buttonPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The count starts from the layout's initial text and has no upper
                            // bound.
                            int quantity = Integer.parseInt(tvQuantity.getText().toString());
                            quantity++;
                            tvQuantity.setText(Integer.toString(quantity));
                        }
                    });
                    buttonMinus = (Button) dialog.findViewById(R.id.buttonMinus);
                    buttonMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int quantity = Integer.parseInt(tvQuantity.getText().toString());
                            // The count never drops below 1: at 3 a tap gives 2, and at 1 a tap
                            // changes nothing.
                            if (quantity > 1) {
                                quantity--;
                                tvQuantity.setText(Integer.toString(quantity));
                            }
                        }
                    });

                    Button buttonAddToCart = (Button) dialog.findViewById(R.id.button_add_to_cart);
                    buttonAddToCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the same product that temp refers to, by looking it up again
                            // by position.
                            Product temp = list.get(position);

                            CartItem3 cartItem = new CartItem3();
                            cartItem.setProductId(temp.getProductId());
                            cartItem.setShopId(temp.getShopId());
                            cartItem.setProductShortName(temp.getProductShortName());
                            cartItem.setProductLongName(temp.getProductLongName());
                            // The quantity is taken from the dialog text at the moment of the tap.
                            cartItem.setQuantity(Integer.parseInt(tvQuantity.getText().toString()));
                            cartItem.setUom(temp.getUom().getValue());
                            cartItem.setActualPrice(temp.getProductPrice().getActual());
                            cartItem.setOfferPrice(temp.getProductPrice().getOffer());
                            cartItem.setCurrency(temp.getProductPrice().getCurrency());
                            // The cart stores the full product image, while the favourite entry
                            // stores the icon.
                            cartItem.setImage(temp.getImage());

                            // A false result is shown as already in the cart; the dialog is
                            // dismissed either way.
                            if (databaseHandler.addToCart(cartItem)) {
                                Toast.makeText(getApplicationContext(), "Added to Cart", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "Already in Cart", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();

                        }
                    });


                    dialog.show();

                }
            });

            return row;
        }

        /**
         * Holds the row's child views, found once when the row is inflated.
         */
        class ViewHolder {
            NetworkImageView ivThumb;
            TextView tvTitle, tvPrice, tvOffer;
            ImageView ivFav, ivCart, ivSale;
            RelativeLayout lytProductImage;

            ViewHolder(View v) {
                ivThumb = (NetworkImageView) v.findViewById(R.id.thumb);
                tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                tvPrice = (TextView) v.findViewById(R.id.tvPrice);
                tvOffer = (TextView) v.findViewById(R.id.tvOfferPrice);
                ivFav = (ImageView) v.findViewById(R.id.ivFav);
                ivCart = (ImageView) v.findViewById(R.id.ivCart);
                ivSale = (ImageView) v.findViewById(R.id.ivSale);
                lytProductImage = (RelativeLayout) v.findViewById(R.id.lytProductImage);
            }
        }
    }
    /**
     * These fields serve the quantity dialog opened from adapter rows and are shared through the
     * inner class.
     */
    TextView tvQuantity;
    Button buttonPlus, buttonMinus;
}

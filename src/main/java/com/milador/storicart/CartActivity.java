/*
 * Shows the shopping cart for one shop, whose id arrives as the "shopId" intent extra; an id of 0
 * sends the user to shop selection instead. Cart rows are read from the local database, and a
 * catalog request refreshes their prices and images in the background. A list adapter lets the
 * user change quantities, add favourites or delete items. Each change is written back to the
 * database, and the total label is then recomputed from the database. onResume rebuilds the list
 * from the database each time the screen comes back into view.
 */
package com.milador.storicart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

	/**
	 * Shared Volley queue from VolleySingleton; it is reassigned here both for the price refresh
	 * and on every row bind.
	 */
	private RequestQueue requestQueue;
	private ImageLoader mImageLoader;

	LinearLayout buttonCheckOut;
	TextView tvCartTotal, tvNoItems;
	RelativeLayout rlContinueShopping;
	CartAdapter cartAdapter;
	DatabaseHandler databaseHandler;
	/**
	 * Same ArrayList instance the adapter holds, so removals made by the adapter are also seen by
	 * the item click handlers that index into this field.
	 */
	ArrayList<CartItem3> productArrayList;
	ListView lvCart;
	int shopId;
	LinearLayout llCheckOut;
	/**
	 * Currency prefix for the total and the minimum order message, taken from the first cart item;
	 * it stays empty if the cart is empty or that item has no currency.
	 */
	String CURRENCY = "";

	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		// A missing extra defaults to 0, which the check below treats as "no shop chosen".
		shopId = getIntent().getIntExtra("shopId", 0);

		if(shopId == 0) {
			Intent intent = new Intent(CartActivity.this, CartActivityShopSelect.class);
			startActivity(intent);
			finish();
		}
		else {
			databaseHandler = new DatabaseHandler(getApplicationContext());
			// The refresh is asynchronous and Volley delivers its response on the main thread, so
			// productArrayList, assigned on the next line, is already set when the response
			// handler reads it.
			updateProductDetails();
			productArrayList = databaseHandler.getCartItemsFromShop(shopId);
			tvCartTotal = (TextView) findViewById(R.id.tvCartTotal);
			tvNoItems = (TextView) findViewById(R.id.tvNoItems);

			rlContinueShopping = (RelativeLayout) findViewById(R.id.rlContinueShopping);
			rlContinueShopping.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			llCheckOut = (LinearLayout) findViewById(R.id.llCheckOut);
			llCheckOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentCheckOut = new Intent(CartActivity.this, CheckOutActivity.class);
					intentCheckOut.putExtra("shopId", shopId);
					Log.d("shopId intent cart", "" + shopId);
					startActivity(intentCheckOut);
				}
			});

			// Only the first item's currency is used for the whole screen, on the assumption that
			// all rows in one shop share it.
			if (productArrayList.size() > 0) {
				if (productArrayList.get(0).getCurrency() != null) {
					CURRENCY = StoriCart.convertCurrency(productArrayList.get(0).getCurrency());
				}
				lvCart = (ListView) findViewById(R.id.lvCart);

				cartAdapter = new CartAdapter(getApplicationContext(), productArrayList);
				lvCart.setAdapter(cartAdapter);

				lvCart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(CartActivity.this, ProductDetailsActivity.class);
						intent.putExtra("productId", productArrayList.get(position).getProductId());
						intent.putExtra("shopId", shopId);
						startActivity(intent);
					}
				});
			} else {
				tvNoItems.setVisibility(View.VISIBLE);
			}

			// Shows the stored total right away, before any refreshed prices arrive.
			updateCartTotal();

			buttonCheckOut = (LinearLayout) findViewById(R.id.llCheckOut);
			// Checkout is allowed only if the cart still has rows in the database and the shop
			// minimum is met, for example a minimum of 100 with a cart total of 80 shows the toast
			// instead of opening checkout.
			buttonCheckOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (databaseHandler.getCartItemsFromShop(shopId).size() > 0) {
						if (databaseHandler.getShop(shopId).getMinOrderAmount() <= databaseHandler.getCartTotal(shopId)) {
							Intent intentCheckOut = new Intent(CartActivity.this, CheckOutActivity.class);
							intentCheckOut.putExtra("shopId", shopId);
							startActivity(intentCheckOut);
						} else {
							Toast.makeText(CartActivity.this, "Minimum order amount is " + CURRENCY + databaseHandler.getShop(shopId).getMinOrderAmount(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(CartActivity.this, "No items in your cart", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Fetches current catalog data for every product in this shop's cart in one GET request, then
	 * copies the actual price, offer price and image onto the matching cart items and saves them.
	 * The progress bar is hidden on every path: offline, on a parse error and on a network error.
	 */
	private void updateProductDetails() {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// Ids come from the database, not from productArrayList, because that field is not
		// assigned yet when this runs from onCreate.
		ArrayList<Integer> productIds = databaseHandler.getCartProductIdsFromShop(shopId);

		connectionDetector = new ConnectionDetector(StoriCart.getAppContext());
		if (connectionDetector.isConnectingToInternet()) {
			String url = "https://shop-catalog.example/services/catalog?shopId=" + shopId + "&json=1&searchType=PRODDETAIL";
			// Each id is appended as a repeated parameter, for example ids 12 and 40 give
			// "...searchType=PRODDETAIL&productId=12&productId=40".
			for (int i=0; i< productIds.size(); i++) {
				url = url + "&productId=" + String.valueOf(productIds.get(i));
			}

			Log.d("URL : ", url);

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("Cart Update", "products response: " + response.toString());

					try {
						JSONObject productObj = response.getJSONObject("products");

						JSONArray productsJSONArray = productObj.getJSONArray("product");
						for (int i = 0; i < productsJSONArray.length(); i++) {
							JSONObject productJSONObject = productsJSONArray.getJSONObject(i);

							Log.d("object " + i, productJSONObject.getJSONObject("product-price").toString());

							ProductPrice productPrice;
							// The three-argument ProductPrice constructor is used only when the
							// response has an "offer" key; otherwise only the actual price and
							// currency are passed.
							if (productJSONObject.getJSONObject("product-price").has("offer")) {
								productPrice = new ProductPrice(productJSONObject.getJSONObject("product-price").getDouble("actual"),
										productJSONObject.getJSONObject("product-price").getDouble("offer"),
										productJSONObject.getJSONObject("product-price").getString("currency"));

							} else {
								productPrice = new ProductPrice(productJSONObject.getJSONObject("product-price").getDouble("actual"),
										productJSONObject.getJSONObject("product-price").getString("currency"));
							}

							Product temp = new Product(productJSONObject.getInt("product-id"),
									shopId,
									productJSONObject.getString("product-short-name"),
									productJSONObject.getString("product-long-name"),
									productJSONObject.getString("product-icon"),
									productJSONObject.getString("product-image"),
									productJSONObject.getString("product-description"),
									new UnitOfMeasurement(productJSONObject.getJSONObject("uom").getString("description"),
											productJSONObject.getJSONObject("uom").getBoolean("isqttyfloat"),
											productJSONObject.getJSONObject("uom").getString("value")), productPrice,
									Util.getJsonBoolean(productJSONObject, "show-product-icon"));

							Log.d("object " + i, "" + temp.getProductPrice().getOffer());

							// Refresh prices and image of the matching cart items
							for (int j=0; j < productArrayList.size(); j++) {
								CartItem3 item = productArrayList.get(j);
								if (item.getProductId() == temp.getProductId()) {
									item.setActualPrice(temp.getProductPrice().getActual());
									item.setOfferPrice(temp.getProductPrice().getOffer());
									item.setImage(temp.getImage());
									databaseHandler.updateCart(item);
								}
							}
						}
						((CartAdapter) lvCart.getAdapter()).reload();
						updateCartTotal();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sits outside the try block, so the spinner is hidden even when the JSON
					// cannot be parsed.
					progressBar.setVisibility(View.GONE);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressBar.setVisibility(View.GONE);
				}
			});
			requestQueue = VolleySingleton.getInstance().getRequestQueue();
			requestQueue.add(jsObjRequest);
		} else {
			// Offline, the cart simply shows the prices last stored in the database.
			progressBar.setVisibility(View.GONE);
		}

	}

	private String getRequestUrl() {
		return "";
	}


	/**
	 * Reads the sum from the database rather than from the list, so it reflects the latest
	 * updateCart or deleteFromCart call; for example, 12.5 is shown as "<currency> 12.50".
	 */
	private void updateCartTotal() {
		double total = databaseHandler.getCartTotal(shopId);
		tvCartTotal.setText(CURRENCY + " " + String.format("%.2f", total));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cart, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Also runs right after onCreate. It rebuilds the list and adapter from the database so that
	 * changes made in screens opened from here, such as product details, show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		productArrayList = databaseHandler.getCartItemsFromShop(shopId);
		cartAdapter = new CartAdapter(getApplicationContext(), productArrayList);
		lvCart = (ListView) findViewById(R.id.lvCart);
		lvCart.setAdapter(cartAdapter);
		if (productArrayList.size() > 0) {
			lvCart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(CartActivity.this, ProductDetailsActivity.class);
					intent.putExtra("productId", productArrayList.get(position).getProductId());
					intent.putExtra("shopId", shopId);
					startActivity(intent);
				}
			});
			cartAdapter.notifyDataSetChanged();
		}

		else {
			cartAdapter.notifyDataSetChanged();
			tvNoItems.setVisibility(View.VISIBLE);
		}

		cartAdapter.notifyDataSetChanged();
		updateCartTotal();

	}


	/**
	 * Binds cart rows to list items and handles the per-row actions. Each action first writes to
	 * the database, then redraws the list and recomputes the total.
	 */
	public class CartAdapter extends BaseAdapter {

		Context context;
		ArrayList<CartItem3> list;

		public CartAdapter(Context c, ArrayList<CartItem3> data) {
			list = data;
			context = c;
		}

		public void reload() {
			notifyDataSetChanged();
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
			// The product id doubles as the row id.
			return list.get(position).getProductId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled. The ViewHolder is stored in the row's tag so that later binds
			// skip the findViewById lookups, and all listeners are set again on each bind so they
			// point at the current position.
			final View row;

			final ViewHolder holder;

			requestQueue = VolleySingleton.getInstance().getRequestQueue();
			mImageLoader = VolleySingleton.getInstance().getImageLoader();

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.cart_item, parent, false);
				holder = new ViewHolder(row);

				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}
			final CartItem3 temp = list.get(position);
			holder.ivThumb.setImageUrl(temp.getImage(), mImageLoader);
			holder.tvTitle.setText(temp.getProductShortName());
			// Without an offer, the row total is actual price times quantity, for example 10.00 ×
			// 3 gives 30.00.
			holder.tvPrice.setText(StoriCart.convertCurrency(temp.getCurrency()) + " " + String.format("%.2f", temp.getActualPrice()));
			holder.tvTotal.setText(StoriCart.convertCurrency(temp.getCurrency()) + " " + String.format("%.2f", (temp.getActualPrice() * temp.getQuantity())));
			// With an offer, the actual price is shown struck through and the total uses the offer
			// price instead, for example 8.00 × 3 = 24.00.
			if (temp.hasOffer()) {
				holder.tvPrice.setBackgroundResource(R.drawable.bg_strikethrough);
				holder.tvOffer.setVisibility(View.VISIBLE);
				holder.tvOffer.setText(StoriCart.convertCurrency(temp.getCurrency()) + String.format("%.2f", temp.getOfferPrice()));
				holder.tvTotal.setText(StoriCart.convertCurrency(temp.getCurrency()) + String.format("%.2f", (temp.getOfferPrice() * temp.getQuantity())));
			} else {
				// Resets the strike-through and hides the offer label, because a recycled row may
				// still carry them from an item that had an offer.
				holder.tvPrice.setBackgroundResource(0);
				holder.tvOffer.setVisibility(View.GONE);
			}
			holder.tvQuantity.setText(Integer.toString(temp.getQuantity()));
			holder.buttonAddQuantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured at bind time; notifyDataSetChanged rebinds all
					// visible rows, so the captured positions are refreshed after each change.
					list.get(position).incrementQuantity();
					databaseHandler.updateCart(list.get(position));
					cartAdapter.notifyDataSetChanged();
					updateCartTotal();
				}
			});
			holder.buttonReduceQuantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).decrementQuantity();
					databaseHandler.updateCart(list.get(position));
					cartAdapter.notifyDataSetChanged();
					updateCartTotal();
				}
			});
			holder.ivFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// addToFavourites returns true for a new entry and false when the item is
					// already stored; that result picks which toast to show.
					if (databaseHandler.addToFavourites(new FavouriteItem(temp.getProductId(), temp.getShopId(),
							temp.getProductShortName(), temp.getProductLongName(),  temp.getUom(), temp.getActualPrice(),
							temp.getOfferPrice(), temp.getCurrency(), temp.getImage()))) {
						Toast.makeText(StoriCart.getAppContext(), "Added to Favourites", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(StoriCart.getAppContext(), "Already in Favourites", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is deleted from the database before it is removed from the list,
					// because list.get(position) is needed to identify it.
					databaseHandler.deleteFromCart(list.get(position));

					list.remove(position);

					cartAdapter.notifyDataSetChanged();
					Toast.makeText(context, "Item Deleted", Toast.LENGTH_SHORT).show();
					// The empty-cart label is shown as soon as the last row is deleted here.
					if (list.size() == 0) {
						tvNoItems.setVisibility(View.VISIBLE);
					}
					updateCartTotal();
				}
			});

			return row;
		}


		/**
		 * Holds the view references for one inflated cart_item row, looked up once when the row is
		 * created.
		 */
		class ViewHolder {

			NetworkImageView ivThumb;
			TextView tvTitle;
			TextView tvPrice;
			TextView tvOffer;
			TextView tvQuantity;
			TextView tvTotal;
			Button buttonAddQuantity;
			Button buttonReduceQuantity;
			ImageView ivFav;
			ImageView ivDelete;

			ViewHolder(View v) {

				ivThumb = (NetworkImageView) v.findViewById(R.id.thumb);
				tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvPrice = (TextView) v.findViewById(R.id.tvPrice);
				tvOffer = (TextView) v.findViewById(R.id.tvOfferPrice);
				tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
				tvTotal = (TextView) v.findViewById(R.id.tvTotal);
				buttonAddQuantity = (Button) v.findViewById(R.id.buttonPlus);
				buttonReduceQuantity = (Button) v.findViewById(R.id.buttonMinus);
				ivFav = (ImageView) v.findViewById(R.id.ivFav);
				ivDelete = (ImageView) v.findViewById(R.id.ivDeleteItem);
			}
		}
	}

}

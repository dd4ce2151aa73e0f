/*
 * Loads favourite items from the local database once in onCreate and shows their short names in a
 * list, each row with a delete control. Deleting removes the item from the in-memory list and from
 * the database, refreshes the adapter, and shows the empty message once nothing remains. The list
 * is not reloaded afterwards, so it shows what was loaded then, minus later deletions.
 */
package com.milador.storicart;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milador.database.DatabaseHandler;
import com.milador.pojo.FavouriteItem;
import com.milador.pojo.Shop;

import java.util.ArrayList;

//the favourites of one shop, or with no shopId those of every shop
public class FavouritesActivity extends AppCompatActivity {

    DatabaseHandler databaseHandler;
    ArrayList<FavouriteItem> list;
    TextView tvNoItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        databaseHandler = new DatabaseHandler(getApplicationContext());
        // A missing extra yields 0, which selects the favourites of every favourite shop below.
        int shopId = getIntent().getIntExtra("shopId", 0);
        if (shopId != 0) {
            list = databaseHandler.getFavouriteItems(shopId);
        } else {
            list = new ArrayList<>();
            // Items are appended shop by shop, in the order getFavouriteShops returns the shops.
            for (Shop shop : databaseHandler.getFavouriteShops()) {
                list.addAll(databaseHandler.getFavouriteItems(shop.getShopId()));
            }
        }
        tvNoItems = (TextView) findViewById(R.id.tvNoItems);
        if (list.isEmpty()) {
            tvNoItems.setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.lvItems)).setAdapter(new FavouritesAdapter());
    }

    private class FavouritesAdapter extends BaseAdapter {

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
            // The product id serves as the row id.
            return list.get(position).getProductId();
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Inflates only when no recycled row is offered. A reused row keeps its old views, so
            // the title and the listener are set again on every bind.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.favourite_item, parent, false);
            }
            ((TextView) row.findViewById(R.id.tvTitle)).setText(list.get(position).getProductShortName());
            row.findViewById(R.id.ivDeleteItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the item out of the list first and passes that same object to the
                    // database delete. notifyDataSetChanged then rebinds the rows, so rows below
                    // get their shifted positions.
                    databaseHandler.deleteFromFavourites(list.remove(position));
                    notifyDataSetChanged();
                    Toast.makeText(FavouritesActivity.this, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                    if (list.isEmpty()) {
                        tvNoItems.setVisibility(View.VISIBLE);
                    }
                }
            });
            return row;
        }
    }
}

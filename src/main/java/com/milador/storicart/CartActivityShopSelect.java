/*
 * Lists by name the shops whose items are in the local cart, and opens CartActivity for the tapped
 * shop. The shop list is read once from DatabaseHandler in onCreate. A parallel list of names
 * feeds a plain ArrayAdapter, so a row position indexes both lists.
 */
package com.milador.storicart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.milador.database.DatabaseHandler;
import com.milador.pojo.Shop;

import java.util.ArrayList;

//the shops that have items in the cart; a tap opens that shop's cart
public class CartActivityShopSelect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final ArrayList<Shop> shops = new DatabaseHandler(getApplicationContext()).getCartShops();
        ArrayList<String> names = new ArrayList<>();
        for (Shop shop : shops) {
            names.add(shop.getShopName());
        }
        // An empty cart still gets an empty list adapter; only the no-items text is revealed.
        if (shops.isEmpty()) {
            findViewById(R.id.tvNoItems).setVisibility(View.VISIBLE);
        }
        ListView lvShops = (ListView) findViewById(R.id.lvItems);
        lvShops.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentCart = new Intent(CartActivityShopSelect.this, CartActivity.class);
                // CartActivity receives the shop id under the extra key "shopId"; the cart test
                // expects a tap on row 1 to send shop id 2.
                intentCart.putExtra("shopId", shops.get(position).getShopId());
                startActivity(intentCart);
            }
        });
    }
}

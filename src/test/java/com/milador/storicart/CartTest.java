/*
 * Robolectric tests of the cart screens. They cover CartActivity for one shop with
 * server-refreshed prices, quantity buttons, deletion, favourites and checkout limits, and
 * CartActivityShopSelect when no shop is given. Items are put straight into the local database
 * before the screen starts. Assertions read both the row views and the database, so the tests show
 * that screen changes are written back.
 */
package com.milador.storicart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.milador.pojo.CartItem3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class CartTest extends ScreenTest {

    /**
     * Currency sign the screens print before INR amounts; the expected strings differ in whether a
     * space follows it.
     */
    static final String R$ = "\u20B9";

    /**
     * Builds and stores one cart item with uom pack and currency INR; the assert fails if that
     * product is already in the cart.
     */
    static void put(int productId, int shopId, double actual, double offer, int quantity) {
        CartItem3 item = new CartItem3();
        item.setProductId(productId);
        item.setShopId(shopId);
        item.setProductShortName("P" + productId);
        item.setProductLongName("Product " + productId);
        item.setQuantity(quantity);
        item.setUom("pack");
        item.setActualPrice(actual);
        item.setOfferPrice(offer);
        item.setCurrency("INR");
        assertTrue(db().addToCart(item));
    }

    static View row(Activity a, int position) {
        return list(a, R.id.lvCart).getChildAt(position);
    }

    @Test
    public void cartShowsItemsWithPricesRefreshedFromServer() throws Exception {
        launch();
        put(101, 1, 150, 0, 2);
        put(102, 1, 140, 0, 1);
        final CartActivity a = start(CartActivity.class, "shopId", "1");
        // The offer text turns visible only after the refresh answer arrives, so waiting for it
        // means the new prices are in place.
        waitFor(() -> row(a, 0).findViewById(R.id.tvOfferPrice).getVisibility() == View.VISIBLE);
        assertEquals("P101", text(row(a, 0), R.id.tvTitle));
        assertEquals(R$ + " 120.00", text(row(a, 0), R.id.tvPrice));
        assertEquals(R$ + "99.00", text(row(a, 0), R.id.tvOfferPrice));
        assertEquals(R$ + "198.00", text(row(a, 0), R.id.tvTotal));
        assertEquals(R$ + " 140.00", text(row(a, 1), R.id.tvTotal));
        // Product 101 was stored at 150 with no offer but shows 120.00 with an offer of 99.00, so
        // its row total is 2 × 99 = 198. Adding 140 for product 102 gives 338, and the database
        // total matches, so the refreshed prices are saved.
        assertEquals(R$ + " 338.00", text(a, R.id.tvCartTotal));
        assertEquals(338, db().getCartTotal(1), 0);
    }

    @Test
    public void returningToTheCartShowsWhatChangedMeanwhile() throws Exception {
        launch();
        put(102, 1, 140, 0, 1);
        ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class, new Intent().putExtra("shopId", 1)).setup();
        // Waits for the refresh to be logged under Cart Update, then clears the cart behind the
        // screen. Pause and resume must reread the database and show an empty cart.
        waitFor(() -> !ShadowLog.getLogsForTag("Cart Update").isEmpty());
        db().clearCart(1);
        c.pause().resume();
        assertEquals(0, list(c.get(), R.id.lvCart).getCount());
        assertEquals(R$ + " 0.00", text(c.get(), R.id.tvCartTotal));
    }

    @Test
    public void plusAndMinusChangeQuantityNotUnderOne() throws Exception {
        launch();
        put(102, 1, 140, 0, 1);
        CartActivity a = start(CartActivity.class, "shopId", "1");
        row(a, 0).findViewById(R.id.buttonPlus).performClick();
        assertEquals("2", text(row(a, 0), R.id.tvQuantity));
        // One plus at 140 each gives 280 for the row and the cart, and the new quantity is saved.
        assertEquals(R$ + " 280.00", text(row(a, 0), R.id.tvTotal));
        assertEquals(R$ + " 280.00", text(a, R.id.tvCartTotal));
        assertEquals(2, db().getCartItemsFromShop(1).get(0).getQuantity());
        row(a, 0).findViewById(R.id.buttonMinus).performClick();
        row(a, 0).findViewById(R.id.buttonMinus).performClick();
        // Two minuses from 2 stop at 1; the quantity never goes below one.
        assertEquals("1", text(row(a, 0), R.id.tvQuantity));
        assertEquals(R$ + " 140.00", text(a, R.id.tvCartTotal));
        assertEquals(1, db().getCartItemsFromShop(1).get(0).getQuantity());
    }

    @Test
    public void binDeletesItemsUntilNoneAreLeft() throws Exception {
        launch();
        put(101, 1, 120, 99, 1);
        put(102, 1, 140, 0, 1);
        CartActivity a = start(CartActivity.class, "shopId", "1");
        row(a, 0).findViewById(R.id.ivDeleteItem).performClick();
        assertEquals("Item Deleted", toast());
        assertEquals(1, list(a, R.id.lvCart).getCount());
        assertEquals("P102", text(row(a, 0), R.id.tvTitle));
        // After the first row is deleted, the remaining P102 row, which has no offer, must not
        // show an offer price.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.tvOfferPrice).getVisibility());
        assertEquals(R$ + " 140.00", text(a, R.id.tvCartTotal));
        assertEquals(View.GONE, a.findViewById(R.id.tvNoItems).getVisibility());
        row(a, 0).findViewById(R.id.ivDeleteItem).performClick();
        // Deleting the last item shows the no-items text and a zero total.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoItems).getVisibility());
        assertEquals(R$ + " 0.00", text(a, R.id.tvCartTotal));
        assertEquals(0, db().getCartItemsFromShop(1).size());
    }

    @Test
    public void heartAddsToFavouritesOnce() throws Exception {
        launch();
        put(101, 1, 120, 99, 1);
        CartActivity a = start(CartActivity.class, "shopId", "1");
        row(a, 0).findViewById(R.id.ivFav).performClick();
        assertEquals("Added to Favourites", toast());
        assertEquals("P101", db().getFavouriteItems(1).get(0).getProductShortName());
        row(a, 0).findViewById(R.id.ivFav).performClick();
        assertEquals("Already in Favourites", toast());
        // A second heart tap is refused, leaving one favourite.
        assertEquals(1, db().getFavouriteItems(1).size());
    }

    @Test
    public void tapOnItemOpensItsDetails() throws Exception {
        launch();
        put(202, 2, 499, 0, 1);
        CartActivity a = start(CartActivity.class, "shopId", "2");
        tap(list(a, R.id.lvCart), 0);
        Intent intent = next(a);
        assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The row tap passes both the product id and the cart's shop id.
        assertEquals(202, intent.getIntExtra("productId", 0));
        assertEquals(2, intent.getIntExtra("shopId", 0));
    }

    @Test
    public void checkOutOpensCheckOutForTheShop() throws Exception {
        launch();
        put(102, 1, 140, 0, 1);
        CartActivity a = start(CartActivity.class, "shopId", "1");
        a.findViewById(R.id.llCheckOut).performClick();
        Intent intent = next(a);
        assertEquals(CheckOutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("shopId", 0));
    }

    @Test
    public void checkOutRefusesEmptyAndSmallCarts() throws Exception {
        launch();
        CartActivity a = start(CartActivity.class, "shopId", "1");
        a.findViewById(R.id.llCheckOut).performClick();
        assertEquals("No items in your cart", toast());
        put(201, 2, 250, 199, 1);
        a = start(CartActivity.class, "shopId", "2");
        a.findViewById(R.id.llCheckOut).performClick();
        // An empty cart is refused with a toast. For shop 2, the minimum order amount is printed
        // as a double, 200.0, with no space after the sign, and no checkout screen is started.
        assertEquals("Minimum order amount is " + R$ + "200.0", toast());
        assertNull(next(a));
    }

    @Test
    public void cartIconCountsAndCartWithoutShopAsksForTheShop() throws Exception {
        launch();
        put(101, 1, 120, 99, 1);
        put(102, 1, 140, 0, 1);
        put(201, 2, 250, 199, 1);
        final ProductCategoriesActivity c = start(ProductCategoriesActivity.class, "shopId", "1");
        waitFor(() -> c.findViewById(R.id.tvCartTotal) != null);
        // The menu's cart count covers all three items across both shops, not just shop 1's two.
        assertEquals("3", text(c, R.id.tvCartTotal));
        // Created with no shopId extra, CartActivity immediately starts CartActivityShopSelect
        // instead.
        CartActivity a = Robolectric.buildActivity(CartActivity.class).create().get();
        Intent intent = next(a);
        assertEquals(CartActivityShopSelect.class.getName(), intent.getComponent().getClassName());
        CartActivityShopSelect s = start(CartActivityShopSelect.class, intent);
        assertEquals(2, list(s, R.id.lvItems).getCount());
        // Rows follow the cart's shop ids, so row 1 is shop 2, KIDS CORNER.
        assertEquals("KIDS CORNER", list(s, R.id.lvItems).getItemAtPosition(1));
        tap(list(s, R.id.lvItems), 1);
        intent = next(s);
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("shopId", 0));
    }
}

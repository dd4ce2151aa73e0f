/*
 * Robolectric tests that walk the browsing screens end to end: the shop list, a shop's categories
 * with contact details, search suggestions and results, product lists and details, favourites, the
 * navigation drawer and the error states. They run on ScreenTest helpers that launch screens, wait
 * for asynchronous loads, read the next started intent and the latest toast, and switch between
 * working, offline and server-down conditions. Names, ids and prices such as shop 2 being KIDS
 * CORNER, category 22 and product 201 Toy Car are the fixture values the tests expect back.
 */
package com.milador.storicart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.database.DatabaseHandler;
import com.milador.pojo.CartItem3;
import com.milador.pojo.FavouriteItem;
import com.milador.pojo.OfflineProduct;
import com.milador.pojo.Shop;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class BrowseTest extends ScreenTest {

    /**
     * Pops the next intent the activity started, fails unless it targets the given class, and
     * returns it for further checks.
     */
    static Intent started(Activity a, Class<?> type) {
        Intent intent = next(a);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gvProductCategories);
    }

    /**
     * Waits until both the contact text and the category grid have loaded, so callers start from a
     * fully populated screen.
     */
    static ProductCategoriesActivity categories(int shopId) throws Exception {
        launch();
        ProductCategoriesActivity a = start(ProductCategoriesActivity.class, "shopId", "" + shopId);
        waitFor(() -> text(a, R.id.tvContact).length() > 0 && grid(a).getCount() > 0);
        return a;
    }

    /**
     * Starting a download asks for confirmation first; pressing the dialog's positive button is
     * what begins it.
     */
    static void download(Activity a) {
        a.findViewById(R.id.buttonDownload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Every search built here runs against shop 2.
     */
    static ProductSearchActivity search(String keyword) throws Exception {
        launch();
        return start(ProductSearchActivity.class, new Intent().putExtra("shopId", 2).putExtra("keyword", keyword));
    }

    /**
     * The drawer animates by scrolling. The main looper is advanced 50 ms at a time, twenty times,
     * with computeScroll after each step, one simulated second in all, before the drawer's state
     * is asserted.
     */
    static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void shopListStoresShopsAndOpensCategories() throws Exception {
        plainHttpDown();
        ShopListActivity activity = launch();
        // The shop list shows plain names, the first being HOME ESSENTIALS; row 1 is shop 2.
        assertEquals("HOME ESSENTIALS", list(activity, R.id.lvItems).getItemAtPosition(0));
        tap(list(activity, R.id.lvItems), 1);
        assertEquals(2, started(activity, ProductCategoriesActivity.class).getIntExtra("shopId", 0));
    }

    @Test
    public void categoriesShowTheShopsCategories() throws Exception {
        launch();
        final ProductCategoriesActivity activity = start(ProductCategoriesActivity.class, "shopId", "2");
        waitFor(() -> grid(activity).getVisibility() == View.VISIBLE && grid(activity).getCount() == 2);
        GridView grid = grid(activity);
        assertEquals("Toys", ((com.milador.pojo.ProductCategory) grid.getItemAtPosition(0)).getName());
        assertEquals("KIDS CORNER", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Grid position 1 is the second category, which carries id 22 into ProductListActivity.
        grid.performItemClick(null, 1, 1);
        Intent intent = started(activity, ProductListActivity.class);
        assertEquals(2, intent.getIntExtra("shopId", 0));
        assertEquals(22, intent.getIntExtra("categoryId", 0));
    }

    @Test
    public void contactShowsAddressAndCalls() throws Exception {
        ProductCategoriesActivity a = categories(1);
        // text joins the given views' texts with "|", so this checks the phone line and all five
        // address fields in order.
        assertEquals("Contact: +919800000001|12 Market Road|Near Bus Stand|MG Road, Bengaluru|Karnataka - 560001|India",
                text(a, R.id.tvContact, R.id.tvAddress1, R.id.tvAddress2, R.id.tvStreet, R.id.tvState, R.id.tvCountry));
        a.findViewById(R.id.btnCall).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button dials the shop's number directly, with ACTION_CALL and a tel: URI.
        assertEquals("tel:+919800000001", call.getDataString());
    }

    @Test
    public void downloadStoresTheCatalogue() throws Exception {
        download(categories(2));
        waitFor(() -> "Download Success".equals(toast()));
        DatabaseHandler db = db();
        // The download writes the shop's categories and products to the offline tables. Books is
        // the second category and holds two products, and product 201 keeps its actual price of
        // 250.
        assertEquals("Books", db.getOfflineCategories().get(1).title);
        ArrayList<OfflineProduct> books = db.getOfflineProducts(22);
        assertEquals(2, books.size());
        assertEquals("Colouring Book", books.get(1).getProductShortName());
        assertEquals(250, db.getOfflineProduct(201).getProductPrice().getActual(), 0);
    }

    @Test
    public void searchBoxSuggestsAndSearches() throws Exception {
        ProductCategoriesActivity a = categories(2);
        SearchView.SearchAutoComplete box = (SearchView.SearchAutoComplete) a.findViewById(R.id.search_src_text);
        box.setText("car");
        // Suggestions arrive asynchronously, so the adapter is polled until it holds the single
        // match.
        waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 1);
        assertEquals("Toy Car", box.getAdapter().getItem(0));
        // The search key starts a keyword search for the same shop rather than opening a
        // suggestion.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = started(a, ProductSearchActivity.class);
        assertEquals("car", intent.getStringExtra("keyword"));
        assertEquals(2, intent.getIntExtra("shopId", 0));
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(201, started(a, ProductDetailsActivity.class).getIntExtra("productId", 0));
        // Typing "o" gives four suggestions, and filtering them by "p" leaves one. Clicking
        // position 0 then opens product 211, so a suggestion click resolves against the filtered
        // list.
        box.setText("o");
        waitFor(() -> box.getAdapter().getCount() == 4);
        ((ArrayAdapter<?>) box.getAdapter()).getFilter().filter("p");
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(211, started(a, ProductDetailsActivity.class).getIntExtra("productId", 0));
        // Counts the replies logged under the LOG tag that start with the expected prefix, so the
        // requests from each keystroke can be counted.
        Callable<Long> answers = () -> ShadowLog.getLogsForTag("LOG").stream().filter(l -> l.msg.startsWith("02Aug2015 {")).count();
        long before = answers.call();
        box.setText("b");
        box.setText("bo");
        // Typing "b" then "bo" gives two more logged replies, and the suggestion list built from
        // them must hold no duplicate entries.
        waitFor(() -> answers.call() == before + 2);
        assertEquals(new HashSet<>(a.suggest).size(), a.suggest.size());
    }

    @Test
    public void searchWithoutConnectionSaysSo() throws Exception {
        ProductCategoriesActivity a = categories(2);
        offline();
        ((TextView) a.findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Without a connection, the search shows an alert titled No Internet Connection and starts
        // no activity.
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(next(a));
    }

    @Test
    public void searchResultsAddToFavouritesAndCart() throws Exception {
        ProductSearchActivity a = search("book");
        waitFor(() -> list(a, R.id.lvProducts).getCount() == 2);
        ListView lv = list(a, R.id.lvProducts);
        View row = lv.getChildAt(1);
        // Row 1 shows its title, regular price and offer price; row 0 has no offer, so its offer
        // text is hidden.
        assertEquals("Colouring Book|\u20b9 80.00|\u20b9 60.00", text(row, R.id.tvTitle, R.id.tvPrice, R.id.tvOfferPrice));
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tvOfferPrice).getVisibility());
        // Row 1's view is passed back in as the recycled view for row 0. The adapter must hide the
        // offer text and sale icon that view had shown, or offer details would appear on a product
        // without one.
        View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        assertEquals(View.GONE, reused.findViewById(R.id.tvOfferPrice).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.ivSale).getVisibility());
        row.findViewById(R.id.ivFav).performClick();
        assertEquals("Added to Favourites", toast());
        assertEquals("1", text(a, R.id.tvFavCount));
        row.findViewById(R.id.ivFav).performClick();
        assertEquals("Already in Favourites", toast());
        row.findViewById(R.id.ivCart).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.buttonMinus).performClick();
        // Minus at quantity 1 leaves it at 1; plus then makes 2, which is the quantity stored for
        // product 212.
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.tvQuantity));
        d.findViewById(R.id.buttonPlus).performClick();
        d.findViewById(R.id.button_add_to_cart).performClick();
        assertEquals("Added to Cart", toast());
        CartItem3 item = db().getCartItemsFromShop(2).get(0);
        assertEquals(212, item.getProductId());
        assertEquals(2, item.getQuantity());
        row.findViewById(R.id.ivCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_add_to_cart).performClick();
        // A second add of the same product is refused.
        assertEquals("Already in Cart", toast());
        tap(lv, 0);
        assertEquals(211, started(a, ProductDetailsActivity.class).getIntExtra("productId", 0));
    }

    @Test
    public void productListShowsTheCategorysProducts() throws Exception {
        ProductListActivity a = start(ProductListActivity.class, "shopId", "1", "categoryId", "11");
        waitFor(() -> list(a, R.id.lvItems).getCount() > 0);
        ListView lv = list(a, R.id.lvItems);
        assertEquals(3, lv.getCount());
        // Category 11 of shop 1 lists three products by name; row 1, Toor Dal, is product 102.
        assertEquals("Toor Dal", lv.getItemAtPosition(1));
        tap(lv, 1);
        Intent intent = started(a, ProductDetailsActivity.class);
        assertEquals(102, intent.getIntExtra("productId", 0));
        assertEquals(1, intent.getIntExtra("shopId", 0));
    }

    @Test
    public void detailsShowTheProductAndAddItToTheCart() throws Exception {
        ProductDetailsActivity a = start(ProductDetailsActivity.class, "shopId", "1", "productId", "101");
        View add = a.findViewById(R.id.button_add_to_cart);
        waitFor(add::isShown);
        // Product 101 shows its names, description, regular price and offer price, 120.00 and
        // 99.00 after the currency sign.
        assertEquals("Basmati Rice|Basmati Rice 1 kg pack|Long grain aged basmati rice|\u20b9 120.00|\u20b9 99.00",
                text(a, R.id.tvTitle, R.id.tvLongName, R.id.tvDescription, R.id.tvPrice, R.id.tvOfferPrice));
        add.performClick();
        assertEquals("Added to Cart", toast());
        CartItem3 item = db().getCartItemsFromShop(1).get(0);
        assertEquals(101, item.getProductId());
        // The details screen adds quantity 1, and a second tap reports Already in Cart.
        assertEquals(1, item.getQuantity());
        add.performClick();
        assertEquals("Already in Cart", toast());
    }

    @Test
    public void favouritesAreCountedListedAndRemoved() throws Exception {
        // The favourite is stored directly in the database before any screen opens, so the count
        // and the list come from local data.
        db().addToFavourites(new FavouriteItem(201, 2, "Toy Car", "Pull Back Toy Car", "piece", 250, 199, "INR", ""));
        ProductCategoriesActivity c = categories(2);
        assertEquals("1", text(c, R.id.tvFavCount));
        assertEquals("Toy Car", text(list(start(FavouritesActivity.class), R.id.lvItems).getChildAt(0), R.id.tvTitle));
        c.findViewById(R.id.llFav).performClick();
        // Tapping the favourites entry starts FavouritesActivity, and that same intent is used to
        // launch it.
        FavouritesActivity f = start(FavouritesActivity.class, started(c, FavouritesActivity.class));
        ListView lv = list(f, R.id.lvItems);
        assertEquals("Toy Car", text(lv.getChildAt(0), R.id.tvTitle));
        lv.getChildAt(0).findViewById(R.id.ivDeleteItem).performClick();
        assertEquals("Removed from Favourites", toast());
        // Deleting the only row empties the list at once, reveals the no-items text, and removes
        // the row from the database too.
        assertEquals(0, lv.getCount());
        assertTrue(f.findViewById(R.id.tvNoItems).isShown());
        assertEquals(0, db().getFavouritesCount());
    }

    @Test
    public void drawerTogglesAndOpensShopsAndOrders() throws Exception {
        ProductCategoriesActivity a = categories(1);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.app_bar);
        View toggle = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Keeps the last ImageButton among the app bar's children as the drawer toggle.
            toggle = bar.getChildAt(i) instanceof ImageButton ? bar.getChildAt(i) : toggle;
        }
        toggle.performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        toggle.performClick();
        slide(drawer);
        // isDrawerVisible is false only once no part of the drawer shows, so this confirms the
        // close animation has finished.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        ListView entries = list(a, R.id.fragment_navigation_drawer);
        // Drawer entry 0 opens the shop list and entry 1 the order history.
        tap(entries, 0);
        started(a, ShopListActivity.class);
        tap(entries, 1);
        started(a, OrderHistoryActivity.class);
    }

    @Test
    public void shopListShowsWhyItHasNoShops() throws Exception {
        serverDown();
        ShopListActivity a = start(ShopListActivity.class);
        waitFor(() -> a.findViewById(R.id.tvNoItems).isShown());
        assertEquals("Unable to load shops", text(a, R.id.tvNoItems));
        offline();
        // With no connection, the message is already shown once the screen has started, so no wait
        // is needed.
        assertEquals("No Internet Connection", text(start(ShopListActivity.class), R.id.tvNoItems));
    }

    @Test
    public void shopWithoutCategoriesSaysSo() throws Exception {
        // Shop 9 is stored locally only so the screen can open it; the test expects its category
        // lookup to come back empty.
        db().addToShops(new Shop(9, "NEW SHOP", "", 0, 0, 0, 0, "", ""));
        ProductCategoriesActivity a = start(ProductCategoriesActivity.class, "shopId", "9");
        waitFor(() -> a.findViewById(R.id.llError).isShown());
        assertEquals("No items found under this shop", text(a, R.id.tvErrorMessage));
        // An empty shop shows the error panel without the retry button. A failed request, tested
        // below, shows the same message with retry.
        assertFalse(a.findViewById(R.id.buttonErrorButton).isShown());
    }

    @Test
    public void failedCallsOfferRetryAndReportFailedDownload() throws Exception {
        launch();
        serverDown();
        ProductCategoriesActivity a = start(ProductCategoriesActivity.class, "shopId", "1");
        View retry = a.findViewById(R.id.buttonErrorButton);
        waitFor(retry::isShown);
        assertEquals("No items found under this shop", text(a, R.id.tvErrorMessage));
        download(a);
        waitFor(() -> "Download Failed".equals(toast()));
        ProductSearchActivity s = start(ProductSearchActivity.class, new Intent().putExtra("shopId", 1).putExtra("keyword", "rice"));
        waitFor(() -> s.findViewById(R.id.tvNoItems).isShown());
        // A failed search shows the no-items text and does not leave the progress bar visible.
        assertFalse(s.findViewById(R.id.progressBar).isShown());
        serverBack();
        // The retry button kept from the failure reloads the grid once the server is back.
        retry.performClick();
        waitFor(() -> grid(a).getCount() == 2);
    }

    @Test
    public void searchWithoutMatchesShowsNoItems() throws Exception {
        ProductSearchActivity a = search("zzz");
        waitFor(() -> a.findViewById(R.id.tvNoItems).isShown());
    }

    @Test
    public void unknownProductSaysNotFound() throws Exception {
        ProductDetailsActivity a = start(ProductDetailsActivity.class, "shopId", "1", "productId", "999");
        waitFor(() -> "Product not found".equals(toast()));
        // A failed lookup leaves the add button hidden.
        assertFalse(a.findViewById(R.id.button_add_to_cart).isShown());
    }
}

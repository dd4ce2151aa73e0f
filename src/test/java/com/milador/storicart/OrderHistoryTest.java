/*
 * Tests of the order history list and the order summary, including cancelling an order. Each test
 * registers a user through CheckoutTest.register. order() puts products in the cart from their
 * detail pages and checks out with a partial address. history() opens the list and waits for its
 * fetch to end. open() taps the first row and returns the recorded intent, and tests then start
 * the summary from it by hand. first() reads row 0 as a HistoryOrder.
 */
package com.milador.storicart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.milador.pojo.HistoryOrder;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class OrderHistoryTest extends ScreenTest {

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The '&' in the password has to be escaped wherever it travels in a query string, or the
     * server would read it as the start of a new parameter.
     */
    static void register() throws Exception {
        CheckoutTest.register(new Intent(), "Asha", "9800000009", "p&ss");
        // Login is complete once the session reports it, which happens before the screen finishes.
        waitFor(() -> CheckoutTest.session().isLoggedIn());
    }

    //the products put in the cart from their pages, then the checkout
    static void order(String shopId, String... productIds) throws Exception {
        for (String id : productIds) {
            ProductDetailsActivity p = start(ProductDetailsActivity.class, "shopId", shopId, "productId", id);
            // The add-to-cart button becomes visible only after the product has loaded, and
            // tapping earlier would add nothing.
            waitFor(() -> p.findViewById(R.id.button_add_to_cart).getVisibility() == View.VISIBLE);
            click(p, R.id.button_add_to_cart);
        }
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", shopId);
        fill(c, new int[]{R.id.etAddressLine1, R.id.etCity, R.id.etState, R.id.etCountry, R.id.etZip},
                "1 Lake Road", "Pune", "MH", "India", "411001");
        click(c, R.id.buttonConfirm);
        click(c, R.id.buttonContinue);
        click(c, R.id.buttonProceed);
        // Every order must succeed for the history tests, so each order waits for the success
        // toast.
        waitFor(() -> "Your Order Has Been Placed".equals(toast()));
    }

    static OrderHistoryActivity history() throws Exception {
        OrderHistoryActivity h = start(OrderHistoryActivity.class);
        // The progress bar goes away once the fetch ends, whether orders, "No orders found" or
        // "Server Error" is shown.
        waitFor(() -> h.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return h;
    }

    static HistoryOrder first(OrderHistoryActivity h) {
        return (HistoryOrder) list(h, R.id.lvItems).getItemAtPosition(0);
    }

    static Intent open(OrderHistoryActivity h) {
        tap(list(h, R.id.lvItems), 0);
        return next(h);
    }

    @Test
    public void drawerOpensHistoryWhichListsOrdersAndOpensSummary() throws Exception {
        launch();
        register();
        order("2", "201");
        ProductCategoriesActivity cats = start(ProductCategoriesActivity.class, "shopId", "2");
        // Position 1 of the navigation drawer list opens the order history.
        tap(list(cats, R.id.fragment_navigation_drawer), 1);
        assertEquals(OrderHistoryActivity.class.getName(), next(cats).getComponent().getClassName());
        OrderHistoryActivity h = history();
        // History caches the raw response in the default shared preferences under its url. Row 0
        // has to match the first order header in that cache.
        JSONObject header = new JSONObject(PreferenceManager.getDefaultSharedPreferences(h).getString(h.url, ""))
                .getJSONArray("order").getJSONObject(0).getJSONObject("header");
        HistoryOrder o = first(h);
        assertEquals(1, list(h, R.id.lvItems).getCount());
        assertEquals(header.getInt("orderId"), o.getOrderId());
        assertEquals(header.getString("orderDate"), o.getOrderDate());
        assertEquals(199.0, o.getTotal(), 0);
        assertEquals("NEW", o.getStatus());
        tap(list(h, R.id.lvItems), 0);
        // The summary is started for a result (requestCode ≥ 0), so history can react when an
        // order is cancelled.
        IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
        Intent i = r.intent;
        assertTrue(r.requestCode >= 0);
        assertEquals(OrderSummaryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(o.getOrderId(), i.getIntExtra("order_id", 0));
        assertEquals(h.url, i.getStringExtra("url"));
        // The url that is cached and passed on must not carry the password.
        assertFalse(h.url.contains("password"));
        assertEquals(o.getOrderDate(), i.getStringExtra("orderdate"));
        assertEquals(199.0, i.getDoubleExtra("total", 0), 0);
        assertEquals("NEW", i.getStringExtra("status"));
        // A NEW order is passed as cancellable.
        assertTrue(i.getBooleanExtra("cancellable", false));
    }

    @Test
    public void summaryShowsOrderAndOpensItsProducts() throws Exception {
        launch();
        register();
        order("1", "101", "102");
        Intent i = open(history());
        OrderSummaryActivity s = start(OrderSummaryActivity.class, i);
        assertEquals("" + i.getIntExtra("order_id", 0), text(s, R.id.tvOrderId));
        // The server date uses "yyyy/MM/dd'T'HH:mm:ss.SSSZ" and is shown as "EEE, MMM d, ''yy",
        // where '' prints an apostrophe before the two-digit year.
        assertEquals(new SimpleDateFormat("EEE, MMM d, ''yy").format(new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss.SSSZ").parse(i.getStringExtra("orderdate"))), text(s, R.id.tvDate));
        assertEquals("239.0", text(s, R.id.tvTotal));
        assertEquals("NEW", text(s, R.id.tvOrderStatus));
        assertEquals("Asha\n1 Lake Road\nPune, MH - 411001\nIndia", text(s, R.id.tvAddress));
        assertEquals("2 item(s) in this order", text(s, R.id.tvItemsInOrder));
        ListView lv = list(s, R.id.lvProducts);
        // getView builds row 1 directly, so no layout pass is needed. The serial number counts
        // from 1.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("2 Toor Dal 1No.s 140.0", text(row, R.id.tvSlNo) + " " + text(row, R.id.tvProductName) + " "
                + text(row, R.id.tvQuantity) + " " + text(row, R.id.tvTotal));
        assertEquals("99.0", text(lv.getAdapter().getView(0, null, lv), R.id.tvTotal));
        tap(lv, 1);
        Intent d = next(s);
        assertEquals(ProductDetailsActivity.class.getName(), d.getComponent().getClassName());
        assertEquals(102, d.getIntExtra("productId", 0));
        assertEquals(1, d.getIntExtra("shopId", 0));
        // An order id one above the real one does not belong to this user, so the summary finishes
        // at once.
        assertTrue(start(OrderSummaryActivity.class, i.putExtra("order_id", i.getIntExtra("order_id", 0) + 1)).isFinishing());
    }

    @Test
    public void cancelSendsRequestAndHistoryFetchesAgain() throws Exception {
        launch();
        register();
        order("2", "202");
        OrderHistoryActivity h = history();
        Intent i = open(h);
        OrderSummaryActivity s = start(OrderSummaryActivity.class, i);
        assertEquals(View.VISIBLE, s.findViewById(R.id.buttonCancelOrder).getVisibility());
        // Cancelling must still work with plain HTTP cut off.
        plainHttpDown();
        click(s, R.id.buttonCancelOrder);
        waitFor(s::isFinishing);
        assertEquals("Cancel Request Sent", toast());
        // Passing the OK result back makes history fetch again until row 0 reads CANCELLED.
        shadowOf(h).receiveResult(i, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        waitFor(() -> "CANCELLED".equals(first(h).getStatus()));
        s = start(OrderSummaryActivity.class, open(h));
        // A cancelled order hides the cancel button but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, s.findViewById(R.id.buttonCancelOrder).getVisibility());
    }

    @Test
    public void historyAsksToSignInAndTellsWhenThereAreNoOrders() throws Exception {
        // This test does not call launch(). History opened before any login shows the sign-in
        // message instead of fetching.
        assertEquals("Please sign in to see your orders", text(start(OrderHistoryActivity.class), R.id.tvNoItems));
        register();
        assertEquals("No orders found", text(history(), R.id.tvNoItems));
    }

    @Test
    public void cancellingAnOrderNoLongerNewFails() throws Exception {
        launch();
        register();
        order("2", "211");
        Intent i = open(history());
        OrderSummaryActivity s = start(OrderSummaryActivity.class, i);
        click(s, R.id.buttonCancelOrder);
        waitFor(s::isFinishing);
        // The intent still says NEW, but the order is already cancelled on the server, so a second
        // cancel is refused.
        click(start(OrderSummaryActivity.class, i), R.id.buttonCancelOrder);
        waitFor(() -> "Cancel Request Failed".equals(toast()));
    }

    @Test
    public void unreachableServerGivesServerError() throws Exception {
        launch();
        register();
        order("2", "212");
        Intent i = open(history());
        // Both proxy ports are moved off ShopServer, so the cancel and the history fetch that
        // follows both fail to connect and show "Server Error".
        serverDown();
        click(start(OrderSummaryActivity.class, i), R.id.buttonCancelOrder);
        waitFor(() -> "Server Error".equals(toast()));
        assertEquals("Server Error", text(history(), R.id.tvNoItems));
    }
}

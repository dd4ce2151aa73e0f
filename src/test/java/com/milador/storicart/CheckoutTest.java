/*
 * Tests of checkout on Robolectric: registering from checkout, entering or choosing a delivery
 * address, moving the delivery date and time, and sending orders to ShopServer. The helpers build
 * on each other. register fills and submits the sign-up form. delivery opens checkout for shop 1
 * and confirms an address. payment launches the app, registers, rewrites the login session with a
 * chosen password, confirms HOME and presses through to sending the order. session() and db() make
 * new handles on each call, so assertions read back what the screens stored rather than objects
 * the screens hold.
 */
package com.milador.storicart;

import static com.milador.storicart.CartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.milador.database.SessionManager;
import com.milador.pojo.Address;
import com.milador.singletons.StoriCart;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends ScreenTest {

    static final String[] HOME = {"12 Lake View", "", "MG Road", "Bengaluru", "Karnataka", "India", "560001"};
    /**
     * fill pairs values[i] with ids[i], so HOME and every other address passed with FORM must keep
     * this field order.
     */
    static final int[] FORM = {R.id.etAddressLine1, R.id.etAddressLine2, R.id.etStreet, R.id.etCity, R.id.etState, R.id.etCountry, R.id.etZip};

    /**
     * A new SessionManager over the application context; the tests check login state and the
     * stored address through it.
     */
    static SessionManager session() {
        return new SessionManager(StoriCart.getAppContext());
    }

    /**
     * Fills name, phone and password in that order, then taps register. The intent is either the
     * one checkout started or an empty one. The method does not wait for the server's answer, so
     * callers that expect success follow it with waitFor(r::isFinishing).
     */
    static RegisterActivity register(Intent intent, String... fields) {
        RegisterActivity r = start(RegisterActivity.class, intent);
        fill(r, new int[]{R.id.etName, R.id.etPhone, R.id.etPassword}, fields);
        r.findViewById(R.id.buttonRegister).performClick();
        return r;
    }

    /**
     * start turns "1" into an int extra for shopId. Only as many fields are filled as values are
     * passed, and confirm is tapped even when a value is blank, so refusal tests can reuse this.
     */
    static CheckOutActivity delivery(String... address) {
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        fill(c, FORM, address);
        c.findViewById(R.id.buttonConfirm).performClick();
        return c;
    }

    /**
     * Leaves checkout just after the order has been sent; callers wait for the resulting toast.
     */
    static CheckOutActivity payment(String password) throws Exception {
        launch();
        put(101, 1, 120, 99, 2);
        RegisterActivity r = register(new Intent(), "Asha", "9800012345", "pw");
        waitFor(r::isFinishing);
        // Registration sent "pw". Keeping the id but storing another password makes
        // rejectedOrderKeepsTheCart get a refused order, while payment("pw") gets one that is
        // placed.
        session().createLoginSession(session().getUserId(), "Asha", "9800012345", password);
        CheckOutActivity c = delivery(HOME);
        c.findViewById(R.id.buttonContinue).performClick();
        c.findViewById(R.id.buttonProceed).performClick();
        return c;
    }

    /**
     * Joins the date and time views with a space and parses them as "EEE, MMM d, yyyy h:mm a" in
     * the default locale. The text must match that pattern or parse throws. The result has no
     * seconds, which is why callers compare with a one- or two-minute tolerance.
     */
    static long shown(Activity c) throws Exception {
        return new SimpleDateFormat("EEE, MMM d, yyyy h:mm a").parse(text(c, R.id.tvDeliveryDate) + " " + text(c, R.id.tvDeliveryTime)).getTime();
    }

    @Test
    public void registerLogsInAndCheckOutShowsDeliveryForm() throws Exception {
        // With plain HTTP cut off, registration must still succeed, so it has to work with only
        // HTTPS reachable.
        plainHttpDown();
        launch();
        put(102, 1, 140, 0, 1);
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        // Without a login, checkout starts the sign-up screen at once, and its intent carries
        // no_skip=true.
        Intent intent = next(c);
        assertTrue(intent.getBooleanExtra("no_skip", false));
        RegisterActivity r = register(intent, "Asha", "9800012345", "pw");
        waitFor(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertTrue(session().isLoggedIn());
        assertTrue(session().getUserId() > 0);
        assertEquals("9800012345", session().getMobileNumber());
        // Hands the sign-up result back to checkout as the system would. Only after that does
        // checkout fill the name field from the new session.
        shadowOf(c).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Asha", text(c, R.id.etName));
    }

    @Test
    public void registerRefusesEmptyFieldsAndLeavingKeepsSignIn() throws Exception {
        launch();
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        Intent intent = next(c);
        // The phone is empty, so registration is refused with a toast and the screen stays open.
        RegisterActivity r = register(intent, "Asha", "", "pw");
        assertEquals("Please fill all the fields", toast());
        assertFalse(r.isFinishing());
        // A cancelled sign-up leaves the user logged out. The sign-in button must then open the
        // sign-up screen again.
        shadowOf(c).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(session().isLoggedIn());
        c.findViewById(R.id.buttonSignIn).performClick();
        assertEquals(RegisterActivity.class.getName(), next(c).getComponent().getClassName());
    }

    @Test
    public void deliveryAddressIsKeptAndDeliveryTimeFollows() throws Exception {
        launch();
        // A login made before checkout opens lets the form prefill the name and selected country.
        // With no saved addresses the choose-address link stays hidden.
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        session().setSelectedCountry("India");
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        assertEquals("Asha", text(c, R.id.etName));
        assertEquals("India", text(c, R.id.etCountry));
        assertEquals(View.GONE, c.findViewById(R.id.tvChooseAddress).getVisibility());
        fill(c, FORM, HOME);
        c.findViewById(R.id.buttonConfirm).performClick();
        // Confirming stores the address both as the session's current address and as a row in the
        // database.
        assertEquals("12 Lake View", session().getUserDetails().getAddress().getAddressLine1());
        assertEquals("Bengaluru", db().getAddresses().get(0).getCity());
        // The earliest delivery is now plus 3 × 3,600,000 ms, that is three hours. The 120,000 ms
        // tolerance covers the seconds dropped by shown() and the time the test takes.
        assertEquals(System.currentTimeMillis() + 3 * 3600000, shown(c), 120000d);
    }

    @Test
    public void deliveryAddressWithoutCityIsRefused() throws Exception {
        launch();
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        // A city of only a space counts as missing, so the blank check must trim.
        CheckOutActivity c = delivery("12 Lake View", "", "MG Road", " ", "Karnataka", "India", "560001");
        assertEquals("Please enter City", toast());
        // The confirm button is still present, so the address form is still shown, and nothing has
        // been saved.
        assertNotNull(c.findViewById(R.id.buttonConfirm));
        assertTrue(db().getAddresses().isEmpty());
    }

    @Test
    public void chosenSavedAddressFillsFormAndIsUpdatedInPlace() throws Exception {
        launch();
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        // The same address goes into the session, as the prefilled one, and into the database as
        // row id 1. Row id 2 is the one chosen later.
        session().addAddress(new Address(1, HOME[0], HOME[1], HOME[2], HOME[3], HOME[4], HOME[5], HOME[6]));
        db().addUpdateAddress(new Address(1, HOME[0], HOME[1], HOME[2], HOME[3], HOME[4], HOME[5], HOME[6]));
        db().addUpdateAddress(new Address(2, "4 Toy Lane", "", "Anna Salai", "Chennai", "Tamil Nadu", "India", "600002"));
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        assertEquals("12 Lake View", text(c, R.id.etAddressLine1));
        c.findViewById(R.id.tvChooseAddress).performClick();
        Intent intent = next(c);
        // Robolectric only records started activities, so the address list is started by hand from
        // the recorded intent.
        DeliveryAddressActivity d = start(DeliveryAddressActivity.class, intent);
        ListView lv = list(d, R.id.lvAddresses);
        assertEquals(2, lv.getCount());
        // Each row shows "city, state - zip".
        assertEquals("Chennai, Tamil Nadu - 600002", text(lv.getChildAt(1), R.id.tvCity));
        lv.getChildAt(1).performClick();
        assertTrue(d.isFinishing());
        shadowOf(c).receiveResult(intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("4 Toy Lane", text(c, R.id.etAddressLine1));
        fill(c, new int[]{R.id.etCity}, "Chennai North");
        c.findViewById(R.id.buttonConfirm).performClick();
        // There are still two rows after the city is edited, so confirming a chosen address
        // updates row id 2 in place instead of adding one.
        assertEquals(2, db().getAddresses().size());
        assertEquals("Chennai North", db().getAddresses().get(1).getCity());
        assertEquals("4 Toy Lane", session().getUserDetails().getAddress().getAddressLine1());
        // After confirming, checkout moves on to the delivery date step.
        assertNotNull(c.findViewById(R.id.tvDeliveryDate));
    }

    @Test
    public void newAddressIsSavedAsAnotherAddress() throws Exception {
        launch();
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        // The first checkout saves HOME as the only database row.
        delivery(HOME);
        CheckOutActivity c = start(CheckOutActivity.class, "shopId", "1");
        c.findViewById(R.id.tvChooseAddress).performClick();
        Intent intent = next(c);
        DeliveryAddressActivity d = start(DeliveryAddressActivity.class, intent);
        d.findViewById(R.id.lytAddAddress).performClick();
        shadowOf(c).receiveResult(intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("", text(c, R.id.etAddressLine1));
        fill(c, FORM, "4 Toy Lane", "", "Anna Salai", "Chennai", "Tamil Nadu", "India", "600002");
        c.findViewById(R.id.buttonConfirm).performClick();
        // The new address is stored as a second row, and the first row is left unchanged.
        assertEquals(2, db().getAddresses().size());
        assertEquals("12 Lake View", db().getAddresses().get(0).getAddressLine1());
        assertEquals("4 Toy Lane", db().getAddresses().get(1).getAddressLine1());
    }

    @Test
    public void earlierDeliveryFallsBackAndLaterIsShown() throws Exception {
        launch();
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        CheckOutActivity c = delivery(HOME);
        // min is the earliest slot: now plus three hours, to the minute.
        long min = shown(c);
        assertEquals(System.currentTimeMillis() + 3 * 3600000, min, 120000d);
        // Midnight on min's date is never later than min, so the choice is refused with a toast
        // and the display falls back to min.
        c.onTimeSet(null, 0, 0);
        assertEquals("Not availiable in the selected date and time", toast());
        assertEquals(min, shown(c), 60000d);
        Calendar day = Calendar.getInstance();
        // January 1 of last year is also refused. This makes the second toast, and the time stays
        // at min.
        c.onDateSet(null, day.get(Calendar.YEAR) - 1, 0, 1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(min, shown(c), 60000d);
        day.setTimeInMillis(shown(c) + 2 * 86400000);
        c.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals(day.getTimeInMillis(), shown(c));
        // 23:59 on that later date is after min, so it is accepted without a new toast.
        c.onTimeSet(null, 23, 59);
        assertEquals("11:59 PM", text(c, R.id.tvDeliveryTime));
        assertEquals(2, ShadowToast.shownToastCount());
        // Midnight on the later date is still after min. Moving the date back to min's day then
        // makes midnight too early, and the display falls back to min again.
        c.onTimeSet(null, 0, 0);
        day.setTimeInMillis(min);
        c.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals(min, shown(c), 60000d);
    }

    @Test
    public void datePickerStartsAtTheEarliestDeliveryYear() throws Exception {
        launch();
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        CheckOutActivity c = delivery(HOME);
        c.findViewById(R.id.buttonChangeDate).performClick();
        // The picker fragment is added through the fragment manager on the main looper, so the
        // test idles until it appears under DATEPICKER_TAG.
        waitFor(() -> c.getSupportFragmentManager().findFragmentByTag(CheckOutActivity.DATEPICKER_TAG) != null);
        DatePickerDialog d = (DatePickerDialog) c.getSupportFragmentManager().findFragmentByTag(CheckOutActivity.DATEPICKER_TAG);
        Calendar min = Calendar.getInstance();
        min.add(Calendar.HOUR_OF_DAY, 3);
        assertTrue(d.getDialog().isShowing());
        // The picker's minimum year comes from now plus three hours, which differs from the
        // current year only in the last three hours of a year.
        assertEquals(min.get(Calendar.YEAR), d.getMinYear());
    }

    @Test
    public void placedOrderIsStoredAndEmptiesTheCart() throws Exception {
        CheckOutActivity c = payment("pw");
        // The success toast arrives after the server answers, and by then the shop's cart has been
        // emptied and the shop list started.
        waitFor(() -> "Your Order Has Been Placed".equals(toast()));
        assertTrue(db().getCartItemsFromShop(1).isEmpty());
        assertEquals(ShopListActivity.class.getName(), next(c).getComponent().getClassName());
        assertTrue(c.isFinishing());
        // Fetches the user's orders directly with java.net.URL. The request goes through the
        // build's proxy settings to ShopServer, with the same user id and password that were
        // stored in the session.
        JSONObject order = new JSONObject(new String(new URL(CheckOutActivity.URL_STORICART_ORDER_RETRIEVAL + "json=1&userId="
                + session().getUserId() + "&password=pw").openStream().readAllBytes(), "UTF-8")).getJSONArray("order").getJSONObject(0);
        assertEquals("12 Lake View", order.getJSONObject("header").getJSONObject("shipToAddress").getString("adLine1"));
        // ShopServer totals each item as quantity times its offer price, or its actual price when
        // the offer is 0. The expected 198 comes from the cart put in payment().
        assertEquals(198, order.getJSONObject("header").getJSONObject("totalAmount").getDouble("value"), 0);
        assertEquals(101, order.getJSONObject("items").getJSONArray("item").getJSONObject(0).getInt("productId"));
    }

    @Test
    public void rejectedOrderKeepsTheCart() throws Exception {
        CheckOutActivity c = payment("wrong");
        waitFor(() -> "Order Place Error".equals(toast()));
        // The refused order is logged under the tag "response", and its JSON carries "REJECTED".
        assertTrue(ShadowLog.getLogsForTag("response").get(0).msg.contains("\"REJECTED\""));
        assertEquals(1, db().getCartItemsFromShop(1).size());
        // A refused order keeps the cart item and opens no other screen.
        assertNull(next(c));
    }

    @Test
    public void orderWithoutConnectionShowsDialog() throws Exception {
        launch();
        put(101, 1, 120, 99, 2);
        session().createLoginSession(7, "Asha", "9800012345", "pw");
        CheckOutActivity c = delivery(HOME);
        c.findViewById(R.id.buttonContinue).performClick();
        // The network is switched off only after continue, so the connectivity check made when
        // proceed is tapped is the one that fails.
        offline();
        c.findViewById(R.id.buttonProceed).performClick();
        assertEquals("No working internet connection found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, db().getCartItemsFromShop(1).size());
    }
}

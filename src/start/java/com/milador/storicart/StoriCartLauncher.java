/*
 * Starts the shop server on the port from the http.proxyPort system property, runs the start test
 * through JUnit, prints any failure traces and exits with 0 on success or 1 otherwise. The test
 * builds ShopListActivity and pumps the main looper until the list has rows or the message is
 * visible. It then prints the activity name, the message and each row.
 */
package com.milador.storicart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ShopServer;

//the start: Robolectric, the app's Android host here, opens the launcher screen (ShopListActivity)
//against the shop server stand-in of stubs/, and this prints what the screen shows
@RunWith(RobolectricTestRunner.class)
public class StoriCartLauncher {

    public static void main(String[] args) {
        // parseInt throws if the property is unset, before any test runs.
        ShopServer.start(Integer.parseInt(System.getProperty("http.proxyPort")));
        Result result = JUnitCore.runClasses(StoriCartLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        ListView lvShops = (ListView) activity.findViewById(R.id.lvItems);
        TextView tvNoItems = (TextView) activity.findViewById(R.id.tvNoItems);
        // At most 500 rounds of idling plus a 20 ms sleep, about ten seconds in all. A response
        // that never arrives therefore ends the wait instead of hanging it.
        for (int i = 0; i < 500 && lvShops.getCount() == 0 && tvNoItems.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("StoriCart: " + activity.getClass().getSimpleName());
        if (tvNoItems.getVisibility() == View.VISIBLE) {
            System.out.println(tvNoItems.getText());
        }
        for (int i = 0; i < lvShops.getCount(); i++) {
            System.out.println("  " + lvShops.getItemAtPosition(i));
        }
    }
}

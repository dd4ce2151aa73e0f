/*
 * Base of the screen tests. It runs them on Robolectric against ShopServer, which is started on
 * the build's http.proxyPort before the first test of each class. After each test it restores the
 * proxy ports that serverDown and plainHttpDown change and drops the Volley request queue. Its
 * helpers start activities, idle the main looper until a condition holds, lay out lists so their
 * rows exist, fill and read text views, and cut the network.
 */
package com.milador.storicart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.database.DatabaseHandler;
import com.milador.singletons.VolleySingleton;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

//screens run against the shop server stand-in of stubs/, reached through the proxy settings of the build
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Read once when the class loads, before any test changes the property, so serverBack can
     * restore it. If the build does not set it, parseInt fails in startServer.
     */
    static final String PORT = System.getProperty("http.proxyPort");

    @BeforeClass
    public static void startServer() {
        ShopServer.start(Integer.parseInt(PORT));
    }

    @After
    public void serverBack() {
        System.setProperty("http.proxyPort", PORT);
        System.setProperty("https.proxyPort", PORT);
    }

    //each test is a new run of the app, so it gets a new request queue: an answer the last test never took would hold back the same call
    @After
    public void newQueue() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Stops the current queue before the field is cleared, so requests still waiting from this
        // test cannot answer into the next one.
        VolleySingleton.getInstance().getRequestQueue().stop();
        instance.set(null, null);
    }

    static void serverDown() {
        // Points both proxies away from ShopServer's port, so every request fails until serverBack
        // runs.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
    }

    //plain http reaches no server, so what still works goes over https
    static void plainHttpDown() {
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Each round first runs what is queued on the main looper, such as Volley answers delivered
     * there, then checks the condition. That is 500 rounds with a 20 ms sleep, about ten seconds,
     * before the test fails.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Extras come as name/value pairs with int values: ("shopId", "1") gives the int extra
     * shopId=1. An odd count throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
     * NumberFormatException.
     */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], Integer.parseInt(extras[i + 1]));
        }
        return start(type, intent);
    }

    //the launcher, as a user starts the app: it fetches the shops and stores them
    static ShopListActivity launch() throws Exception {
        final ShopListActivity activity = start(ShopListActivity.class);
        waitFor(() -> list(activity, R.id.lvItems).getCount() > 0);
        return activity;
    }

    static ListView list(Activity activity, int id) {
        ListView listView = (ListView) activity.findViewById(id);
        // Without measure and layout a ListView creates no child views. The 1000×5000 box decides
        // how many rows getChildAt can reach.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 5000);
        return listView;
    }

    static void tap(ListView listView, int position) {
        // The row view is built fresh, and the position is also passed as the item id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    static DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    static void offline() {
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Joins the texts with "|", but only after a non-empty result. ids giving "" and "a" return
     * "a", not "|a".
     */
    static String text(View root, int... ids) {
        String s = "";
        for (int id : ids) {
            s += (s.isEmpty() ? "" : "|") + ((TextView) root.findViewById(id)).getText();
        }
        return s;
    }

    static String text(Activity activity, int... ids) {
        return text(activity.getWindow().getDecorView(), ids);
    }

    /**
     * values decides how many fields are filled, so extra ids are left untouched and extra values
     * throw.
     */
    static void fill(Activity activity, int[] ids, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    static Intent next(Activity activity) {
        // Removes and returns the next intent the activity started, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String toast() {
        // Text of the latest toast shown, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}

/*
 * Application subclass that stores itself in a static field in onCreate, so getAppContext works
 * from any class. Calling getAppContext before onCreate fails with NullPointerException.
 */
package com.milador.singletons;

import android.app.Application;
import android.content.Context;

public class StoriCart extends Application {

    private static StoriCart instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    //currency code to the symbol shown beside prices
    public static String convertCurrency(String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        // The comparison ignores case, so "inr" gives the rupee sign; any other code, such as
        // "USD", comes back unchanged.
        return currencyCode.equalsIgnoreCase("INR") ? "\u20B9" : currencyCode;
    }
}

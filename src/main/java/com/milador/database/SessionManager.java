/*
 * Keeps the signed-in user's session in one private SharedPreferences file: login details, a
 * single saved address, the chosen country and an offline shop id. Each setter writes with
 * commit(), so the value is on disk when the call returns. Each getter falls back to a default
 * ("", 0, false, or 1 for the address id) when nothing was stored. getUserDetails rebuilds a User
 * from keys written by createLoginSession and addAddress, so those writers and that reader must
 * agree on the keys.
 */
package com.milador.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.milador.pojo.Address;
import com.milador.pojo.Shop;
import com.milador.pojo.User;

public class SessionManager {

    private static final String PREF_NAME = "StoriCartSession";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SELECTED_COUNTRY = "selected_country";
    private static final String KEY_ADDRESS_ID = "address_id";
    private static final String[] KEY_ADDRESS = {"address_line_1", "address_line_2", "street", "city", "state", "country", "zip"};
    private static final String KEY_OFFLINE_SHOP_ID = "offline_shop_id";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(int userId, String firstName, String mobileNumber, String password) {
        // The flag and all four values go into one edit and are saved by a single commit.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, true)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_FIRST_NAME, firstName)
                .putString(KEY_MOBILE_NUMBER, mobileNumber)
                .putString(KEY_PASSWORD, password)
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public User getUserDetails() {
        String[] lines = new String[KEY_ADDRESS.length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = pref.getString(KEY_ADDRESS[i], "");
        }
        // With no saved address the id defaults to 1 and every part to "", so the User always gets
        // a non-null Address whose string id is "1".
        Address address = new Address(pref.getInt(KEY_ADDRESS_ID, 1), lines[0], lines[1], lines[2], lines[3], lines[4], lines[5], lines[6]);
        return new User(getUserId(), getPassword(), getMobileNumber(), address);
    }

    public void addAddress(Address address) {
        String[] lines = {address.getAddressLine1(), address.getAddressLine2(), address.getStreet(), address.getCity(),
                address.getState(), address.getCountry(), address.getZip()};
        // Stores the int id; an Address built with a string id keeps intAddressId at 0, so 0 is
        // saved for it.
        SharedPreferences.Editor editor = pref.edit().putInt(KEY_ADDRESS_ID, address.getIntAddressId());
        for (int i = 0; i < lines.length; i++) {
            editor.putString(KEY_ADDRESS[i], lines[i]);
        }
        editor.commit();
    }

    public String getFirstName() {
        return pref.getString(KEY_FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        pref.edit().putString(KEY_FIRST_NAME, firstName).commit();
    }

    public String getSelectedCountry() {
        return pref.getString(KEY_SELECTED_COUNTRY, "");
    }

    public void setSelectedCountry(String country) {
        pref.edit().putString(KEY_SELECTED_COUNTRY, country).commit();
    }

    public int getUserId() {
        return pref.getInt(KEY_USER_ID, 0);
    }

    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE_NUMBER, "");
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    //remembers which shop's catalogue is stored for offline use
    public void setOfflineData(Shop shop) {
        // Only the shop's id is kept, and shop must be non-null.
        pref.edit().putInt(KEY_OFFLINE_SHOP_ID, shop.getShopId()).commit();
    }
}

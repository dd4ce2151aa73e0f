/*
 * Keeps the shopping app's local data in an SQLite database through one SQLiteOpenHelper subclass:
 * cart rows, favourite products, cached shop details, delivery addresses, and an offline copy of
 * categories and products. The tables are built once in onCreate from CREATE statements held in
 * string constants. Most public methods open their own database handle, do their work, and close
 * it before returning, so callers hold no connection between calls. Cart and favourite rows carry
 * a shop id that getCartShops and getFavouriteShops look up in the shops table, so each such shop
 * must first be cached through addToShops. Offline categories and products are always replaced
 * together as one set inside a single transaction.
 */
package com.milador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.milador.pojo.Address;
import com.milador.pojo.CartItem2;
import com.milador.pojo.CartItem3;
import com.milador.pojo.Category;
import com.milador.pojo.FavouriteItem;
import com.milador.pojo.OfflineProduct;
import com.milador.pojo.Product;
import com.milador.pojo.ProductCategory;
import com.milador.pojo.ProductPrice;
import com.milador.pojo.Shop;
import com.milador.pojo.UnitOfMeasurement;
import com.milador.storicart.R;

import java.util.ArrayList;

/**
 * One helper owns the schema and every query against it. Cursor reads use column positions, so the
 * column order in each CREATE string is part of the contract that the reading methods rely on.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file to decide
     * whether onCreate or onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME ="milador_cart";
    private Context context;

    private static final String TABLE_CART = "cart";
    private static final String TABLE_FAVOURITES = "favourites";
    private static final String TABLE_SHOPS = "shops";
    private static final String TABLE_ADDRESS = "address";
    private static final String TABLE_OFFLINE_CATEGORIES = "offline_product_categories";
    private static final String TABLE_OFFLINE_PRODUCTS = "offline_products";
    private static final String TABLE_HISTORY = "history";

    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_SHOP_ID = "shop_id";
    private static final String KEY_PRODUCT_SHORT_NAME = "product_short_name";
    private static final String KEY_PRODUCT_LONG_NAME = "product_long_name";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_UOM = "uom";
    private static final String KEY_ACTUAL_PRICE = "actual_price";
    private static final String KEY_PRODUCT_PRICE = "product_price";
    private static final String KEY_OFFER_PRICE = "offer_price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_PRODUCT_IMAGE_URL_SMALL = "product_image_url_small";
    private static final String KEY_PRODUCT_IMAGE_URL_LARGE = "product_image_url_large";
    private static final String KEY_PRODUCT_DESCRIPTION = "product_image_url";
    private static final String KEY_SHOP_NAME = "shop_name";
    private static final String KEY_SHOP_PHONE = "shop_phone";
    private static final String KEY_SHOP_LATITUDE = "latitude";
    private static final String KEY_SHOP_LONGITUDE = "longitude";
    private static final String KEY_SHOP_MIN_ORDER = "min_order";
    private static final String KEY_SHOP_MIN_DELIVERY_TIME = "min_delivery_time";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_SHOP_IMAGE_URL_SMALL = "image_url_small";
    private static final String KEY_SHOP_IMAGE_URL_LARGE = "image_url_large";
    private static final String KEY_SHOP_OPENING_TIME = "opening_time";
    private static final String KEY_SHOP_CLOSING_TIME = "closing_time";
    private static final String KEY_CART_ID = "cart_id";
    private static final String KEY_HISTORY_ID = "history_id";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ORDER_DATE = "order_date";
    private static final String KEY_DELIVERY_TIME = "delivery_time";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ADDRESS_ID = "address_id";
    private static final String KEY_ITEM_STATUS = "order_status";
    private static final String KEY_ORDER_ITEM_ID = "order_item_id";
    private static final String KEY_ADDRESS_LINE_1 = "address_line_1";
    private static final String KEY_ADDRESS_LINE_2 = "address_line_2";
    private static final String KEY_STREET = "street";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_ZIP = "zip";

    /**
     * The cart table has one row per product id, because product_id is the primary key. Columns 0
     * to 9 run product id, shop id, short name, long name, quantity, uom, actual price, offer
     * price, currency and small image URL, and getCartItems and getCartItemsFromShop read them at
     * exactly those positions.
     */
    private static final String SQL_TABLE_CART = "CREATE TABLE " + TABLE_CART + "("
            + KEY_PRODUCT_ID + " INTEGER PRIMARY KEY," + KEY_SHOP_ID + " INTEGER,"
            + KEY_PRODUCT_SHORT_NAME + " TEXT," + KEY_PRODUCT_LONG_NAME + " TEXT,"
            + KEY_QUANTITY + " INTEGER," + KEY_UOM + " TEXT,"
            + KEY_ACTUAL_PRICE + " DOUBLE," + KEY_OFFER_PRICE + " DOUBLE,"
            + KEY_CURRENCY + " TEXT,"
            + KEY_PRODUCT_IMAGE_URL_SMALL + " TEXT)";

    /**
     * Shop rows are keyed by shop id. Positions 0 to 8 match the argument order of the Shop
     * constructor used in getCartShops, getFavouriteShops and getShop.
     */
    private static final String SQL_TABLE_SHOPS = "CREATE TABLE " + TABLE_SHOPS + "("
            + KEY_SHOP_ID + " INTEGER PRIMARY KEY," + KEY_SHOP_NAME + " TEXT,"
            + KEY_SHOP_PHONE + " TEXT," + KEY_SHOP_LATITUDE + " DOUBLE,"
            + KEY_SHOP_LONGITUDE + " DOUBLE," + KEY_SHOP_MIN_ORDER + " DOUBLE,"
            + KEY_SHOP_MIN_DELIVERY_TIME + " INTEGER,"
            + KEY_SHOP_IMAGE_URL_SMALL + " TEXT,"
            + KEY_SHOP_IMAGE_URL_LARGE + " TEXT)";

    /**
     * The favourites table has the same layout as the cart table without the quantity column, so
     * each column after the long name sits one position earlier. getFavouriteItems passes
     * positions 0 to 8 to the FavouriteItem constructor in this order.
     */
    private static final String SQL_TABLE_FAVOURITES = "CREATE TABLE " + TABLE_FAVOURITES + "("
            + KEY_PRODUCT_ID + " INTEGER PRIMARY KEY," + KEY_SHOP_ID + " INTEGER,"
            + KEY_PRODUCT_SHORT_NAME + " TEXT," + KEY_PRODUCT_LONG_NAME + " TEXT,"
            + KEY_UOM + " TEXT," + KEY_ACTUAL_PRICE + " DOUBLE,"
            + KEY_OFFER_PRICE + " DOUBLE," + KEY_CURRENCY + " TEXT,"
            + KEY_PRODUCT_IMAGE_URL_SMALL + " TEXT)";

    /**
     * Address rows are keyed by address_id, and addUpdateAddress uses that key to choose between
     * insert and update.
     */
    private static final String SQL_TABLE_ADDRESS = "CREATE TABLE " + TABLE_ADDRESS + "("
            + KEY_ADDRESS_ID + " INTEGER PRIMARY KEY," + KEY_ADDRESS_LINE_1 + " TEXT,"
            + KEY_ADDRESS_LINE_2 + " TEXT," + KEY_STREET + " TEXT,"
            + KEY_CITY + " TEXT," + KEY_STATE + " TEXT,"
            + KEY_COUNTRY + " TEXT," + KEY_ZIP + " TEXT)";

    /**
     * Holds only an id and a name, and is wiped and refilled by addOfflineShop.
     */
    private static final String SQL_TABLE_OFFLINE_CATEGORIES = "CREATE TABLE " + TABLE_OFFLINE_CATEGORIES + "("
            + KEY_CATEGORY_ID + " INTEGER PRIMARY KEY,"
            + KEY_CATEGORY_NAME + " TEXT)";

    /**
     * The description text goes into the column named by KEY_PRODUCT_DESCRIPTION. The offline read
     * methods list their columns explicitly, so the cursor positions they use follow that
     * projection, not the column order here.
     */
    private static final String SQL_TABLE_OFFLINE_PRODUCTS = "CREATE TABLE " + TABLE_OFFLINE_PRODUCTS + "("
            + KEY_PRODUCT_ID + " INTEGER PRIMARY KEY,"
            + KEY_CATEGORY_ID + " INTEGER,"
            + KEY_SHOP_ID + " INTEGER,"
            + KEY_PRODUCT_SHORT_NAME + " TEXT,"
            + KEY_PRODUCT_LONG_NAME + " TEXT,"
            + KEY_PRODUCT_IMAGE_URL_SMALL + " TEXT,"
            + KEY_PRODUCT_IMAGE_URL_LARGE + " TEXT,"
            + KEY_PRODUCT_DESCRIPTION + " TEXT,"
            + KEY_PRODUCT_PRICE + " DOUBLE)";

    /**
     * Each row is one order item. The id is generated by AUTOINCREMENT, and every other column is
     * NOT NULL, so an insert has to supply all of them.
     */
    private static final String SQL_TABLE_HISTORY = "CREATE TABLE " + TABLE_HISTORY + "("
            + KEY_HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + KEY_ORDER_ID + " INTEGER NOT NULL,"
            + KEY_SHOP_ID + " INTEGER NOT NULL,"
            + KEY_ORDER_DATE + " TEXT NOT NULL,"
            + KEY_DELIVERY_TIME + " TEXT NOT NULL,"
            + KEY_PRODUCT_ID + " INTEGER NOT NULL,"
            + KEY_STATUS + " TEXT NOT NULL,"
            + KEY_ADDRESS_ID + " INTEGER NOT NULL,"
            + KEY_PRODUCT_SHORT_NAME + " TEXT NOT NULL,"
            + KEY_PRODUCT_LONG_NAME + " TEXT NOT NULL,"
            + KEY_PRODUCT_PRICE + " DOUBLE NOT NULL,"
            + KEY_ITEM_STATUS + " TEXT NOT NULL,"
            + KEY_ORDER_ITEM_ID + " INTEGER NOT NULL,"
            + KEY_QUANTITY + " INTEGER NOT NULL)";

    /**
     * Passes a null CursorFactory, so the platform's default cursors are used. The database file
     * itself is only opened or created on the first getWritableDatabase or getReadableDatabase
     * call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet. It creates the six tables that the
     * public methods read and write.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_TABLE_CART);
        Log.d("StoriCart", SQL_TABLE_CART);

        sqLiteDatabase.execSQL(SQL_TABLE_SHOPS);
        sqLiteDatabase.execSQL(SQL_TABLE_FAVOURITES);
        sqLiteDatabase.execSQL(SQL_TABLE_ADDRESS);
        sqLiteDatabase.execSQL(SQL_TABLE_OFFLINE_CATEGORIES);
        sqLiteDatabase.execSQL(SQL_TABLE_OFFLINE_PRODUCTS);
    }

    /**
     * The body is empty, so when DATABASE_VERSION rises above the stored version, the existing
     * tables and rows are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a full cart row. Because product_id is the primary key, adding a product that is
     * already in the cart makes insert return -1 and this method return false; use updateCart to
     * change an existing row.
     */
    public boolean addToCart (CartItem3 cartItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.e("product id", ""+cartItem.getProductId());
        values.put(KEY_PRODUCT_ID, cartItem.getProductId());
        values.put(KEY_SHOP_ID, cartItem.getShopId());
        values.put(KEY_PRODUCT_SHORT_NAME, cartItem.getProductShortName());
        values.put(KEY_PRODUCT_LONG_NAME, cartItem.getProductLongName());
        values.put(KEY_QUANTITY, cartItem.getQuantity());
        values.put(KEY_UOM, cartItem.getUom());
        values.put(KEY_ACTUAL_PRICE, cartItem.getActualPrice());
        values.put(KEY_OFFER_PRICE, cartItem.getOfferPrice());
        values.put(KEY_CURRENCY, cartItem.getCurrency());
        values.put(KEY_PRODUCT_IMAGE_URL_SMALL, cartItem.getImage());
        // The insert call returns the new rowid, or -1 when the row could not be written, for
        // example on a primary-key conflict.
        long result = database.insert(TABLE_CART, null, values);
        database.close();
        return result != -1;
    }
    /**
     * Writes only five columns: id, shop, short name, price as a double, and quantity. The long
     * name, uom, offer price, currency and image are left NULL. A duplicate product id fails in
     * the same way as in addToCart.
     */
    public boolean addToCart2 (CartItem2 cartItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        Product product = cartItem.getProduct();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, product.getProductId());
        values.put(KEY_SHOP_ID, product.getShopId());
        values.put(KEY_PRODUCT_SHORT_NAME, product.getProductShortName());
        values.put(KEY_ACTUAL_PRICE, product.getProductPrice().toDouble());
        values.put(KEY_QUANTITY, cartItem.getQuantity());
        long result = database.insert(TABLE_CART, null, values);
        database.close();
        return result != -1;
    }
    
    /**
     * Removes every cart row for the given shop. A shop with no rows simply deletes nothing.
     */
    public void clearCart (int shopId) {
        SQLiteDatabase database = this.getWritableDatabase();
        String strSQL = "DELETE FROM " + TABLE_CART + " WHERE " + KEY_SHOP_ID + "=" + shopId;
        database.execSQL(strSQL);
        database.close();
    }

    /**
     * Matches only on product id. Since that is the cart's primary key, at most one row is
     * removed, whatever shop it belongs to.
     */
    public void deleteFromCart (CartItem3 cartItem) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_CART, KEY_PRODUCT_ID + " = ?"
                , new String[] { String.valueOf(cartItem.getProductId()) });
        database.close();
    }
    
    /**
     * Returns the number of cart rows, not a flag. For example, two products from shop 7 and one
     * from shop 9 give 2 for shopId 7, 0 for shopId 5, and 3 for shopId 0.
     */
    public int isCartCreated (int shopId) {
        SQLiteDatabase database = this.getWritableDatabase();
        String strQuery;
        // A shopId of 0 counts across all shops instead of filtering by one.
        if (shopId == 0) {
            strQuery = "SELECT count(*) FROM " + TABLE_CART;
        }else {
            strQuery = "SELECT count(*) FROM " + TABLE_CART + " WHERE " + KEY_SHOP_ID + "=" + shopId;
        }
        // A COUNT query always yields exactly one row, so moving to the first row and reading
        // column 0 is enough.
        Cursor mcursor = database.rawQuery(strQuery, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        database.close();
        return icount;
    }
    
    /**
     * Changes only the quantity and both prices of the row whose product id matches. The numbers
     * are written straight into the SQL text, so a price of 40.0 appears as 40.0 in the statement.
     * If no row matches, nothing changes.
     */
    public void updateCart (CartItem3 cartItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        String strSQL = "UPDATE " + TABLE_CART + " SET "
                + KEY_QUANTITY + " = " + cartItem.getQuantity()
                + ", " + KEY_ACTUAL_PRICE + " = " + cartItem.getActualPrice()
                + ", " + KEY_OFFER_PRICE + " = " + cartItem.getOfferPrice()
                + " WHERE " + KEY_PRODUCT_ID + " = " + cartItem.getProductId();
        Log.d ("SQL Query", strSQL);
        database.execSQL(strSQL);
        database.close();
    }
    
    /**
     * Returns each shop id that appears in the cart once. The distinct flag and the grouping both
     * collapse repeats, so three products from shop 7 add 7 only once. An empty cart gives an
     * empty list.
     */
    public ArrayList<Integer> getCartShopIds () {
        ArrayList<Integer> shopIds = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // The distinct flag and the GROUP BY on shop_id together make each shop id come back once.
        Cursor cursor = database.query(true, TABLE_CART, new String[]{KEY_SHOP_ID},
                null, null, KEY_SHOP_ID, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            shopIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return shopIds;
    }
    
    /**
     * Turns the cart's shop ids into full Shop objects, one database lookup per id. getCartShopIds
     * closes its own handle, so a new one is opened here for the loop.
     */
    public ArrayList<Shop> getCartShops () {
        ArrayList<Shop> shops = new ArrayList<>();
        ArrayList<Integer> shopIds = getCartShopIds();
        SQLiteDatabase database = this.getReadableDatabase();
        for (int i = 0; i < shopIds.size(); i++) {
            String strSQL = "SELECT * FROM " + TABLE_SHOPS + " WHERE " + KEY_SHOP_ID + "=" + shopIds.get(i);
            Cursor cursor = database.rawQuery(strSQL, null);
            // The cursor is read without checking whether moveToFirst succeeded. Each shop id in
            // the cart must therefore already have a row in the shops table.
            cursor.moveToFirst();
            shops.add(new Shop(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5),
                    cursor.getInt(6), cursor.getString(7), cursor.getString(8)));
            cursor.close();
        }
        database.close();
        return shops;
    }
    
    /**
     * Works like getCartShopIds, but on the favourites table: one entry per shop that has at least
     * one favourite.
     */
    public ArrayList<Integer> getFavouriteShopIds () {
        ArrayList<Integer> shopIds = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(true, TABLE_FAVOURITES, new String[]{KEY_SHOP_ID},
                null, null, KEY_SHOP_ID, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            shopIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return shopIds;
    }
    
    /**
     * Works like getCartShops for favourites. Each favourite shop id must likewise have a cached
     * row in the shops table before this runs.
     */
    public ArrayList<Shop> getFavouriteShops () {
        ArrayList<Shop> shops = new ArrayList<>();
        ArrayList<Integer> shopIds = getFavouriteShopIds();
        SQLiteDatabase database = this.getReadableDatabase();
        for (int i = 0; i < shopIds.size(); i++) {
            String strSQL = "SELECT * FROM " + TABLE_SHOPS + " WHERE " + KEY_SHOP_ID + "=" + shopIds.get(i);
            Cursor cursor = database.rawQuery(strSQL, null);
            cursor.moveToFirst();
            shops.add(new Shop(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5),
                    cursor.getInt(6), cursor.getString(7), cursor.getString(8)));
            cursor.close();
        }
        database.close();
        return shops;
    }
    
    /**
     * Loads every cart row for one shop, in table column order. A shop with no rows gives an empty
     * list, because isAfterLast is already true after moveToFirst on an empty cursor.
     */
    public ArrayList<CartItem3> getCartItemsFromShop (int shopId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Log.d("shopId", "" + shopId);
        ArrayList<CartItem3> result = new ArrayList<>();
        String strSQL = "SELECT * FROM " + TABLE_CART + " WHERE " + KEY_SHOP_ID + "=" + shopId;
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        while (!cursor.isAfterLast()) {
            CartItem3 temp = new CartItem3();
            temp.setProductId(cursor.getInt(0));
            temp.setShopId(cursor.getInt(1));
            temp.setProductShortName(cursor.getString(2));
            temp.setProductLongName(cursor.getString(3));
            temp.setQuantity(cursor.getInt(4));
            temp.setUom(cursor.getString(5));
            temp.setActualPrice(cursor.getDouble(6));
            temp.setOfferPrice(cursor.getDouble(7));
            temp.setCurrency(cursor.getString(8));
            temp.setImage(cursor.getString(9));
            result.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }
    /**
     * Returns only the product ids in one shop's cart, which is lighter than building full
     * CartItem3 objects when only membership matters.
     */
    public ArrayList<Integer> getCartProductIdsFromShop (int shopId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Log.d("shopId", "" + shopId);
        ArrayList<Integer> result = new ArrayList<>();
        String strSQL = "SELECT " + KEY_PRODUCT_ID + " FROM " + TABLE_CART + " WHERE " + KEY_SHOP_ID + "=" + shopId;
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            result.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }
    
    /**
     * Loads the cart rows of all shops, using the same column positions as getCartItemsFromShop.
     */
    public ArrayList<CartItem3> getCartItems () {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<CartItem3> result = new ArrayList<>();
        String strSQL = "SELECT * FROM " + TABLE_CART;
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CartItem3 temp = new CartItem3();
            // the cart table is keyed by product id
            temp.setId(cursor.getInt(0));
            temp.setProductId(cursor.getInt(0));
            temp.setShopId(cursor.getInt(1));
            temp.setProductShortName(cursor.getString(2));
            temp.setProductLongName(cursor.getString(3));
            temp.setQuantity(cursor.getInt(4));
            temp.setUom(cursor.getString(5));
            temp.setActualPrice(cursor.getDouble(6));
            temp.setOfferPrice(cursor.getDouble(7));
            temp.setCurrency(cursor.getString(8));
            temp.setImage(cursor.getString(9));
            result.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }
    
    /**
     * Adds quantity times unit price over one shop's cart. The unit price is the offer price when
     * hasOffer is true, and the actual price otherwise. For example, 3 units with a 40.0 offer
     * give 120.0, and 2 units at an actual 25.5 with no offer give 51.0, for a total of 171.0. An
     * empty cart returns 0.
     */
    public double getCartTotal (int shopId) {
        double result = 0;
        ArrayList<CartItem3> list = getCartItemsFromShop(shopId);
        for (CartItem3 cartItem : list) {
            int quan = cartItem.getQuantity();
            double price = cartItem.getActualPrice();
            // Which price counts is decided only by the item's hasOffer, never by comparing the
            // two values.
            if (cartItem.hasOffer()) {
                price = cartItem.getOfferPrice();
            }else {
                price = cartItem.getActualPrice();
            }
            double total = quan * price;
            result = result + total;
        }
        return result;
    }
    /**
     * Inserts the shop, or updates it if the insert fails. In practice this stores the latest copy
     * of a shop that is already cached. It returns true when the insert succeeds, or when the
     * fallback update changes at least one row.
     */
    public boolean addToShops (Shop shop) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put (KEY_SHOP_ID, shop.getShopId());
        values.put (KEY_SHOP_NAME, shop.getShopName());
        values.put (KEY_SHOP_PHONE, shop.getOrderSendToPhone());
        values.put (KEY_SHOP_LATITUDE, shop.getLatitude());
        values.put (KEY_SHOP_LONGITUDE, shop.getLongitude());
        values.put (KEY_SHOP_MIN_ORDER, shop.getMinOrderAmount());
        values.put (KEY_SHOP_MIN_DELIVERY_TIME, shop.getMinTimeToDeliver());
        values.put (KEY_SHOP_IMAGE_URL_SMALL, shop.getImageUrlSmall());
        values.put (KEY_SHOP_IMAGE_URL_LARGE, shop.getImageUrlLarge());

        boolean success;
        // A primary-key conflict on shop_id makes insert return -1, and that is the cue to update
        // the existing row with the same values.
        if (database.insert(TABLE_SHOPS, null, values) == -1) {
            Log.d("database", "shop updating");
            success = database.update(TABLE_SHOPS, values, KEY_SHOP_ID + "=" + shop.getShopId(), null) > 0;
            database.close();
        }else {
            success = true;
            database.close();
        }
        return success;
    }

    /**
     * The list form of the single-shop upsert, run on one open handle for the whole list. Update
     * results are not checked and nothing is returned, so each shop is tried whether or not an
     * earlier one failed.
     */
    public void addToShops (ArrayList<Shop> shops) {
        SQLiteDatabase database = this.getWritableDatabase();
        for (Shop shop : shops) {
            ContentValues values = new ContentValues();
            values.put (KEY_SHOP_ID, shop.getShopId());
            values.put (KEY_SHOP_NAME, shop.getShopName());
            values.put (KEY_SHOP_PHONE, shop.getOrderSendToPhone());
            values.put (KEY_SHOP_LATITUDE, shop.getLatitude());
            values.put (KEY_SHOP_LONGITUDE, shop.getLongitude());
            values.put (KEY_SHOP_MIN_ORDER, shop.getMinOrderAmount());
            values.put (KEY_SHOP_MIN_DELIVERY_TIME, shop.getMinTimeToDeliver());
            values.put (KEY_SHOP_IMAGE_URL_SMALL, shop.getImageUrlSmall());
            values.put (KEY_SHOP_IMAGE_URL_LARGE, shop.getImageUrlLarge());
            // Same insert-then-update fallback as the single-shop version, keyed on shop_id.
            if (database.insert(TABLE_SHOPS, null, values) == -1) {
                Log.d("database", "shop updating " + shop.getShopId());
                database.update(TABLE_SHOPS, values, KEY_SHOP_ID + "=" + shop.getShopId(), null);
            }
            Log.d("StoriCart", "Added shop : " + shop.getShopId() + ") " + shop.getShopName());
        }
        database.close();
    }

    /**
     * Looks a shop up by primary key, with the id passed as a bound argument. It returns null when
     * no row matches, so callers must handle a missing shop.
     */
    public Shop getShop (int shopId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Log.d("shopId", "" + shopId);
        Shop shop = null;
        Cursor cursor = database.query(TABLE_SHOPS, new String[] {
                KEY_SHOP_ID,
                KEY_SHOP_NAME,
                KEY_SHOP_PHONE,
                KEY_SHOP_LATITUDE,
                KEY_SHOP_LONGITUDE,
                KEY_SHOP_MIN_ORDER,
                KEY_SHOP_MIN_DELIVERY_TIME,
                KEY_SHOP_IMAGE_URL_SMALL,
                KEY_SHOP_IMAGE_URL_LARGE }, KEY_SHOP_ID + "=?",
                new String[] { String.valueOf(shopId) }, null, null, null, null);
        // moveToFirst returns false on an empty result, which leaves shop as null.
        if (cursor.moveToFirst()) {
            shop = new Shop(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5),
                    cursor.getInt(6), cursor.getString(7), cursor.getString(8));
            Log.d("Image url large", "" + cursor.getString(8));
        }
        cursor.close();
        database.close();

        return shop;
    }

    /**
     * Deletes the cached shop row only. Cart and favourite rows that point at this shop id are
     * left in place.
     */
    public void deleteFromShop (int shopId) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_SHOPS, KEY_SHOP_ID + " = ?"
                , new String[]{String.valueOf(shopId)});
        database.close();
    }

    /**
     * Inserts one favourite keyed by product id. A product that is already a favourite makes
     * insert return -1, so this returns false and keeps the first stored row.
     */
    public boolean addToFavourites (FavouriteItem favouriteItem) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, favouriteItem.getProductId());
        values.put(KEY_SHOP_ID, favouriteItem.getShopId());
        values.put(KEY_PRODUCT_SHORT_NAME, favouriteItem.getProductShortName());
        values.put(KEY_PRODUCT_LONG_NAME, favouriteItem.getProductLongName());
        values.put(KEY_UOM, favouriteItem.getUom());
        values.put(KEY_ACTUAL_PRICE, favouriteItem.getActualPrice());
        values.put(KEY_OFFER_PRICE, favouriteItem.getOfferPrice());
        values.put(KEY_PRODUCT_IMAGE_URL_SMALL, favouriteItem.getImage());
        long result = database.insert(TABLE_FAVOURITES, null, values);
        database.close();
        return result != -1;
    }

    /**
     * Loads one shop's favourites. The nine positions passed to the FavouriteItem constructor
     * follow the favourites table order: id, shop, short name, long name, uom, actual price, offer
     * price, currency, image.
     */
    public ArrayList<FavouriteItem> getFavouriteItems (int shopId) {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<FavouriteItem> result = new ArrayList<>();
        String strSQL = "SELECT * FROM " + TABLE_FAVOURITES + " WHERE " + KEY_SHOP_ID + "=" + shopId;
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            FavouriteItem temp = new FavouriteItem(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getDouble(5),
                    cursor.getDouble(6),
                    cursor.getString(7),
                    cursor.getString(8));
            result.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Removes the favourite by product id alone. As product_id is the primary key, at most one row
     * goes.
     */
    public void deleteFromFavourites (FavouriteItem favouriteItem) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_FAVOURITES, KEY_PRODUCT_ID + " = ?"
                , new String[]{String.valueOf(favouriteItem.getProductId())});
        database.close();
    }

    /**
     * Counts favourites across all shops. COUNT(*) always returns one row, so 0 comes back when
     * the table is empty.
     */
    public int getFavouritesCount () {
        SQLiteDatabase database = this.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_FAVOURITES;
        Cursor cursor = database.rawQuery(countQuery, null);
        int count;
        if (cursor != null) {
            cursor.moveToFirst();
        }
        count = cursor.getInt(0);
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Same count, limited to one shop id. A shop with no favourites gives 0.
     */
    public  int getFavouritesCountFromShop (int shopId) {
        SQLiteDatabase database = this.getReadableDatabase();
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_FAVOURITES + " WHERE " + KEY_SHOP_ID + " = " + shopId;
        Cursor cursor = database.rawQuery(countQuery, null);
        int count;
        if (cursor != null) {
            cursor.moveToFirst();
        }
        count = cursor.getInt(0);
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Replaces the whole offline catalogue: both tables are emptied, then every category and then
     * every product is inserted. It returns true only when all rows were written. On any failed
     * insert it returns false, and the deletes are undone along with the inserts.
     */
    public boolean addOfflineShop (ArrayList<ProductCategory> categories, ArrayList<OfflineProduct> offlineProducts) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Everything up to endTransaction is one unit. The deletes and inserts only become
        // permanent when setTransactionSuccessful has been called first.
        database.beginTransaction();
        database.execSQL("DELETE FROM " + TABLE_OFFLINE_CATEGORIES);
        database.execSQL("DELETE FROM " + TABLE_OFFLINE_PRODUCTS);

        for (int i = 0; i < categories.size(); i++) {
            ProductCategory category = categories.get(i);
            ContentValues values = new ContentValues();
            values.put(KEY_CATEGORY_ID, category.getId());
            values.put(KEY_CATEGORY_NAME, category.getName());
            long result = database.insert(TABLE_OFFLINE_CATEGORIES, null, values);
            // if there is an error
            if (result == -1) {
                // Ending the transaction without marking it successful rolls it back. The tables
                // keep the catalogue they had before this call.
                database.endTransaction();
                database.close();
                return false;
            }
        }

        for (int i = 0; i < offlineProducts.size(); i++) {
            OfflineProduct offlineProduct = offlineProducts.get(i);
            ContentValues values = new ContentValues();
            values.put(KEY_PRODUCT_ID, offlineProduct.getProductId());
            values.put(KEY_CATEGORY_ID, offlineProduct.getCategoryId());
            values.put(KEY_SHOP_ID, offlineProduct.getShopId());
            values.put(KEY_PRODUCT_SHORT_NAME, offlineProduct.getProductShortName());
            values.put(KEY_PRODUCT_LONG_NAME, offlineProduct.getProductLongName());
            values.put(KEY_PRODUCT_DESCRIPTION, offlineProduct.getProductDescription());
            values.put(KEY_PRODUCT_PRICE, offlineProduct.getProductPrice().toDouble());
            values.put(KEY_PRODUCT_IMAGE_URL_SMALL, offlineProduct.getProductIconUrl());
            values.put(KEY_PRODUCT_IMAGE_URL_LARGE, offlineProduct.getProductImageUrl());
            long result = database.insert(TABLE_OFFLINE_PRODUCTS, null, values);
            // if there is an error
            if (result == -1) {
                database.endTransaction();
                database.close();
                return false;
            }
        }
        // Reached only when every insert in both loops returned a row id, so this commits the
        // emptied-and-refilled tables together.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * A single-row insert into the offline categories, outside any transaction. It returns false
     * on a duplicate category id.
     */
    private boolean addOfflineCategory (Category category) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_ID, category.categoryId);
        values.put(KEY_CATEGORY_NAME, category.title);
        long result = database.insert(TABLE_OFFLINE_CATEGORIES, null, values);
        database.close();
        return result != -1;
    }

    /**
     * A single-row insert into the offline products with its own open and close. It returns false
     * when the product id already exists.
     */
    private boolean addOfflineProduct (OfflineProduct offlineProduct) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, offlineProduct.getProductId());
        values.put(KEY_CATEGORY_ID, offlineProduct.getCategoryId());
        Log.e("cat id", ""+offlineProduct.getCategoryId());
        values.put(KEY_SHOP_ID, offlineProduct.getShopId());
        values.put(KEY_PRODUCT_SHORT_NAME, offlineProduct.getProductShortName());
        values.put(KEY_PRODUCT_LONG_NAME, offlineProduct.getProductLongName());
        values.put(KEY_PRODUCT_DESCRIPTION, offlineProduct.getProductDescription());
        values.put(KEY_PRODUCT_PRICE, offlineProduct.getProductPrice().toDouble());
        values.put(KEY_PRODUCT_IMAGE_URL_SMALL, offlineProduct.getProductIconUrl());
        values.put(KEY_PRODUCT_IMAGE_URL_LARGE, offlineProduct.getProductImageUrl());
        long result = database.insert(TABLE_OFFLINE_PRODUCTS, null, values);
        database.close();
        return result != -1;
    }

    /**
     * Reads every offline category, keeping the stored id and name. All of them get the same
     * drawable resource as their image.
     */
    public ArrayList<Category> getOfflineCategories () {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<Category> results = new ArrayList<>();
        String strSQL = "SELECT * FROM " + TABLE_OFFLINE_CATEGORIES;
        Cursor cursor = database.rawQuery(strSQL, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Column 0 is the id and column 1 the name, matching the two-column categories table.
            Category temp = new Category(cursor.getInt(0),
                    R.drawable.stop_shop_logo,
                    cursor.getString(1));
            Log.e("cat id", ""+temp.categoryId);
            results.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return results;
    }

    /**
     * Loads the offline products of one category through a bound category id. Cursor positions
     * follow the projection array below, so position 5 is the small image and position 8 the
     * price.
     */
    public ArrayList<OfflineProduct> getOfflineProducts (int categoryId) {
        SQLiteDatabase database = this.getReadableDatabase();
        ArrayList<OfflineProduct> results = new ArrayList<>();
        Cursor cursor = database.query(TABLE_OFFLINE_PRODUCTS, new String[] {
                KEY_PRODUCT_ID,
                KEY_CATEGORY_ID,
                KEY_SHOP_ID,
                KEY_PRODUCT_SHORT_NAME,
                KEY_PRODUCT_LONG_NAME,
                KEY_PRODUCT_IMAGE_URL_SMALL,
                KEY_PRODUCT_IMAGE_URL_LARGE,
                KEY_PRODUCT_DESCRIPTION,
                KEY_PRODUCT_PRICE},
                KEY_CATEGORY_ID + "=?", new String[] { String.valueOf(categoryId) }, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The unit of measurement and currency are not stored, so every product read back gets
            // the same fixed UnitOfMeasurement and a ProductPrice in INR, built from the stored
            // double.
            OfflineProduct temp = new OfflineProduct(cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    new UnitOfMeasurement("count", false, "value"),
                    new ProductPrice(cursor.getDouble(8), "INR"));
            results.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return results;
    }

    /**
     * Looks one offline product up by primary key, using the same projection and fixed unit and
     * currency as getOfflineProducts. It returns null when no row has that id.
     */
    public OfflineProduct getOfflineProduct (int productId) {
        SQLiteDatabase database = this.getReadableDatabase();
        OfflineProduct offlineProduct = null;

        Cursor cursor = database.query(TABLE_OFFLINE_PRODUCTS, new String[] {
                KEY_PRODUCT_ID,
                KEY_CATEGORY_ID,
                KEY_SHOP_ID,
                KEY_PRODUCT_SHORT_NAME,
                KEY_PRODUCT_LONG_NAME,
                KEY_PRODUCT_IMAGE_URL_SMALL,
                KEY_PRODUCT_IMAGE_URL_LARGE,
                KEY_PRODUCT_DESCRIPTION,
                KEY_PRODUCT_PRICE},
                KEY_PRODUCT_ID + "=?", new String[] { String.valueOf(productId) }, null, null, null, null);
        // A false result from moveToFirst means no product matched, so the method returns null.
        if (cursor.moveToFirst()) {
            offlineProduct = new OfflineProduct (cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    new UnitOfMeasurement("count", false, "value"),
                    new ProductPrice(cursor.getDouble(8), "INR"));
        }
        cursor.close();
        database.close();
        return offlineProduct;
    }

    /**
     * Reads every saved address. Columns are looked up by name through getColumnIndex rather than
     * by position, so this code does not depend on the table's column order.
     */
    public ArrayList<Address> getAddresses() {
        ArrayList<Address> addresses = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ADDRESS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // The do-while runs only after moveToFirst succeeds, so an empty table gives an
                // empty list.
                Address address = new Address(cursor.getInt(cursor.getColumnIndex(KEY_ADDRESS_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_LINE_1)),
                        cursor.getString(cursor.getColumnIndex(KEY_ADDRESS_LINE_2)),
                        cursor.getString(cursor.getColumnIndex(KEY_STREET)),
                        cursor.getString(cursor.getColumnIndex(KEY_CITY)),
                        cursor.getString(cursor.getColumnIndex(KEY_STATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_COUNTRY)),
                        cursor.getString(cursor.getColumnIndex(KEY_ZIP)));
                addresses.add(address);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return addresses;
    }

    /**
     * Saves an address: a plain insert when no row has this address id, otherwise an update of
     * that row with the same values. The id is passed as a bound argument for the existence check.
     */
    public boolean addUpdateAddress (Address address) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor mCursor = database.rawQuery("SELECT * FROM " + TABLE_ADDRESS
                + " WHERE " + KEY_ADDRESS_ID + "=?", new String[] {String.valueOf(address.getIntAddressId())});
        ContentValues values = new ContentValues();
        values.put(KEY_ADDRESS_ID, address.getIntAddressId());
        values.put(KEY_ADDRESS_LINE_1, address.getAddressLine1());
        values.put(KEY_ADDRESS_LINE_2, address.getAddressLine2());
        values.put(KEY_STREET, address.getStreet());
        values.put(KEY_CITY, address.getCity());
        values.put(KEY_STATE, address.getState());
        values.put(KEY_COUNTRY, address.getCountry());
        values.put(KEY_ZIP, address.getZip());
        boolean success;
        // getCount is used here only to choose between insert and update; no rows are read from
        // this cursor.
        if (mCursor.getCount() <= 0) {
            long result = database.insert(TABLE_ADDRESS, null, values);
            database.close();
            success = result != -1;
        } else {
            // The update result is a count of rows changed, never -1, so this branch returns true
            // even when nothing changed.
            long result = database.update(TABLE_ADDRESS, values, KEY_ADDRESS_ID + "=" + address.getIntAddressId(), null);
            database.close();
            success = result != -1;
        }
        mCursor.close();
        return success;
    }
}

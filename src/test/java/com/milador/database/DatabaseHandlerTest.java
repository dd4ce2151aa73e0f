/*
 * Robolectric tests of DatabaseHandler's local tables: cart, favourites, shops, addresses and the
 * offline catalogue. Each test writes through the handler and reads back through its queries.
 * Together they check duplicate handling, per-shop filtering and computed cart totals, and each
 * expects to start from empty tables.
 */
package com.milador.database;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.milador.pojo.Address;
import com.milador.pojo.CartItem2;
import com.milador.pojo.CartItem3;
import com.milador.pojo.FavouriteItem;
import com.milador.pojo.OfflineProduct;
import com.milador.pojo.Product;
import com.milador.pojo.ProductCategory;
import com.milador.pojo.ProductPrice;
import com.milador.pojo.Shop;
import com.milador.pojo.UnitOfMeasurement;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Builds a cart item with only the fields the cart queries use; the short name is "P" plus the
     * product id.
     */
    static CartItem3 item(int productId, int shopId, int quantity, double actual, double offer) {
        CartItem3 item = new CartItem3();
        item.setProductId(productId);
        item.setShopId(shopId);
        item.setProductShortName("P" + productId);
        item.setQuantity(quantity);
        item.setActualPrice(actual);
        item.setOfferPrice(offer);
        item.setCurrency("INR");
        return item;
    }

    static Shop shop(int id, String name) {
        // Only the id and name vary; the last argument is the large image URL checked in
        // shopsAreInsertedThenUpdated.
        return new Shop(id, name, "555", 1, 2, 100, 3, "s", "l");
    }

    @Test
    public void cart() {
        // The shops are stored first because getCartShops returns Shop records for the cart's shop
        // ids, and the name "B" is read from them below.
        db.addToShops(new ArrayList<>(Arrays.asList(shop(1, "A"), shop(2, "B"))));
        assertTrue(db.addToCart(item(10, 1, 2, 50, 0)));
        assertTrue(db.addToCart(item(11, 1, 1, 100, 80)));
        assertTrue(db.addToCart(item(20, 2, 1, 30, 0)));
        // A second add of product 10 for shop 1 is refused and does not overwrite the quantity.
        // The total stays 2 × 50 + 80 = 180, where item 11 counts at its offer of 80 rather than
        // 100.
        assertFalse(db.addToCart(item(10, 1, 5, 50, 0)));
        assertEquals(180, db.getCartTotal(1), 0.001);
        CartItem3 first = item(10, 1, 4, 50, 0);
        db.updateCart(first);
        // updateCart rewrites the stored quantity: 4 × 50 + 80 = 280.
        assertEquals(280, db.getCartTotal(1), 0.001);
        // Argument 0 counts items across all shops (3), while a shop id counts only that shop's
        // items.
        assertEquals(3, db.isCartCreated(0));
        assertEquals(Arrays.asList(1, 2), db.getCartShopIds());
        assertEquals("B", db.getCartShops().get(1).getShopName());
        db.deleteFromCart(first);
        assertEquals(Arrays.asList(11), db.getCartProductIdsFromShop(1));
        db.clearCart(1);
        // clearCart empties only shop 1; shop 2 keeps its one item.
        assertEquals(0, db.isCartCreated(1));
        assertEquals(1, db.isCartCreated(2));
    }

    @Test
    public void addToCart2StoresNameAndPrice() {
        Product product = new Product(7, 1, "Milk", "Milk 1l", "i", "m", "d",
                new UnitOfMeasurement("count", false, "1"), new ProductPrice(40, 35, "INR"), true);
        assertTrue(db.addToCart2(new CartItem2(product, 3)));
        CartItem3 stored = db.getCartItemsFromShop(1).get(0);
        assertEquals("Milk", stored.getProductShortName());
        // addToCart2 stores the offer price 35 as the item's actual price, so the total is 3 × 35
        // = 105.
        assertEquals(35, stored.getActualPrice(), 0.001);
        assertEquals(105, db.getCartTotal(1), 0.001);
    }

    @Test
    public void favourites() {
        FavouriteItem milk = new FavouriteItem(7, 1, "Milk", "Milk 1l", "1", 40, 35, "INR", "m");
        assertTrue(db.addToFavourites(milk));
        // Adding the same favourite twice is refused.
        assertFalse(db.addToFavourites(milk));
        assertTrue(db.addToFavourites(new FavouriteItem(8, 2, "Toy", "Toy", "1", 9, 0, "INR", "t")));
        assertEquals(1, db.getFavouritesCountFromShop(1));
        assertEquals(2, db.getFavouritesCount());
        assertEquals("Milk", db.getFavouriteItems(1).get(0).getProductShortName());
        db.deleteFromFavourites(milk);
        assertEquals(0, db.getFavouritesCountFromShop(1));
    }

    @Test
    public void shopsAreInsertedThenUpdated() {
        assertNull(db.getShop(1));
        assertTrue(db.addToShops(shop(1, "A")));
        // A repeated shop id still returns true and replaces the row instead of adding another.
        assertTrue(db.addToShops(shop(1, "A2")));
        assertEquals("A2", db.getShop(1).getShopName());
        assertEquals("l", db.getShop(1).getImageUrlLarge());
    }

    @Test
    public void addressIsInsertedThenUpdatedInPlace() {
        assertTrue(db.addUpdateAddress(new Address(1, "1 Road", "", "Main St", "Pune", "MH", "India", "411001")));
        Address edited = new Address("NEW", "2 Road", "", "Main St", "Pune", "MH", "India", "411001");
        // Giving the edited address the stored id 1 makes addUpdateAddress update that row, so the
        // list stays at one entry.
        edited.setIntAddressId(1);
        assertTrue(db.addUpdateAddress(edited));
        assertEquals(1, db.getAddresses().size());
        assertEquals("2 Road", db.getAddresses().get(0).getAddressLine1());
    }

    @Test
    public void offlineCatalogue() throws Exception {
        ArrayList<ProductCategory> categories = new ArrayList<>();
        categories.add(new ProductCategory(new JSONObject("{\"category-id\":5,\"category-name\":\"Dairy\"}")));
        ArrayList<OfflineProduct> products = new ArrayList<>();
        products.add(new OfflineProduct(7, 5, 1, "Milk", "Milk 1l", "i", "m", "fresh",
                new UnitOfMeasurement("count", false, "1"), new ProductPrice(40, "INR")));
        assertTrue(db.addOfflineShop(categories, products));
        assertEquals("Dairy", db.getOfflineCategories().get(0).title);
        assertEquals("Milk", db.getOfflineProducts(5).get(0).getProductShortName());
        assertEquals(40, db.getOfflineProduct(7).getProductPrice().getActual(), 0.001);
        assertEquals("fresh", db.getOfflineProduct(7).getProductDescription());
        // An id with no stored product yields null.
        assertNull(db.getOfflineProduct(8));
    }
}

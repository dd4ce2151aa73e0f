package com.milador.storicart;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class BrowseTest extends ScreenTest {

    @Test
    public void shopListStoresShopsAndOpensCategories() throws Exception {
        ShopListActivity activity = launch();
        assertEquals("HOME ESSENTIALS", list(activity, R.id.lvItems).getItemAtPosition(0));
        tap(list(activity, R.id.lvItems), 1);
        Intent intent = next(activity);
        assertEquals(ProductCategoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("shopId", 0));
    }

    @Test
    public void categoriesShowTheShopsCategories() throws Exception {
        launch();
        final ProductCategoriesActivity activity = start(ProductCategoriesActivity.class, "shopId", "2");
        waitFor(() -> activity.findViewById(R.id.gvProductCategories).getVisibility() == View.VISIBLE
                && ((GridView) activity.findViewById(R.id.gvProductCategories)).getCount() == 2);
        GridView grid = (GridView) activity.findViewById(R.id.gvProductCategories);
        assertEquals("Toys", ((com.milador.pojo.ProductCategory) grid.getItemAtPosition(0)).getName());
        assertEquals("KIDS CORNER", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}

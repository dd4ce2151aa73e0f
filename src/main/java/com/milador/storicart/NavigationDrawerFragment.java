/*
 * Navigation drawer whose list offers two screens; picking one closes the drawer and opens the
 * matching activity. The host must call setUp with its DrawerLayout and Toolbar before the user
 * can click, because the click handler uses the drawerLayout that only setUp assigns.
 */
package com.milador.storicart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NavigationDrawerFragment extends Fragment {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lvDrawer = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        lvDrawer.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"Shops", "My Orders"}));
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // Position 0 opens ShopListActivity; any other position opens
                // OrderHistoryActivity.
                startActivity(new Intent(getActivity(), position == 0 ? ShopListActivity.class : OrderHistoryActivity.class));
            }
        });
        return lvDrawer;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // The toggle listens to drawer slides to animate the toolbar icon, and syncState makes the
        // icon match whether the drawer is open or closed.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }
}

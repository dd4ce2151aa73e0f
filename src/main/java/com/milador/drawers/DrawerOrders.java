package com.milador.drawers;

import com.milador.storicart.NavigationDrawerFragment;

//the navigation drawer of the order screens
public class DrawerOrders extends NavigationDrawerFragment {
}

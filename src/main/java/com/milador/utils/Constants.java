/*
 * Holds the shared base address for the server's services; it ends in a slash.
 */
package com.milador.utils;

public class Constants {

    public static final String SERVER_URL = "https://shop-server.example/services/";
}

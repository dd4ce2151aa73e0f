package com.milador.utils;

public class Constants {

    public static final String SERVER_URL = "http://shop-server.example/services/";
}

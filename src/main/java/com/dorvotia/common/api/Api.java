package com.dorvotia.common.api;

/**
 * Both base URLs end in "/", so Retrofit resolves the relative endpoint paths beneath them. The system
 * property down.api.host (a base such as "http://127.0.0.1:8080/") points both at another backend.
 */
public class Api {
    public static String SERVER = System.getProperty("down.api.host", "https://backend.example/") + "api/v3/";
    public static String NEW_API = System.getProperty("down.api.host", "https://next.api.backend.example/") + "down/";
}

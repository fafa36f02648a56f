package com.dorvotia.common.api;

/**
 * Both base URLs end in "/", so Retrofit resolves the relative endpoint paths beneath them.
 */
public class Api {
    public static final String SERVER = "https://backend.example/api/v3/";
    public static final String NEW_API = "https://next.api.backend.example/down/";
}

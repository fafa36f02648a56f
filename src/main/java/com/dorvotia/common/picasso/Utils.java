/*
 * Constants for the image loader: a cache name, disk and memory cache sizes in bytes and timeouts
 * in milliseconds.
 */
package com.dorvotia.common.picasso;

public class Utils
{

    public static final String PICASSO_CACHE = "picasso-cache";

    public static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    /**
     * PicassoProvider uses this as the LruCache capacity, 15,728,640.
     */
    public static final int MAX_MEM_CACHE_SIZE = 15 * 1024 * 1024; // 15MB

    /**
     * 15 * 1000 = 15,000 milliseconds, and the read timeout below is 20,000.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000; // 15 seconds
    public static final int DEFAULT_READ_TIMEOUT = 20 * 1000; // 20 seconds

}

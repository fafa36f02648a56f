package com.dorvotia.common.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds the OkHttp clients of every API. Each client takes the timeout in force when it is built,
 * so a changed timeout reaches only clients built later.
 */
public class OkHttpProvider {

    private static OkHttpProvider instance;

    /**
     * Connect, read and write timeout in seconds.
     */
    private int mTimeout = 30;
    private OkHttpClient mClient;

    public static synchronized OkHttpProvider get() {
        if (instance == null) {
            instance = new OkHttpProvider();
        }
        return instance;
    }

    /**
     * The plain client, without a token.
     */
    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(mTimeout, TimeUnit.SECONDS)
                    .readTimeout(mTimeout, TimeUnit.SECONDS)
                    .writeTimeout(mTimeout, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * A client that sends "Authorization: Bearer <token>" on every request.
     */
    public OkHttpClient buildDownClientWithToken(final String token) {
        return getClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public synchronized int getTimeout() {
        return mTimeout;
    }

    /**
     * The plain client is rebuilt on its next use.
     */
    public synchronized void setTimeout(int timeout) {
        mTimeout = timeout;
        mClient = null;
    }
}

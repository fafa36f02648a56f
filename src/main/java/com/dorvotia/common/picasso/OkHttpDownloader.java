package com.dorvotia.common.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso's downloader on OkHttp 3, with an HTTP disk cache in the app's cache folder and the
 * timeouts from Utils.
 */
public class OkHttpDownloader implements Downloader
{

    private final Cache mCache;
    private final OkHttpClient mClient;

    public OkHttpDownloader(Context context)
    {
        File dir = new File(context.getApplicationContext().getCacheDir(), Utils.PICASSO_CACHE);
        dir.mkdirs();
        mCache = new Cache(dir, diskCacheSize(dir));
        mClient = new OkHttpClient.Builder()
                .cache(mCache)
                .connectTimeout(Utils.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Utils.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 2% of the cache folder's file system, kept between the disk cache bounds in Utils.
     */
    private static long diskCacheSize(File dir)
    {
        long size = dir.getTotalSpace() / 50;
        return Math.max(Math.min(size, Utils.MAX_DISK_CACHE_SIZE), Utils.MIN_DISK_CACHE_SIZE);
    }

    /**
     * Honours Picasso's network policy: offline reads only the cache, NO_CACHE skips reading it
     * and NO_STORE skips writing it. A response code of 300 or more throws ResponseException.
     */
    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException
    {
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (networkPolicy != 0)
        {
            if (NetworkPolicy.isOfflineOnly(networkPolicy))
            {
                request.cacheControl(CacheControl.FORCE_CACHE);
            } else
            {
                CacheControl.Builder cacheControl = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy))
                    cacheControl.noCache();
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy))
                    cacheControl.noStore();
                request.cacheControl(cacheControl.build());
            }
        }

        okhttp3.Response response = mClient.newCall(request.build()).execute();
        int code = response.code();
        if (code >= 300)
        {
            response.body().close();
            throw new ResponseException(code + " " + response.message(), networkPolicy, code);
        }

        ResponseBody body = response.body();
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown()
    {
        try
        {
            mCache.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

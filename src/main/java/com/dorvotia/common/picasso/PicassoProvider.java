/*
 * Lazily built single holder of one Picasso instance, wired to a size-limited LruCache and an
 * OkHttpDownloader that the getters also expose. loadBitmap uses that same cache and downloader to
 * fetch a bitmap on the calling thread, checking the cache first and storing newly decoded results
 * in it. A list of bitmaps can also be parked here through the holder setter and getter.
 */
package com.dorvotia.common.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.dorvotia.flavor.app.ApplicationMain;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PicassoProvider
{

    private static PicassoProvider instance;

    private ApplicationMain mApp;

    private LruCache mCache;
    private OkHttpDownloader mDownloader;

    private Picasso mPicasso;

    private List<Bitmap> mBitmapHolder;


    /**
     * The first call builds the provider and runs init; later calls return that same object.
     * ApplicationMain.getInstance must already return the application when this first runs.
     */
    public static PicassoProvider getInstance()
    {
        if (instance == null)
        {
            instance = new PicassoProvider();
            instance.init();
        }

        return instance;
    }

    /**
     * The cache and downloader are created before the builder so that Picasso receives the very
     * instances returned by getCache and getDownloader. The listener only logs failed loads at
     * debug level.
     */
    void init()
    {
        mApp = ApplicationMain.getInstance();

        // Capacity comes from Utils.MAX_MEM_CACHE_SIZE, 15 * 1024 * 1024 = 15,728,640.
        mCache = new LruCache(Utils.MAX_MEM_CACHE_SIZE);
        mDownloader = new OkHttpDownloader(mApp);
        mPicasso = new Picasso.Builder(mApp).downloader(mDownloader).memoryCache(mCache).listener(new Picasso.Listener()
        {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e)
            {
                Log.d("Picasso.Listener", "Image load for Uri = " + uri.toString() + " failed", e);
            }
        }).build();
    }

    public Picasso get()
    {
        return mPicasso;
    }

    public LruCache getCache()
    {
        return mCache;
    }

    public OkHttpDownloader getDownloader()
    {
        return mDownloader;
    }

    /**
     * Keys the cache by the raw url string. A hit returns at once; a miss parses the url, reads
     * the downloader's stream and decodes it, caching only a non-null bitmap. Returns null when
     * decoding yields nothing or when an IOException or NullPointerException is caught, since both
     * handlers only print the stack trace.
     */
    public Bitmap loadBitmap(String url)
    {
        Bitmap bitmap = null;

        bitmap = getCache().get(url);
        if (bitmap != null)
            return bitmap;


        Uri uri = Uri.parse(url);

        InputStream inputStream = null;
        try
        {
            inputStream = getDownloader().load(uri, 0).getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream, null, null);
            if (bitmap != null)
                getCache().set(url, bitmap);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (NullPointerException e)
        {
            e.printStackTrace();
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }

            }
        }

        return bitmap;
    }

    /**
     * Returns whatever list was last set, or null if setBitmapHolder has never been called.
     */
    public List<Bitmap> getBitmapHolder()
    {
        return mBitmapHolder;
    }

    public void setBitmapHolder(List<Bitmap> bitmapHolder)
    {
        mBitmapHolder = bitmapHolder;
    }

}

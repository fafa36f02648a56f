/*
 * Keeps one process-wide settings object for the SDK and reloads it from the server once its
 * lifetime has passed. load() checks the age of the current instance, queues the caller's listener
 * and starts a MetaDataLoader only when no load is in flight. update() then swaps in the new
 * object, or keeps the old one on failure, and calls every queued listener. Both methods take the
 * same static lock. Keywords are moved into shared preferences and read back per bubble through
 * getKeywords().
 */
package com.startapp.android.soda.model.metadata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.startapp.android.common.model.response.BaseResponse;
import com.startapp.android.common.storage.SharedPreferencesHelper;
import com.startapp.android.common.util.Logger;
import com.startapp.android.soda.SodaConfig;
import com.startapp.android.soda.SodaContextProvider;
import com.startapp.android.soda.loader.MetaDataLoader;
import com.startapp.android.soda.util.ParamEncoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MetaData extends BaseResponse {

    private static final String TAG = "MetaData";

    private static final long serialVersionUID = 1L;
    /**
     * Taken by update() and load(), so a listener is never added while update() swaps the instance.
     */
    private static transient Object lock = new Object();                   // of the metadata
    /**
     * Replaced as a whole by update(); callers still holding an older object have their load()
     * calls forwarded to this one.
     */
    private static transient MetaData instance = new MetaData();  // the metadata

    public static MetaData getInstance() {
        return instance;
    }

    private CacheSettings BCM = new CacheSettings();

    private String messagingServerHost            = "https://messaging.platform.example/messaging-service/";
    public String getMessagingServerHost() {
        // A non-null host in SodaConfig takes precedence over the value held in metadata.
        return SodaConfig.OVERRIDE_MESSAGING_SERVER_HOST != null ? SodaConfig.OVERRIDE_MESSAGING_SERVER_HOST : messagingServerHost;
    }

    private String socialPlatformHost             = "https://social.platform.example/social-platform/";
    public String getSocialPlatformHost() {
        return SodaConfig.OVERRIDE_SOCIAL_PLATFORM_HOST != null ? SodaConfig.OVERRIDE_SOCIAL_PLATFORM_HOST : socialPlatformHost;
    }

    private long clientSessionTTLInMin = 24 * 60;  // 24 H
    public Long getClientSessionTTLMillis() {
        // The field is a long, so the product is computed in long: 1440 min gives 86,400,000 ms,
        // then boxed to Long.
        return clientSessionTTLInMin * 60 * 1000 ;
    }

    private int bubbleMessagesTTLInDays = 180;      // 6 Months
    private String inBubbleTrackingUrl      = "https://social.platform.example/social-platform/";
    private int metaDataTTLInMinutes        = 24 * 60;  // 24 H
    private boolean bubbleNativeLoadingIndicator = true;
    private String bubbleNativeLoadingIndicatorBgColor = "#FF000000";

    public CacheSettings getBCM() {
        return BCM;
    }

    private LocationSettings Location = new LocationSettings();
    public LocationSettings getLocation() {
        return Location;
    }

    public long getBubbleMessagesTTLMillis() {
        // The L suffixes keep the math in long: 180 days gives 15,552,000,000 ms, which would
        // overflow an int.
        return bubbleMessagesTTLInDays * 24L * 60L * 60L * 1000L;
    }

    public String getInBubbleTrackingUrl() {
        return inBubbleTrackingUrl;
    }

    public long getMetaDataTTLInMillis() {
        return ParamEncoder.minutesToMillis( metaDataTTLInMinutes );
    }

    public String getBubbleNativeLoadingIndicatorBgColor() {
        return bubbleNativeLoadingIndicatorBgColor;
    }

    /**
     * Keyword lists per bubble id; update() writes them to shared preferences and then nulls this
     * field.
     */
    private Map<String, List<String>> keywords = null;

    private long failedStartTTL = 15 * 1000 ;    // 15 Sec
    private long bubblePanicBackIntervalMillis  =  200 ;  // 0.2 Sec

    private SplashSettings Splash = new SplashSettings();

    /**
     * Transient state is excluded from serialization and created by the constructor; update()
     * relies on the incoming object having its own isLoading and listeners.
     */
    private transient Long lastLoadTimeMillis;
    private transient List<MetaDataLoader.MetaDataLoadListener> listeners;
    private transient AtomicBoolean isLoading;

    public void load(Context context) {
        load(context, null);
    }

    public void load(Context context, MetaDataLoader.MetaDataLoadListener listener) {
        synchronized (lock) {
            // An instance that update() has replaced hands the call to the current one.
            if (this != instance) {
                instance.load(context, listener);
                return;
            }
            if (hasMetadataTTLPassed()) {
                Logger.log(TAG, Log.DEBUG, "Loading metadata from server.");
                if (listener != null) {
                    // Listeners are queued only while a reload is due; a listener added twice is
                    // called twice, since the list does not check for repeats.
                    listeners.add(listener);
                }

                // Only the caller that flips the flag from false to true starts a loader; later
                // callers just wait in the queue for update().
                if (isLoading.compareAndSet(false, true)) {
                    // Load metadata and wait for callback from server.
                    new MetaDataLoader(context).load();
                } else {
                    Logger.log(TAG, Log.DEBUG, "Metadata is already loading.");
                }
            } else {
                Logger.log(TAG, Log.DEBUG, "Using the existing metadata");
                // Use the existing metadata and call the listener immediately.
                if (listener != null) {
                    listener.onLoad();
                }
            }
        }
    }


    public static void update(MetaData metaData) {
        synchronized (lock) {
            // First copy the listeners to save them in temp object.
            List<MetaDataLoader.MetaDataLoadListener> resultListeners = new ArrayList<MetaDataLoader.MetaDataLoadListener>(MetaData.getInstance().listeners);
            // Then clear the old listener list from instance.
            MetaData.getInstance().listeners.clear();
            if (metaData != null) {
                Logger.log(TAG, Log.DEBUG, "Updating metadata: " + metaData.toString());
                // Save the keywords on shared prefs.
                metaData.saveKeyWordsAndDeleteFromMetaDataObject();

                // Reset the next metadata load to now plus the TTL.
                metaData.lastLoadTimeMillis = System.currentTimeMillis();
                instance = metaData;

                // On success this is the new object's own flag, so its next load() may start a
                // loader once its TTL passes.
                getInstance().isLoading.set(false);
                // Successfully load metadata - call all listener onLoad callback functions.
                for (MetaDataLoader.MetaDataLoadListener _listener : resultListeners) {
                    _listener.onLoad();
                }
            } else {
                Logger.log(TAG, Log.ERROR, "Failed to load metadata");
                // On failure the instance is unchanged and the TTL check that started the load
                // still holds, so clearing the flag lets the next load() retry at once.
                getInstance().isLoading.set(false);
                // Failed to load metadata - call all listener onFailedLoad callback functions.
                for (MetaDataLoader.MetaDataLoadListener _listener : resultListeners) {
                    _listener.onFailedLoad();
                }
            }
        }
    }

    public List<String> getKeywords(String bubbleId) {
        List<String> keywords = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Reads the set saved under the bubble id; returns null below API 11 or when no set is
            // stored, otherwise a new list in the set's iteration order.
            Set<String> keywordsSet = SharedPreferencesHelper.getStringSet(SodaContextProvider.getContext(), "com.startapp.android.soda.keywords", bubbleId, (HashSet<String>)null);
            if (keywordsSet != null) {
                keywords = new ArrayList<String>();
                keywords.addAll(keywordsSet);
            }
        }
        return keywords;
    }

    public long getFailedStartTTLMillis() {
        return failedStartTTL;
    }

    public long getBubblePanicBackIntervalMillis() {
        return bubblePanicBackIntervalMillis;
    }

    public SplashSettings getSplashSettings() {
        return Splash;
    }

    public MetaData() {
        listeners = new ArrayList<MetaDataLoader.MetaDataLoadListener>();
        isLoading = new AtomicBoolean();
        lastLoadTimeMillis = null;
    }

    /*
            Return true if the TTL passed - metadata must be loaded again
             */
    private boolean hasMetadataTTLPassed() {
        // Example with the 1440 min default: loaded 30 minutes ago gives false, loaded 25 hours
        // ago gives true.
        return lastLoadTimeMillis == null ||             // The first metadata load.
                (System.currentTimeMillis() - lastLoadTimeMillis) >= getMetaDataTTLInMillis();
    }

    /*
     * Save the keywords in shared preferences so that we can use it before we have connection.
     */
    @SuppressLint("NewApi")
    private void saveKeyWordsAndDeleteFromMetaDataObject() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&  keywords != null) {
            // This local shadows the field; one set is reused, refilled with each bubble's list
            // (dropping repeats) and cleared after it is stored.
            Set<String> keywords = new HashSet<String>();
            for (Map.Entry<String, List<String>> bubbleKeywords : this.keywords.entrySet()) {
                keywords.addAll(bubbleKeywords.getValue());
                SharedPreferencesHelper.putStringSet(SodaContextProvider.getContext(), "com.startapp.android.soda.keywords",
                        bubbleKeywords.getKey(), keywords);
                keywords.clear();
            }
        }

        // Runs on every API level, so below API 11 the keywords are dropped without being stored.
        keywords = null;
    }

}

package com.dorvotia;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The Facebook SDK sends Graph requests to https://graph.facebook.com and no setting points it elsewhere: tests that
 * use this shadow send them to the backend stand-in's graph/ paths instead (a graph path with a leading slash gives a
 * double slash after the version, which Graph takes as one).
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @RealObject private GraphRequest real;

    @Implementation
    protected String getUrlForSingleRequest() {
        return reflector(GraphRequestReflector.class, real).getUrlForSingleRequest()
                .replaceFirst("^https://graph\\.facebook\\.com/", AppHarness.backend().baseUrl() + "graph/")
                .replaceFirst("(/graph/v[0-9.]+)//", "$1/");
    }

    /** As the SDK's, without chunked streaming: unlike Android's, the JVM's HttpURLConnection then refuses a GET. */
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }

    @ForType(GraphRequest.class)
    interface GraphRequestReflector {
        @Direct
        String getUrlForSingleRequest();
    }
}

package com.dorvotia;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The Facebook SDK sends Graph requests to https://graph.facebook.com and no setting points it elsewhere: tests that
 * use this shadow send them to the backend stand-in's graph/ paths instead.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @RealObject private GraphRequest real;

    @Implementation
    protected String getUrlForSingleRequest() {
        return reflector(GraphRequestReflector.class, real).getUrlForSingleRequest()
                .replaceFirst("^https://graph\\.facebook\\.com/", AppHarness.backend().baseUrl() + "graph/");
    }

    @ForType(GraphRequest.class)
    interface GraphRequestReflector {
        @Direct
        String getUrlForSingleRequest();
    }
}

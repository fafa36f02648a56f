/*
 * Request for a bubble list carrying a SodaContext; accept() adds nothing, so the extra field is
 * its only difference from SodaRequest.
 */
package com.startapp.android.soda.model.request;

import android.content.Context;

import com.startapp.android.common.model.request.fillers.RequestFiller;
import com.startapp.android.soda.model.SodaContext;

public class GetBubblesRequest extends SodaRequest {

    /**
     * Written into the JSON body, since getRequestString() serializes the runtime object.
     */
    private SodaContext sodaContext;

    public GetBubblesRequest(SodaContext sodaContext) {
        this.sodaContext = sodaContext;
    }

    @Override
    public void accept(Context context, RequestFiller filler) {
        super.accept(context, filler);
    }
}

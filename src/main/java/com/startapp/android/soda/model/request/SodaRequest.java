/*
 * Base for SDK requests: fills common fields through BaseRequest, adds the client session id, and
 * serializes itself to JSON.
 */
package com.startapp.android.soda.model.request;

import android.content.Context;

import com.google.gson.Gson;
import com.startapp.android.common.model.request.BaseRequest;
import com.startapp.android.common.model.request.fillers.RequestFiller;
import com.startapp.android.soda.PartnerProductIds;

public class SodaRequest extends BaseRequest {

    @Override
    public void accept(Context context, RequestFiller filler) {
        super.accept(context, filler);
        this.setClientSessionId(PartnerProductIds.getClientSessionId(context));
    }


    @Override
    public String getRequestString() {
        // Gson serializes the runtime class, so subclass fields such as GetBubblesRequest's
        // sodaContext are included.
        return new Gson().toJson(this);
    }
}

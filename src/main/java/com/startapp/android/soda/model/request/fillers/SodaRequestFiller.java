/*
 * Fills request app and SDK details for this module: each fill override runs the base filler
 * first, then writes module-specific values on top, partner and product ids from PartnerProductIds
 * for app details, and a fixed SDK id and version for SDK details.
 */
package com.startapp.android.soda.model.request.fillers;

import android.content.Context;

import com.startapp.android.common.model.request.elements.AppDetails;
import com.startapp.android.common.model.request.elements.SDKDetails;
import com.startapp.android.common.model.request.fillers.BaseRequestFiller;
import com.startapp.android.soda.PartnerProductIds;

public class SodaRequestFiller extends BaseRequestFiller {

    @Override
    public void fill(Context context, AppDetails appDetails) {
        // The base call comes first, so the fields set below are written after it.
        super.fill(context, appDetails);
        appDetails.setPartnerId(PartnerProductIds.getPartnerId());
        appDetails.setProductId(PartnerProductIds.getProductId());
    }

    @Override
    public void fill(Context context, SDKDetails sdkDetails) {
        super.fill(context, sdkDetails);
        // Hard-coded values, not read from configuration.
        sdkDetails.setSdkId(11);
        sdkDetails.setSdkVersion("1.3");
    }

}

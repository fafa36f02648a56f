package com.dorvotia.common.model.gson;

/**
 * Body of the subscription activation; field names are the JSON keys.
 */
public class AppsflyerCredentialWrapper {
    public String appsflyer_id;
    public String experiment_id;
    public String advertising_id;
}

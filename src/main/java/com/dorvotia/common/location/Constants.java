/*
 * Result codes and the Intent and Bundle keys shared by GeoLocationService,
 * FetchAddressIntentService and whichever ResultReceiver they reply to. SUCCESS_RESULT (0) means
 * an address was found. FAILURE_RESULT (1) means coordinates may be known but no address was
 * found. FAILURE_ALL_RESULT (-1) means there is no location at all. Every key is PACKAGE_NAME plus
 * a suffix.
 */
package com.dorvotia.common.location;

public class Constants {
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final int FAILURE_ALL_RESULT = -1;
    public static final String PACKAGE_NAME = "com.bang.bangwithfriends.location";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final  String RESULT_MAP=PACKAGE_NAME+".RESULT_MAP";
    public static final String RESULT_LATITUDE=PACKAGE_NAME+".LATITUDE";
    public static final String RESULT_LONGITUDE=PACKAGE_NAME+".LONGITUDE";
    public static final String RESULT_LOCATION_NAME=PACKAGE_NAME+".LOCATION_NAME";

}

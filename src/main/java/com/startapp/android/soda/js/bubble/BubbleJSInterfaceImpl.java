/*
 * Exposes device, user and session data to a bubble's web content as JSON strings. Every getter
 * wraps its data through buildResult into an envelope with a boolean success flag and a result
 * object or array. Most getters first consult the bubble's granted permissions through
 * checkBubblePermission, where the entry "ALL" grants everything. On a missing permission, missing
 * data or a JSON failure they return an error object carrying a numeric errorId instead. The
 * current location and message sending report through callbacks; the other getters return
 * synchronously, while share and the message senders return nothing.
 */
package com.startapp.android.soda.js.bubble;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.startapp.android.common.utils.LocationUtils;
import com.startapp.android.common.utils.Logger;
import com.startapp.android.common.utils.DeviceInfo;
import com.startapp.android.soda.pictures.UserPictures;
import com.startapp.android.soda.session.BubbleSessions;
import com.startapp.android.soda.PartnerProductIds;
import com.startapp.android.soda.utils.IdEncoder;
import com.startapp.android.soda.utils.ParamEncoder;
import com.startapp.android.soda.messaging.MessageDispatcher;
import com.startapp.android.soda.model.SodaContext;
import com.startapp.android.soda.model.SodaUser;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the JS interface methods.
 */
public class BubbleJSInterfaceImpl {
    /**
     * Tag passed to every Logger.log call in this class.
     */
    private final static String TAG = "BubbleJSInterfaceHelper";

    /**
     * Permission entry that satisfies every check in checkBubblePermission, whichever specific
     * permission is asked for.
     */
    private static final String PERMISSION_ALL = "ALL";
    private static final String PERMISSION_LAST_KNOWN_LOCATION = "LAST_KNOWN_LOCATION";
    private static final String PERMISSION_CURRENT_LOCATION = "CURRENT_LOCATION";
    private static final String PERMISSION_USER_DETAILS = "USER_DETAILS";
    private static final String PERMISSION_FRIENDS_DETAILS = "FRIENDS_DETAILS";
    private static final String PERMISSION_USER_PICTURE = "USER_PICTURE";
    private static final String PERMISSION_OPEN_EXTERNAL_BROWSER = "OPEN_EXTERNAL_BROWSER";

    /**
     * Error ids travel to the bubble as the errorId value inside the result object; the other ids
     * are declared further down.
     */
    private static final int ERROR_CODE_NO_PERMISSION = 1;

    /**
     * Envelope keys used by both buildResult overloads: success holds the boolean, result holds
     * the payload, and errorId sits inside result when success is false.
     */
    private static final String RESULT_KEY_SUCCESS_INDICATOR = "success";
    private static final String RESULT_KEY_RESULT = "result";
    private static final String RESULT_KEY_ERROR = "errorId";

    /**
     * User keys written by userDetailsToJson; KEY_USER_PIC is used only by getUserPictureJson.
     */
    private static final String KEY_USER_USERNAME = "userName";
    private static final String KEY_USER_FIRSTNAME = "firstName";
    private static final String KEY_USER_LASTNAME = "lastName";
    private static final String KEY_USER_USERID = "userId";
    private static final String KEY_USER_PIC = "picture";
    /**
     * Location keys written by locationToJson, where latitude, longitude and accuracy are stored
     * as strings rather than numbers.
     */
    private static final String KEY_LOC_TS = "timestamp";
    private static final String KEY_LOC_ACC = "accuracy";
    private static final String KEY_LOC_LAT = "lat";
    private static final String KEY_LOC_LON = "lon";
    private static final String KEY_CONTEXT_ID = "context";
    private static final String KEY_LAST_SESION_ID = "sessionId";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_LOCALE = "locale";
    /**
     * Day-first pattern with a 24-hour clock, passed to ParamEncoder.formatTimestamp for the
     * location timestamp.
     */
    private static final String LOC_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    /**
     * Used for system services, location lookups and starting activities, so it must stay valid
     * for the lifetime of this object.
     */
    private Context context;
    private SodaContext sodaContext;
    /**
     * Combined with the context id as the lookup key in BubbleSessions and passed to
     * MessageDispatcher as the sender.
     */
    private String bubbleId;
    /**
     * May be null, in which case every bubble permission check fails.
     */
    private List<String> bubblePermissions;


    /**
     * General error
     */
    private static final int ERROR_CODE_GENERAL = 0;

    private static final int ERROR_CODE_USER_DOESNT_EXIST = 2;

    private static final int ERROR_CODE_TIMEOUT = 3;

    /**
     * Used when the current location is requested without a bubble callback name.
     */
    private static final int ERROR_CODE_NO_LISTENER = 4;

    /**
     * Used when no data is currently available
     */
    private static final int ERROR_CODE_NO_DATA_UNAVAILABLE = 5;


    /**
     * Returned by copyToClipboard below Honeycomb, where the ClipData clipboard API it relies on
     * does not exist.
     */
    private static final int ERROR_CODE_UNSUPPORTED_API_LEVEL = 6;

    /**
     * Stores the references as given; the permission list is not copied, so later changes made by
     * the caller affect later permission checks.
     */
    public BubbleJSInterfaceImpl(Context context, SodaContext sodaContext, String bubbleId,
                                 List<String> bubblePermissions) {
        this.context = context;
        this.sodaContext = sodaContext;
        this.bubbleId = bubbleId;
        this.bubblePermissions = bubblePermissions;
    }


    /**
     * Get the device's last known location immediately. Returns a no-data error if none was
     * found.
     *
     * @return String json object of location data, for format see buildResult
     */
    public String getLastKnownLocationJson() {
        String toRet = null;

        // Both the bubble permission and the device location check must pass; if location is
        // disabled, the bubble receives the same no-permission code 1 as when the permission is
        // missing.
        if (checkBubblePermission(PERMISSION_LAST_KNOWN_LOCATION) && checkLocationPermission
                (context)) {
            Location lastKnown = LocationUtils.getLastKnownLocation(context);
            // A device with no cached fix yields error code 5 rather than an empty location.
            if (lastKnown == null) {
                toRet = noDataErrorJson();
            } else {
                try {
                    // Produces, for example,
                    // {"success":true,"result":{"lat":"51.5","lon":"-0.1","accuracy":"12.0","timestamp":...}}.
                    toRet = buildResult(true, locationToJson(lastKnown));
                } catch (JSONException e) {
                    toRet = generalErrorJson();
                }
            }
        } else {
            toRet = noPermissionErrorJson();
        }

        return toRet;
    }

    /**
     * Actively request a location from the device. The result is delivered to the given
     * callbacks.
     */
    public void getCurrentLocationJson(String bubbleCallbackName, final ActiveLocationCallbacks
            callbacks) {
        // The callback name is checked only for presence and is not used otherwise; when it is
        // absent, callbacks.done receives error code 4 synchronously before any permission check.
        if (bubbleCallbackName == null) {
            callbacks.done(buildResult(false, buildError(ERROR_CODE_NO_LISTENER)));
            return;
        }

        // Same two-part check as getLastKnownLocationJson; on failure callbacks.done gets code 1
        // synchronously.
        if (checkBubblePermission(PERMISSION_CURRENT_LOCATION) && checkLocationPermission
                (context)) {
            // The request is asynchronous, and both outcomes below end in a callbacks.done call
            // with a complete envelope string.
            LocationUtils.requestCurrentLocation(context, new LocationUtils.LocationCallback() {
                @Override
                public void onLocationReceived(Location location) {
                    Logger.log(TAG, Log.DEBUG, "onLocationReceived: " + location);
                    // A null location is reported as no data, code 5, the same as an outright
                    // failure.
                    if (location == null) {
                        callbacks.done(noDataErrorJson());
                    } else {
                        try {
                            JSONObject result = locationToJson(location);
                            callbacks.done(buildResult(true, result));
                        } catch (JSONException e) {
                            callbacks.done(generalErrorJson());
                        }
                    }
                }

                @Override
                public void onFailedToReceiveLocation(String reason) {
                    // The failure reason is only logged; the bubble sees code 5 and never the
                    // reason text.
                    Logger.log(TAG, Log.DEBUG, "onFailedToReceiveLocation: " + reason);
                    callbacks.done(noDataErrorJson());
                }
            });

        } else {
            callbacks.done(noPermissionErrorJson());
        }
    }

    /**
     * Get the current user details as a json object.
     *
     * @return String json object. Format:
     * <code>
     *   {
     *     userId    :
     *     firstName :
     *     lastName  :
     *     userName  :
     *   }
     * </code>
     */
    public String getUserDetailsJson() {
        String toRet;

        // Needs only the bubble permission; there is no device-level check here.
        if (checkBubblePermission(PERMISSION_USER_DETAILS)) {
            SodaUser user = sodaContext.getCurrentUser();
            // A missing current user yields code 5.
            if (user == null) {
                toRet = noDataErrorJson();
            } else {
                try {
                    toRet = buildResult(true, userDetailsToJson(user));
                } catch (JSONException e) {
                    toRet = generalErrorJson();
                }
            }
        } else {
            toRet = noPermissionErrorJson();
        }

        return toRet;
    }

    /**
     * Get the participants' details as a json array.
     *
     * @return String json array. See getUserDetailsJson for format.
     */
    public String getFriendsDetailsJson() {
        String toRet;

        if (checkBubblePermission(PERMISSION_FRIENDS_DETAILS)) {
            List<SodaUser> contacts = sodaContext.getParticipants();

            // A null list yields code 5, but an empty list succeeds with an empty array.
            if (contacts == null) {
                toRet = noDataErrorJson();
            } else {
                JSONArray jsonArray = new JSONArray();
                // A JSONException on any single participant discards the whole array and returns
                // the general error, code 0.
                try {
                    for (SodaUser contact : contacts) {
                        jsonArray.put(userDetailsToJson(contact));
                    }
                    toRet = buildResult(true, jsonArray);
                } catch (JSONException e) {
                    toRet = generalErrorJson();
                }
            }
        } else {
            toRet = noPermissionErrorJson();
        }

        return toRet;
    }

    /**
     * Get profile picture of user id.
     *
     * @param userId user id
     * @return JSON object of the form:
     * <code>
     *     {
     *         picture: ...
     *     }
     * </code>
     */
    public String getUserPictureJson(String userId) {
        String toRet = null;

        if (checkBubblePermission(PERMISSION_USER_PICTURE)) {
            // The userId from the bubble is passed through unchecked, and a null picture becomes
            // code 5.
            String picture = UserPictures.getPicture(userId);
            if (picture == null) {
                toRet = noDataErrorJson();
            } else {
                try {
                    JSONObject picData = new JSONObject();
                    picData.put(KEY_USER_PIC, picture);
                    toRet = buildResult(true, picData);
                } catch (Exception e) {
                    toRet = generalErrorJson();
                }
            }
        } else {
            toRet = noPermissionErrorJson();
        }

        return toRet;
    }

    /**
     * Returns the encoded string of the context id.
     * also see {@link IdEncoder#encode(String)}
     *
     * @return JSON object in the format:
     * <code>
     *     {
     *         context : '123sdf123das0f7p'
     *     }
     * </code>
     */
    public String getContextJson() {
        // No permission is required. Only JSONException is caught here, so any other exception
        // from the context lookup or IdEncoder propagates to the caller.
        String toRet = null;
        try {
            JSONObject contextData = new JSONObject();
            contextData.put(KEY_CONTEXT_ID, IdEncoder.encode(sodaContext.getContextId()));
            toRet = buildResult(true, contextData);
        } catch (JSONException e) {
            toRet = generalErrorJson();
        }

        return toRet;
    }

    /**
     * Get the payload stored for this bubble and the given session.
     *
     * @param sessionId session id
     * @return JSON object:
     * <code>
     *     {
     *         payload : '123sdf123sdf'
     *     }
     * </code>
     */
    public String getPayloadJson(String sessionId) {
        String toRet;
        try {
            // No permission is required; the payload is looked up by context id, bubble id and the
            // given session id, and any exception becomes code 0.
            String payload = BubbleSessions.getPayload(sodaContext.getContextId(), bubbleId,
                    sessionId);
            if (payload != null) {
                JSONObject payloadData = new JSONObject();
                payloadData.put(KEY_PAYLOAD, payload);
                toRet = buildResult(true, payloadData);
            } else {
                toRet = noDataErrorJson();
            }
        } catch (Exception e) {
            toRet = generalErrorJson();
        }

        return toRet;
    }

    /**
     * Get the product id.
     *
     * @return String JSON in the format:
     * <code>
     *     {
     *         productId : '123afsd'
     *     }
     * </code>
     */
    public String getProductIdJson() {
        String toRet = null;
        try {
            // No permission is required; a null product id yields code 5.
            String pId = PartnerProductIds.getProductId();
            if (pId != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put(KEY_PRODUCT_ID, pId);
                toRet = buildResult(true, jsonData);
            } else {
                toRet = noDataErrorJson();
            }
        } catch (Exception e) {
            toRet = generalErrorJson();
        }

        return toRet;
    }

    /**
     * Get the latest session id that is associated with this bubble.
     *
     * @return String JSON result with session id
     * format:
     * <code>
     * {
     * sessionId : aasdf
     * }
     * </code>
     */
    public String getLastSessionJson() {
        String toRet;

        try {
            // Same lookup key as getPayloadJson without the session id; a null result means this
            // bubble has no recorded session and yields code 5.
            String sessionId = BubbleSessions.getLastSessionId(sodaContext.getContextId(),
                    bubbleId);
            if (sessionId != null) {
                JSONObject payloadData = new JSONObject();
                payloadData.put(KEY_LAST_SESION_ID, sessionId);
                toRet = buildResult(true, payloadData);
            } else {
                toRet = noDataErrorJson();
            }
        } catch (Exception e) {
            toRet = generalErrorJson();
        }

        return toRet;
    }

    /**
     * Initiate send of the given payload
     *
     * @param payload - payload to send
     */
    public void sendMessage(String payload, final MessageDispatcher.SendCallback callbacks) {
        // Wraps the caller's callbacks and forwards each outcome unchanged, so callbacks must be
        // non-null.
        MessageDispatcher.sendMessage(bubbleId, sodaContext, payload, new MessageDispatcher
                .SendCallback() {
            @Override
            public void onMessageSent() {
                callbacks.onMessageSent();
            }

            @Override
            public void onFailedToSendMessage(Exception error) {
                callbacks.onFailedToSendMessage(error);
            }
        });
    }

    /**
     * Send a local message from this bubble.
     *
     * @param payload - the payload to send
     */
    public void sendLocalMessage(String payload) {
        // The argument order differs from sendMessage: the context comes first and the bubble id
        // second.
        MessageDispatcher.sendLocalMessage(sodaContext, bubbleId, payload);
    }

    /**
     * Send a tracking message.
     *
     * @param url            tracking url
     * @param trackingParams tracking parameters
     */
    public void sendTrackingMessage(String url, String trackingParams) {
        // Neither a permission check nor any result is reported back to the bubble.
        ParamEncoder.send(context, url, trackingParams);
    }

    /**
     * Copy the given string to the device clip board.
     *
     * @param data data to insert to the clip board
     * @return JSON result, see buildResult
     */
    public String copyToClipboard(String data) {
        String toRet;
        // The API level is checked before touching ClipData, so older devices get code 6 without
        // the clipboard service being queried.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            toRet = buildResult(false, buildError(ERROR_CODE_UNSUPPORTED_API_LEVEL));
        } else {
            try {
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is created without a label; only the text matters.
                ClipData clip = ClipData.newPlainText(null, data);
                clipboard.setPrimaryClip(clip);
                // On success the result is an empty object: {"success":true,"result":{}}.
                toRet = buildResult(true, new JSONObject());
            } catch (Exception e) {
                toRet = generalErrorJson();
            }
        }

        return toRet;
    }

    /**
     * Open the default browser with the given url.
     *
     * @param url URL to open
     * @return JSON result, see buildResult
     */
    public String openInExternalBrowser(String url) {
        String toRet = null;

        if (checkBubblePermission(PERMISSION_OPEN_EXTERNAL_BROWSER)) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                // NEW_TASK is required because the stored context may not be an Activity, and
                // starting an activity from a non-Activity context needs that flag.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed app handles the URL, startActivity throws; the exception is
                // caught, logged and returned as code 0.
                context.startActivity(browserIntent);
                toRet = buildResult(true, new JSONObject());
            } catch (Exception e) {
                Logger.log(TAG, Log.ERROR, "Failed to open in external browser: " + e
                        .getLocalizedMessage());
                toRet = generalErrorJson();
            }
        } else {
            toRet = noPermissionErrorJson();

        }
        return toRet;
    }

    /**
     * Get the keyboard input languages
     *
     * @return JSON array of language strings.
     */
    public String getKeyboardInputLanguagesJson() {
        String toRet = null;

        Set<String> languages = DeviceInfo.getKeyboardInputLanguages(context);
        // A null set and an empty set both yield code 5.
        if (languages == null || languages.isEmpty()) {
            toRet = noDataErrorJson();
        } else {
            JSONArray locales = new JSONArray();
            // The array follows the set's iteration order, so the bubble should not rely on
            // ordering.
            for (String locale : languages) {
                locales.put(locale);
            }

            toRet = buildResult(true, locales);
        }

        return toRet;
    }

    /**
     * Get current locale of the device.
     *
     * @return JSON:
     * <code>
     * { 'locale' : ... }
     * </code>
     */
    public String getLocaleJson() {
        String toRet = null;
        try {
            // No permission is required; a null locale yields code 5 and any exception yields code
            // 0.
            String locale = DeviceInfo.getLocale(context);
            if (locale != null) {
                JSONObject localeData = new JSONObject();
                localeData.put(KEY_LOCALE, locale);
                toRet = buildResult(true, localeData);
            } else {
                toRet = noDataErrorJson();
            }
        } catch (Exception e) {
            toRet = generalErrorJson();
        }

        return toRet;
    }

    /**
     * Opens a chooser titled "Send to" for plain text. There is no permission check or return
     * value, so an exception from startActivity propagates to the caller.
     */
    public void share(String data) {
        Intent shareText = new Intent();
        shareText.setAction(Intent.ACTION_SEND);
        shareText.putExtra(Intent.EXTRA_TEXT, data);
        shareText.setType("text/plain");
        Intent shareTextEdit = Intent.createChooser(shareText, "Send to");
        // The flag is set on the chooser intent because that is the one actually started from the
        // stored context.
        shareTextEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareTextEdit);
    }

    /**
     * Delegates to LocationUtils.isLocationEnabled; the location getters treat a false result the
     * same as a missing bubble permission.
     */
    private boolean checkLocationPermission(Context c) {
        return LocationUtils.isLocationEnabled(c);
    }

    private JSONObject userDetailsToJson(SodaUser user) throws JSONException {
        JSONObject userJson = new JSONObject();

        // The user id is encoded before exposure while the names go out as stored. With org.json's
        // put, a null name removes the key, so it is absent rather than null.
        userJson.put(KEY_USER_USERID, IdEncoder.encode(user.getUserId()));
        userJson.put(KEY_USER_FIRSTNAME, user.getFirstName());
        userJson.put(KEY_USER_LASTNAME, user.getLastName());
        userJson.put(KEY_USER_USERNAME, user.getUserName());

        return userJson;
    }

    private static JSONObject locationToJson(Location location) throws JSONException {
        JSONObject locJson = new JSONObject();

        // Numbers become strings via String.valueOf, for example latitude 51.5 becomes "51.5" and
        // a float accuracy of 12 becomes "12.0".
        locJson.put(KEY_LOC_LAT, String.valueOf(location.getLatitude()));
        locJson.put(KEY_LOC_LON, String.valueOf(location.getLongitude()));
        locJson.put(KEY_LOC_ACC, String.valueOf(location.getAccuracy()));
        // Location.getTime is epoch milliseconds, which is converted to LOC_DATE_FORMAT text.
        locJson.put(KEY_LOC_TS, ParamEncoder.formatTimestamp(location.getTime(),
                LOC_DATE_FORMAT));

        return locJson;
    }

    private static String noDataErrorJson() {
        // Produces {"success":false,"result":{"errorId":5}}; the two helpers below differ only in
        // the code, 0 and 1.
        return buildResult(false, buildError(ERROR_CODE_NO_DATA_UNAVAILABLE));
    }

    private static String generalErrorJson() {
        return buildResult(false, buildError(ERROR_CODE_GENERAL));
    }

    private String noPermissionErrorJson() {
        return buildResult(false, buildError(ERROR_CODE_NO_PERMISSION));
    }

    /**
     * Returns null if put throws. buildResult then emits an envelope without a result key, because
     * putting null removes the mapping.
     */
    private static JSONObject buildError(int code) {
        JSONObject error = new JSONObject();

        try {
            error.put(RESULT_KEY_ERROR, code);
        } catch (JSONException e) {
            error = null;
        }

        return error;
    }

    /**
     * Returns null after logging if serialization fails, and callers return that null to the
     * bubble unchanged. A null result omits the result key.
     */
    private static String buildResult(boolean success, JSONObject result) {
        String toRet = null;

        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(RESULT_KEY_SUCCESS_INDICATOR, success);
            resultJson.put(RESULT_KEY_RESULT, result);
            toRet = resultJson.toString();
        } catch (JSONException e) {
            Logger.log(TAG, Log.ERROR, "Failed to build json result: " + e.getLocalizedMessage());
        }
        return toRet;
    }

    /**
     * A null list denies everything; otherwise an exact, case-sensitive List.contains match for
     * "ALL" or the requested name grants access.
     */
    private boolean checkBubblePermission(String permission) {
        return bubblePermissions != null && (
                bubblePermissions.contains(PERMISSION_ALL) || bubblePermissions.contains(permission)
        );
    }

    /**
     * Array counterpart of the object overload, used for participants and keyboard languages;
     * unlike that overload, it returns null without logging when serialization fails.
     */
    private static String buildResult(boolean success, JSONArray result) {
        String toRet = null;

        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(RESULT_KEY_SUCCESS_INDICATOR, success);
            resultJson.put(RESULT_KEY_RESULT, result);
            toRet = resultJson.toString();
        } catch (JSONException e) {
            // result stays null
        }
        return toRet;
    }

    /**
     * Receives the full envelope string for getCurrentLocationJson, whether success or error; in
     * the missing-listener and no-permission cases it is called before getCurrentLocationJson
     * returns.
     */
    public interface ActiveLocationCallbacks {
        void done(String data);
    }
}

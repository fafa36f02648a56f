/*
 * Request body for registering a device. newInstance builds a Device whose token is the Android ID
 * and whose type is always "android", and Gson writes both under the "device" key.
 */
package com.dorvotia.common.model;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

public class RegisterUserRequest {
    @SerializedName("device")
    public Device device;

    public static RegisterUserRequest newInstance(Context context ) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.device = new Device();
        request.device.token = getAndroidId(context);
        return request;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    static class Device {
        @SerializedName("device_type")
        public final String deviceType = "android";

        @SerializedName("token")
        public String token;
    }

}

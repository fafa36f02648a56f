/*
 * Base for Gson-mapped server responses, holding the error flag, numeric code, exception text and
 * stack trace that every subclass inherits. Helper predicates classify a failure by matching the
 * exception text or the code against the constants here.
 */
package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

public abstract class ApiResponse {
    public static final int INVALID_TOKEN = 401;
    public static final int TOO_YOUNG_ERROR_CODE = 403;
    public static final int NEEDS_AGE_VERIFICATION_CODE = 412;

    @SerializedName("error")
    private boolean mError;

    @SerializedName("code")
    private int mErrorCode;

    @SerializedName("exception")
    private String mException;

    @SerializedName("stack")
    private String mStacktrace;

    public String getStacktrace() {
        return mStacktrace;
    }

    private static final String INVALID_ACCESS_TOKEN = "Invalid Access Token";

    public boolean isAccessTokenExpired() {
        // Exact match only, so extra text or a case difference gives false, as does a null
        // exception.
        return mException != null &&  mException.equals(INVALID_ACCESS_TOKEN);
    }

    private static final String OAUTH_EXCEPTION = "type: OAuthException, code: 2500";

    public boolean oauthException(){
        // Prefix match, so extra detail after the fixed OAuth text still counts.
        return mException != null && mException.startsWith(OAUTH_EXCEPTION);
    }

    /**
     * Will check if {@code mError} is set to true or not.
     * @return whether this response contains an error
     */
    public boolean hasError(){
        return mError;
    }

    public boolean needsAgeVerification() {
        // The code alone is not enough: a 412 or 403 code with the error flag false still returns
        // false.
        return hasError() && (mErrorCode == ApiResponse.NEEDS_AGE_VERIFICATION_CODE || mErrorCode == ApiResponse.TOO_YOUNG_ERROR_CODE);
    }

    public String getException() {
        return mException;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

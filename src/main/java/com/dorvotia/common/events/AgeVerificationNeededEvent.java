/*
 * Carries an error code and, when the two-argument constructor is used, a message for whoever
 * handles the age verification request.
 */
package com.dorvotia.common.events;

/**
 * Indicates that Down should go through the age verification process
 */
public class AgeVerificationNeededEvent {
    private final int mErrorCode;
    /**
     * Stays null when the one-argument constructor is used, so getMessage() can return null.
     */
    private String mMessage;

    public AgeVerificationNeededEvent(int errorCode) {
        mErrorCode = errorCode;
    }

    public AgeVerificationNeededEvent(int errorCode,String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }


    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}

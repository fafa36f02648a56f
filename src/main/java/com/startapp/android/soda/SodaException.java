/*
 * Holds a numeric error code with the message; SodaBubbles builds one from a failed-display event,
 * with -1 when no code is given.
 */
package com.startapp.android.soda;

import com.startapp.android.common.util.BaseException;

public class SodaException extends BaseException {

    private static final long serialVersionUID = 1L;

    private int code;

    public SodaException(String message, int code) {
        super(message, null);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}

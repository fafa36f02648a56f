package com.dorvotia.common.logging;

import timber.log.Timber;

/**
 * Wrapper for providing Timber loggers.
 *
 */
public class TimberProvider {

    /**
     * Always returns the same Timber.PROD instance, shared by every caller.
     */
    public static Timber getInstance() {
        return Timber.PROD;
    }

}

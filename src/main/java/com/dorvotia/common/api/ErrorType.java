package com.dorvotia.common.api;

/**
 * Where a failure came from: the backend, the Facebook or Account Kit login, or the client's own
 * network connection (CLIENT).
 */
public enum ErrorType {
    BWF_API,
    FACEBOOK,
    ACCOUNT_KIT,
    CLIENT
}

package com.dorvotia.common.interfaces;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Callbacks for a Facebook login attempt: the LoginResult on success, or the FacebookException on
 * error.
 */
public interface InterfaceLogin {
	void onLogin(LoginResult loginResult);
	void onError(FacebookException error);
}

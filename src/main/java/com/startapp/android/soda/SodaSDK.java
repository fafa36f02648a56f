/*
 * Static entry points for host apps. initialize and handleSodaMessage first pass the context to
 * SodaContextProvider, then hand off to SodaController or MessageDispatcher. setCurrentUser and
 * addWrapper go straight to the controller.
 */
package com.startapp.android.soda;

import android.content.Context;

import com.startapp.android.soda.messaging.NativeSodaMessageHandler;
import com.startapp.android.soda.messaging.MessageDispatcher;
import com.startapp.android.soda.model.SodaUser;

public class SodaSDK {

    public static void initialize(Context context, String partnerId, String productId) {
        // The short form passes a null current user.
        initialize(context, partnerId, productId, null);
    }

    public static void initialize(Context context, String partnerId, String productId, SodaUser currentUser) {
        SodaContextProvider.getInstance().init(context);
        SodaController.getInstance().initialize(partnerId, productId, currentUser);
    }

    public static void setCurrentUser(SodaUser currentUser) {
        SodaController.getInstance().setCurrentUser(currentUser);
    }

    public static void handleSodaMessage(Context context, String msg, NativeSodaMessageHandler handler) {
        // Initialises the context provider here as well, as initialize does, before the message is
        // dispatched.
        SodaContextProvider.getInstance().init(context);
        MessageDispatcher.handleMessage(msg, handler);
    }

    public static void addWrapper(Context context, String name, String version) {
        SodaController.getInstance().addWrapper(context, name, version);
    }

}

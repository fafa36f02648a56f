package com.dorvotia.common.adapters;

import android.content.Context;

public final class ChatAdapter_
    extends ChatAdapter
{

    private Context context_;

    private ChatAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ChatAdapter_ getInstance_(Context context) {
        return new ChatAdapter_(context);
    }

    /**
     * Reruns initialisation on this same instance with a new root context. ChatAdapter injects
     * nothing, so its rows are still built from the context it was created with.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}

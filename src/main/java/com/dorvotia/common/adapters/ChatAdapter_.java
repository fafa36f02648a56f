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
     * Swaps in a new context and reruns initialisation on this same instance.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}

/*
 * Subclass of InboxAdapter created through getInstance_; init_ has nothing to set, so construction
 * and rebind only store the context in context_.
 */
package com.dorvotia.common.adapters;

import android.content.Context;

public final class InboxAdapter_
    extends InboxAdapter
{

    private Context context_;

    private InboxAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static InboxAdapter_ getInstance_(Context context) {
        return new InboxAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Subclass of SearchAdapterV3 with a private constructor, so getInstance_ is the way in; it builds
 * a new adapter on each call rather than reusing one. rebind only replaces the stored context_.
 */
package com.dorvotia.common.adapters;

import android.content.Context;

public final class SearchAdapterV3_
    extends SearchAdapterV3
{

    private Context context_;

    private SearchAdapterV3_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static SearchAdapterV3_ getInstance_(Context context) {
        return new SearchAdapterV3_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}

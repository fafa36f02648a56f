/*
 * Builds FriendListAdapter instances: getInstance_ runs the private constructor, which passes the
 * context to the superclass and then has init_ set mApp.
 */
package com.dorvotia.common.adapters;

import android.content.Context;

import com.dorvotia.flavor.app.ApplicationMain_;

public final class FriendListAdapter_
    extends FriendListAdapter
{

    private Context context_;

    private FriendListAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static FriendListAdapter_ getInstance_(Context context) {
        return new FriendListAdapter_(context);
    }

    private void init_() {
        mApp = ApplicationMain_.getInstance();
    }

    /**
     * Resets only context_ and mApp; mContext, mActivity and mApi in the superclass keep their
     * constructor values.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Carries the fragment to show, its tag and whether the swap should be added to the back stack.
 */
package com.dorvotia.common.events;

import android.support.v4.app.Fragment;

/**
 * Signals that the current fragment should be changed
 */
public class ChangeFragmentEvent {
    public Fragment mFragment = null;
    public boolean mAddToBackStack = false;
    public String mTag = null;

    /**
     * Never adds to the back stack; the three-argument constructor is needed to request that.
     */
    public ChangeFragmentEvent(Fragment fragment, String tag) {
        mFragment = fragment;
        mTag = tag;
        mAddToBackStack = false;
    }

    public ChangeFragmentEvent(Fragment fragment, boolean addToBackStack, String tag) {
        mFragment = fragment;
        mAddToBackStack = addToBackStack;
        mTag = tag;
    }
}

/*
 * Builds the tag a fragment pager assigns to the fragment at a given position in a given view.
 */
package com.dorvotia.common.utils;

public class FragmentUtils {

    /**
     * Joins the parts with colons, so view 5 and position 2 give "android:switcher:5:2".
     */
    public static String makeFragmentPagerTag(int viewId, int position) {
        return "android:switcher:"+viewId+":"+position;
    }
}

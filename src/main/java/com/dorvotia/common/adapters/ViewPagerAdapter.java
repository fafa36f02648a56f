/*
 * Base pager adapter whose page key is the page's own view. instantiateItem adds the view that
 * getView returns, destroyItem removes it, and isViewFromObject compares by identity.
 */
package com.dorvotia.common.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter of plain views: each page is the view getView builds for its position.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    public abstract View getView(int position, ViewPager pager);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container must be a ViewPager; otherwise this cast throws ClassCastException.
        View view = getView(position, (ViewPager) container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

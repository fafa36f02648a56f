/*
 * Extends the support ViewPager with two switches for touch handling. When touches are disabled,
 * both handlers report every event as consumed. When only paging is disabled, they report events
 * as unhandled, so a swipe never changes the page.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableableCustomViewPager extends ViewPager {

    private boolean isPagingEnabled = true;
    private boolean areTouchesEnabled = true;

    public DisableableCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true swallows the event, so neither the pager nor its children react to it.
        if (!areTouchesEnabled) {
            return true;
        } else if (this.isPagingEnabled) {
            // If the base handler throws either of these two exceptions, the error is printed and
            // the method falls through to return false.
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }

        }



        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
         if (!areTouchesEnabled) {
             return true;
         } if (this.isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }

    public void setTouchesEnabled(boolean enabled) {
        this.areTouchesEnabled = enabled;
    }
}

// Stand-in for android.support.v4.view.CustomViewPager (no such class in the support library):
// the plain support ViewPager that DisableableCustomViewPager extends.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

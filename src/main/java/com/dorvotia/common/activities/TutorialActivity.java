/*
 * Runs a four-page first-run tutorial in a pager that ignores swipes, so pages change only through
 * onAdvanceTutorialEvent. After the last page it records in GlobalData_ that the tutorial was
 * shown and closes. Each page is built with the match_female flag, which is read once from the
 * launching Intent.
 */
package com.dorvotia.common.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvotia.common.R;
import com.dorvotia.common.fragment.tutorial.TutorialPage1Fragment_;
import com.dorvotia.common.fragment.tutorial.TutorialPage2Fragment_;
import com.dorvotia.common.fragment.tutorial.TutorialPage3Fragment_;
import com.dorvotia.common.fragment.tutorial.TutorialPage4Fragment_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.views.DisableableViewPager;

/**
 * First-run tutorial. The pages move on through their own gestures, so the pager itself does not
 * swipe. The "match_female" extra picks the demo profiles shown.
 */
public class TutorialActivity extends FragmentActivity {

    private DisableableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tutorial);

        // A missing extra reads as false; the anonymous adapter captures the value and passes it
        // to every page it builds.
        final boolean matchFemale = getIntent().getBooleanExtra("match_female", false);
        mViewPager = findViewById(R.id.vp_tutorial);
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager has no
                // fragment for that position, so pages restored after recreation are reused.
                switch (position) {
                    case 0:
                        return TutorialPage1Fragment_.builder().mMatchFemale(matchFemale).build();
                    case 1:
                        return TutorialPage2Fragment_.builder().mMatchFemale(matchFemale).build();
                    case 2:
                        return TutorialPage3Fragment_.builder().mMatchFemale(matchFemale).build();
                    // Catches position 3; getCount keeps positions within 0 to 3.
                    default:
                        return TutorialPage4Fragment_.builder().mMatchFemale(matchFemale).build();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }

    /**
     * Shows the next page; after the last one the tutorial counts as shown and closes.
     */
    public void onAdvanceTutorialEvent() {
        // Example: on index 2 next is 3, below the count of 4, so the fourth page shows; on index
        // 3 next is 4 and the tutorial ends.
        int next = mViewPager.getCurrentItem() + 1;
        if (next < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(next);
        } else {
            new GlobalData_(this).edit().hasShownTutorial().put(true).apply();
            finish();
        }
    }
}

/*
 * Final tutorial step: a two-page ViewPager of demo profile cards with a hand hint that loops
 * leftward. Swiping to the second page calls advanceTutorial, which after one second stores
 * hasShownTutorial as true and finishes the hosting activity. initViews wires the touch and page
 * listeners, sets the adapter and builds the animation. onResume starts the hint, onPause cancels
 * it, and the end listener restarts it only while the fragment is resumed.
 */
package com.dorvotia.common.fragment.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.adapters.ViewPagerAdapter;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.utils.AndroidUtils;
import com.dorvotia.common.views.DemoProfileView;
import com.dorvotia.common.views.DemoProfileView_;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.frg_tutorial_pg_3)
public class TutorialPage3Fragment extends Fragment {

    @FragmentArg("match_female")
    boolean mMatchFemale;

    @Pref
    GlobalData_ mGlobalData;

    @ViewById(R.id.viewpager)
    ViewPager mViewPager;

    @ViewById(R.id.img_hand_left)
    ImageView mHand;

    /**
     * Holds the TutorialAdapter set up in initViews.
     */
    ViewPagerAdapter mAdapter;

    AnimatorSet mHandAnimation;

    /**
     * An inner, non-static class, so getView reads the enclosing fragment's mMatchFemale when each
     * page is built.
     */
    public class TutorialAdapter extends ViewPagerAdapter {

        private final Context mContext;

        public TutorialAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View getView(int index, ViewPager parent) {
            // A fresh card is built for each requested page. Index 0 uses the first image and
            // index 1 the second; because getCount is 2, no other index is requested.
            DemoProfileView profileView = DemoProfileView_.build(mContext, null);
            if (index == 0) {
                profileView.bindData(mMatchFemale ? R.drawable.tutorial_img_female_1 : R.drawable.tutorial_img_male_1);
            } else if (index == 1) {
                profileView.bindData(mMatchFemale ? R.drawable.tutorial_img_female_2: R.drawable.tutorial_img_male_2);
            }
            return profileView;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @AfterViews
    void initViews() {
        mAdapter = new TutorialAdapter(getActivity());
        // Attached before the adapter is set. It only asks the ancestors of the pager not to steal
        // the gesture.
        mViewPager.setOnTouchListener(mSuppressInterceptListener);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mAdapter);

        mHandAnimation = new AnimatorSet();

        // -60 dp is converted to pixels for the device, for example -120 px on a screen with a
        // density of 2.
        int leftTranslationX = AndroidUtils.dpToPixels(getActivity(), -60f);

        ObjectAnimator leftAnimator =
                ObjectAnimator.ofFloat(mHand, "translationX", leftTranslationX);
        // The hand moves left over 1000 ms, then returns to 0 over 750 ms, so each loop lasts 1750
        // ms.
        leftAnimator.setDuration(1000);

        ObjectAnimator rightAnimator =
                ObjectAnimator.ofFloat(mHand, "translationX", 0);
        rightAnimator.setDuration(750);

        mHandAnimation.play(leftAnimator).before(rightAnimator);
        mHandAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Not restarted while paused: the cancel in onPause ends the set too, and onResume
                // starts it again.
                if (isResumed())
                    mHandAnimation.start();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        mHandAnimation.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandAnimation.start();

        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "tutorial_swipe_left_shown");
    }

    /**
     * Posted to the UI thread after 1000 ms, so the second page is visible for a second before the
     * activity closes.
     */
    @UiThread(delay = 1000)
    void advanceTutorial() {
        finishActivity();
    }

    private void finishActivity() {
        // The flag is written before finish. The activity is checked because the fragment may be
        // detached when the delayed call runs.
        mGlobalData.edit().hasShownTutorial().put(true).apply();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    //
    // Listeners
    //

    private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Applies only at ACTION_DOWN, so the disallow request covers the gesture that starts
            // there.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
                }
            }

            // Returning false leaves the event unconsumed, so the ViewPager still handles the
            // swipe itself.
            return false;
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With two pages, only position 1 triggers this. Swiping back to page 0 does not
            // cancel a call that is already posted.
            if (position != 0) {
                advanceTutorial();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}

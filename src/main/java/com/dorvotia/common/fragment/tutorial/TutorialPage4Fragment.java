/*
 * Shows the last tutorial page: a two-page swipeable pager of demo profile images, with an
 * animated hand looping left and back as a swipe hint. The match_female argument picks which image
 * set the adapter shows. Swiping to the second page waits one second, marks the tutorial as shown
 * in preferences and finishes the hosting activity. The hand animation is built once after views
 * are injected, started in onResume and cancelled in onPause. Its end listener restarts it only
 * while the fragment is resumed, so it loops only while the page is in the foreground.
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

@EFragment(R.layout.frg_tutorial_pg_4)
public class TutorialPage4Fragment extends Fragment {

    /**
     * Read by the inner adapter to choose the female or male demo drawables for both pages.
     */
    @FragmentArg("match_female") boolean mMatchFemale;

    @ViewById(R.id.viewpager) ViewPager mViewPager;
    @ViewById(R.id.img_hand_left) ImageView mHand;

    @Pref GlobalData_ mGlobalData;
    ViewPagerAdapter mAdapter;

    AnimatorSet mHandAnimation;

    /**
     * Returning false leaves the event to the pager itself. The disallow request is made only on
     * ACTION_DOWN, and it covers the gesture that the down starts.
     */
    private View.OnTouchListener mSuppressInterceptListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // suppress the parents from stealing the scroll gesture from the view pager
            if (event.getAction() == MotionEvent.ACTION_DOWN && v instanceof ViewGroup) {
                ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 is the starting page. With a count of 2, the only other page is 1, so
            // reaching it ends the tutorial.
            if (position != 0) {
                advanceTutorial();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Runs once views are injected, which is before onResume, so mHandAnimation exists when
     * onResume first starts it.
     */
    @AfterViews void initViews() {
        mAdapter = new TutorialAdapter(getActivity());

        mViewPager.setOnTouchListener(mSuppressInterceptListener);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mAdapter);

        mHandAnimation = new AnimatorSet();
        // The hand slides 60dp to the left over 1000 ms, then back to translation 0 over 750 ms,
        // so one cycle takes 1750 ms.
        final int translation = AndroidUtils.dpToPixels(getActivity(), -60);
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(mHand, "translationX", translation);
        leftAnimator.setDuration(1000);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(mHand, "translationX", 0);
        rightAnimator.setDuration(750);
        // play().before() runs the two animators one after the other rather than together.
        mHandAnimation.play(leftAnimator).before(rightAnimator);
        mHandAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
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
        // Cancelling the set also fires onAnimationEnd, but isResumed() is already false by then,
        // so the loop stops until onResume.
        mHandAnimation.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandAnimation.start();
    }

    /**
     * Runs on the UI thread one second after the page is selected. The fragment may have lost its
     * activity by then, which is why finishActivity checks for null.
     */
    @UiThread(delay=1000)
    void advanceTutorial() {
        finishActivity();
    }

    private void finishActivity() {
        // The flag is written before the activity check, so it is recorded even if the activity is
        // already gone; apply() saves asynchronously.
        mGlobalData.edit().hasShownTutorial().put(true).apply();
        FragmentActivity act = getActivity();
        if (act != null) {
            act.finish();
        }
    }

    /**
     * A non-static inner class, so it can read the fragment's mMatchFemale.
     */
    public class TutorialAdapter extends ViewPagerAdapter {

        private final Context mContext;

        public TutorialAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View getView(int pos, ViewPager vp) {
            DemoProfileView view = DemoProfileView_.build(mContext, null);
            // Only positions 0 and 1 get an image; getCount keeps the pager to those two.
            if (pos == 0) {
                view.bindData(mMatchFemale ? R.drawable.tutorial_img_female_1 : R.drawable.tutorial_img_male_1);
            } else if (pos == 1) {
                view.bindData(mMatchFemale ? R.drawable.tutorial_img_female_2 : R.drawable.tutorial_img_male_2);
            }
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

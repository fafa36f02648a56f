/*
 * Tutorial step that shows a demo profile card with a looping hand hint. When the card reports a
 * swipe down, it tells the hosting TutorialActivity to advance after one second. initViews binds
 * the card and builds the animation once views are injected. onResume starts the hint, onPause
 * cancels it, and the end listener restarts it only while the fragment is resumed.
 */
package com.dorvotia.common.fragment.tutorial;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.activities.TutorialActivity;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.views.DemoProfileView;
import com.dorvotia.common.views.ProfileMode;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Swipe-down step.
 * This fragment represents the second screen of the tutorial.
 */
@EFragment(R.layout.frg_tutorial_pg_2)
public class TutorialPage2Fragment extends Fragment {

    /**
     * Selects the female or male demo image. This step binds the same first image as the swipe-up
     * step.
     */
    @FragmentArg("match_female")
    boolean mMatchFemale;

    @ViewById(R.id.profile_view)
    DemoProfileView mProfileView;

    @ViewById(R.id.img_hand_down)
    ImageView mHand;

    AnimatorSet mHandAnimation;

    @AfterViews
    void initViews() {
        mProfileView.bindData(mMatchFemale ? R.drawable.tutorial_img_female_1 : R.drawable.tutorial_img_male_1);
        mProfileView.setOnProfileModeSetListener(new DemoProfileView.OnProfileModeSetListener() {
            @Override
            public void onProfileModeSet(ProfileMode mode) {
                // Only SWIPED_DOWN advances the tutorial; every other mode is ignored.
                if (mode == ProfileMode.SWIPED_DOWN) {
                    showNext();
                }
            }
        });

        mHandAnimation = new AnimatorSet();
        // The hand drops 250 px over 2500 ms, then returns to 0 over 750 ms, so each loop lasts
        // 3250 ms before the end listener starts it again.
        ObjectAnimator downAnimator =
                ObjectAnimator.ofFloat(mHand, "translationY", 250);
        downAnimator.setDuration(2500);

        ObjectAnimator upAnimator =
                ObjectAnimator.ofFloat(mHand, "translationY", 0);
        upAnimator.setDuration(750);

        mHandAnimation.play(downAnimator).before(upAnimator);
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

    /**
     * Posted to the UI thread after 1000 ms. The activity is checked because the fragment may be
     * detached by then, and the host must be a TutorialActivity or the cast fails.
     */
    @UiThread(delay = 1000)
    void showNext() {
        if (getActivity() != null) {
            ((TutorialActivity)getActivity()).onAdvanceTutorialEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandAnimation.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The set exists here because initViews runs before the first resume. The analytics event
        // is sent on every resume, including returns from pause.
        mHandAnimation.start();
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "tutorial_date_shown");
    }
}

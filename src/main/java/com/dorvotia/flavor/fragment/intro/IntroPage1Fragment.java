/*
 * Offsets the logo by the resource distance whenever views are set up. It listens on the bus only
 * between onResume and onPause. An intro start event received then animates the logo back to zero
 * translation over the resource duration.
 */
package com.dorvotia.flavor.fragment.intro;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.IntroStartAnimationEvent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.res.IntegerRes;

/**
 * First intro page: the logo starts low and slides up with the login buttons when the intro start
 * animation runs.
 */
@EFragment(R.layout.frg_intro_page_1)
public class IntroPage1Fragment extends Fragment {

    @ViewById(R.id.img_logo)
    ImageView mLogo;

    @DimensionPixelSizeRes(R.dimen.logo_translation_y)
    int LOGO_TRANSLATION_Y;
    @IntegerRes(R.integer.intro_start_animation_slide_duration)
    int INTRO_SLIDE_DURATION;

    @AfterViews
    void initViews() {
        // Runs each time the fragment's view is created, so a recreated page puts the logo at the
        // offset again.
        ViewHelper.setTranslationY(mLogo, LOGO_TRANSLATION_Y);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is limited to the resumed state.
        BusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        // Unregistered before the superclass pause. An event posted while paused is missed, and
        // the logo stays offset.
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Subscribe
    @UiThread
    public void onIntroStartAnimationEvent(IntroStartAnimationEvent event) {
        // Animates from the current translation to 0. Another event once the logo is at 0 shows no
        // motion.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLogo, "translationY", 0f);
        animator.setDuration(INTRO_SLIDE_DURATION);
        animator.start();
    }
}

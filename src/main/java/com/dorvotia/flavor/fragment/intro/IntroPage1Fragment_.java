/*
 * During onCreate the fragment's own notifier is current while init_ registers with it and reads
 * the resources. onCreateView keeps the inflated root in contentView_. onViewCreated fires the
 * notifier, so onViewChanged binds mLogo and calls initViews. onDestroyView drops both references,
 * so lookups by id work only between onCreateView and onDestroyView.
 */
package com.dorvotia.flavor.fragment.intro;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.events.IntroStartAnimationEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates frg_intro_page_1, injects the resources and the logo view, and runs the bus handler on
 * the UI thread.
 */
public final class IntroPage1Fragment_
    extends IntroPage1Fragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the registration inside init_ reaches this fragment's notifier, then
        // restored after the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup gives
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // IntroPage1Fragment does not override onCreateView, and Fragment's default returns null.
        // So frg_intro_page_1 is inflated here, unattached, as the container requires for
        // fragments.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_intro_page_1, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no part of a destroyed view hierarchy while it stays alive
        // without a view.
        contentView_ = null;
        mLogo = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() must be non-null here. onCreate comes after the fragment is attached, so
        // it is.
        Resources resources_ = this.getActivity().getResources();
        this.LOGO_TRANSLATION_Y = resources_.getDimensionPixelSize(R.dimen.logo_translation_y);
        this.INTRO_SLIDE_DURATION = resources_.getInteger(R.integer.intro_start_animation_slide_duration);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the superclass so the view exists when the binding and initViews run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntroPage1Fragment_.FragmentBuilder_ builder() {
        return new IntroPage1Fragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mLogo = ((ImageView) hasViews.internalFindViewById(R.id.img_logo));
        initViews();
    }

    @Override
    @Subscribe
    public void onIntroStartAnimationEvent(final IntroStartAnimationEvent event) {
        // The superclass handler, with its animator, always runs on the UI thread, whichever
        // thread posted the event.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntroPage1Fragment_.super.onIntroStartAnimationEvent(event);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<IntroPage1Fragment_.FragmentBuilder_, IntroPage1Fragment>
    {

        @Override
        public IntroPage1Fragment build() {
            // Builds IntroPage1Fragment_ because IntroPage1Fragment alone inflates no layout and
            // gets no resource values.
            IntroPage1Fragment_ fragment_ = new IntroPage1Fragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

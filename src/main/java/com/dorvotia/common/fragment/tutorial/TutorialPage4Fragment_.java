/*
 * Subclass of TutorialPage4Fragment that fills in its preferences, its fragment argument and its
 * views, and delays each tutorial advance. During onCreate it makes its own notifier current so
 * that init_ registers this fragment as a view-change listener. onCreateView keeps the parent's
 * view or inflates frg_tutorial_pg_4. onViewCreated then fires the notifier, which calls
 * onViewChanged to find the pager and hand image and run initViews. The builder sets the
 * match_female argument that init_ reads back.
 */
package com.dorvotia.common.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.prefs.GlobalData_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialPage4Fragment_
    extends TutorialPage4Fragment
    implements HasViews, OnViewChangedListener
{

    public final static String M_MATCH_FEMALE_ARG = "match_female";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mGlobalData and mMatchFemale are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, because contentView_ is null at
        // those times.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_tutorial_pg_4, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references along with the view; onViewChanged assigns them again when a
        // new view is created.
        contentView_ = null;
        mViewPager = null;
        mHand = null;
    }

    private void init_(Bundle savedInstanceState) {
        mGlobalData = new GlobalData_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialPage4Fragment_.FragmentBuilder_ builder() {
        return new TutorialPage4Fragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        mHand = ((ImageView) hasViews.internalFindViewById(R.id.img_hand_left));
        // Runs only after both lookups; either field is null if the layout lacks that id.
        initViews();
    }

    @Override
    void advanceTutorial() {
        // Each call posts its own run of the parent's advanceTutorial to the UI thread, 1000 ms
        // later.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TutorialPage4Fragment_.super.advanceTutorial();
            }
        }, 1000L);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no match_female key, mMatchFemale keeps whatever value the parent
        // gave it.
        if (args!= null) {
            if (args.containsKey(M_MATCH_FEMALE_ARG)) {
                mMatchFemale = args.getBoolean(M_MATCH_FEMALE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TutorialPage4Fragment_.FragmentBuilder_, TutorialPage4Fragment>
    {

        @Override
        public TutorialPage4Fragment build() {
            TutorialPage4Fragment_ fragment_ = new TutorialPage4Fragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * For example, builder().mMatchFemale(true).build() gives a fragment whose mMatchFemale is
         * true once onCreate has run.
         */
        public TutorialPage4Fragment_.FragmentBuilder_ mMatchFemale(boolean mMatchFemale) {
            args.putBoolean(M_MATCH_FEMALE_ARG, mMatchFemale);
            return this;
        }

    }

}

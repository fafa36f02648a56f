/*
 * Extends ProfilePictureFragment: it fills the mUrls, mPosition and mExpanded fields from the
 * fragment arguments, provides the layout when the parent supplies none, then binds the image
 * container and calls bindData once the view exists. onCreate installs this instance's
 * OnViewChangedNotifier only for the duration of init_ and the parent's onCreate, so the
 * registration made in init_ lands on it. onViewCreated later fires that notifier, which calls
 * onViewChanged with lookups against the retained content view. FragmentBuilder_ writes the same
 * argument keys that injectFragmentArguments_ reads.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvotia.common.R;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfilePictureFragment_ extends ProfilePictureFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each constant's value equals the literal key used in injectFragmentArguments_ and in the
     * builder setters, so callers can use either.
     */
    public final static String M_EXPANDED_ARG = "mExpanded";
    public final static String M_POSITION_ARG = "mPosition";
    public final static String M_URLS_ARG = "mUrls";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so argument-backed fields already hold their values
        // when the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; the cast is unchecked, so a
        // view of another type fails only where the caller assigns it.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins; inflation with attachToRoot false is the fallback,
        // leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_profile_picture, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so dropping these references keeps the destroyed
        // hierarchy from being held.
        contentView_ = null;
        mImageContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated has finished, so fields are bound only once the
        // view is fully set up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfilePictureFragment_.FragmentBuilder_ builder() {
        return new ProfilePictureFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks cnt_image the field is null when bindData runs.
        mImageContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.cnt_image));
        bindData();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or a missing key, the field keeps whatever value it had; for example,
        // omitting mPosition leaves its default int.
        if (args != null) {
            if (args.containsKey("mUrls")) {
                mUrls = args.getStringArrayList("mUrls");
            }
            if (args.containsKey("mPosition")) {
                mPosition = (args.getInt("mPosition"));
            }
            if (args.containsKey("mExpanded")) {
                mExpanded = (args.getBoolean("mExpanded"));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ProfilePictureFragment_.FragmentBuilder_, ProfilePictureFragment> {


        @Override
        public ProfilePictureFragment build() {
            ProfilePictureFragment_ fragment_ = new ProfilePictureFragment_();
            // args holds every value the setters put in, so a builder with no setter calls yields
            // a fragment whose fields all keep their defaults.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProfilePictureFragment_.FragmentBuilder_ mUrls(ArrayList<String> mUrls) {
            args.putStringArrayList("mUrls", mUrls);
            return this;
        }

        public ProfilePictureFragment_.FragmentBuilder_ mPosition(int mPosition) {
            args.putInt("mPosition", mPosition);
            return this;
        }

        public ProfilePictureFragment_.FragmentBuilder_ mExpanded(boolean mExpanded) {
            args.putBoolean("mExpanded", mExpanded);
            return this;
        }

    }

}

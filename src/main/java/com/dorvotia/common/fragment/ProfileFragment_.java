/*
 * Subclass of ProfileFragment that reads a serialized Friend argument during onCreate and inflates
 * frg_profile when the base returns no view. It binds the single profile view and then calls
 * intializeViews. The builder stores the Friend under the key the injector reads, so
 * builder().mFriend(f).build() yields a fragment whose mFriend is set before the base onCreate
 * runs. No API service or app data is injected here.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.views.ProfileView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This key matches the literal the builder's mFriend setter writes.
     */
    public final static String M_FRIEND_ARG = "mFriend";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current during init_ so its registration attaches here,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null outside the lifetime of the content view.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base view if one is returned, otherwise inflates the default layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Released with the root view and rebound by onViewChanged.
        mProfileView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mProfileView = ((ProfileView) hasViews.internalFindViewById(R.id.profile_view));
        // Called only after mProfileView is assigned, which is null if the layout lacks the id.
        intializeViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_FRIEND_ARG)) {
                // The value is read back as a Serializable and cast to Friend, and an absent key
                // leaves mFriend unchanged.
                mFriend = ((Friend) args.getSerializable(M_FRIEND_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment>
    {


        @Override
        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProfileFragment_.FragmentBuilder_ mFriend(Friend mFriend) {
            // Writes under the key that M_FRIEND_ARG names, which is what injectFragmentArguments_
            // looks for.
            args.putSerializable("mFriend", mFriend);
            return this;
        }

    }

}

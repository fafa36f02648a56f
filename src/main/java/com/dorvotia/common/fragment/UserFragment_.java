/*
 * Extends UserFragment: it sets mApi before the parent's onCreate, binds the scroll view, profile
 * image, name and two tab views after the view is created, and wires the edit-profile button to
 * editProfile. onCreate temporarily installs this instance's OnViewChangedNotifier so that init_
 * registers the fragment with it, and onViewCreated fires it to run onViewChanged against the held
 * content view. User events from the Otto bus are moved onto the UI thread before the parent's
 * handler sees them, and onDestroyView nulls all five view fields.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.User;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserFragment_ extends UserFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever the content view is not held, so lookups before onCreateView or
        // after onDestroyView find nothing.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when non-null; otherwise frg_user is inflated without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_user, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mScrollView = null;
        mProfileImage = null;
        mName = null;
        mSettingsTab = null;
        mNotificationsTab = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so mApi is available when the parent's onCreate runs.
        mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the parent's onViewCreated returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserFragment_.FragmentBuilder_ builder() {
        return new UserFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; a view of the wrong type makes the cast throw.
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollview));
        // These two views must exist in the inflated layout, or the fields stay null.
        mProfileImage = ((ImageView) hasViews.internalFindViewById(R.id.img_profile));
        mName = ((TextView) hasViews.internalFindViewById(R.id.tv_username));
        mSettingsTab = ((CheckedTextView) hasViews.internalFindViewById(R.id.tab_settings));
        mNotificationsTab = ((CheckedTextView) hasViews.internalFindViewById(R.id.tab_notifications));
        View view_btn_edit_profile = hasViews.internalFindViewById(R.id.btn_edit_profile);
        // Without this button in the layout no edit handler is attached and no error is raised.
        if (view_btn_edit_profile!= null) {
            view_btn_edit_profile.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserFragment_.this.editProfile();
                }

            });
        }
        // Runs after all five fields and the click listener are set.
        initViews();
    }

    @Override
    @Subscribe
    public void onReceiveUser(final User user) {
        // The event is passed to the UI thread with zero delay, so the parent's onReceiveUser runs
        // there whichever thread posted it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // UserFragment_.super calls the parent's handler rather than this override,
                // avoiding endless rescheduling.
                UserFragment_.super.onReceiveUser(user);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<UserFragment_.FragmentBuilder_, UserFragment> {


        @Override
        public UserFragment build() {
            UserFragment_ fragment_ = new UserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}

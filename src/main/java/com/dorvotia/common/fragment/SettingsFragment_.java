/*
 * Extends SettingsFragment: it creates its preference stores, application and API references
 * before the parent's onCreate, binds eleven views and fifteen click targets once the view exists,
 * and moves bus events onto the UI thread. onCreate briefly swaps in this instance's
 * OnViewChangedNotifier so that init_ registers this fragment with it; onViewCreated then fires
 * it, and onViewChanged does the lookups against the content view held since onCreateView. Each
 * button maps to one parent method, and initViews runs only after all bindings are in place.
 * onDestroyView clears every bound field so the destroyed view can be freed while the fragment
 * stays alive.
 */
package com.dorvotia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.User;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.views.FontTextView;
import com.dorvotia.flavor.app.ApplicationMain_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_ extends SettingsFragment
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
        // Yields null whenever no view is held, that is before onCreateView or after
        // onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent is kept; frg_settings is inflated only when the parent returns
        // null, not attached to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.frg_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All eleven fields bound in onViewChanged are reset here, so code that reads them after
        // the view is gone sees null.
        contentView_ = null;
        mGetMatchCheckBox = null;
        mBangabilityScoreCheckBox = null;
        mBwfEventsCheckBox = null;
        mBwfChangesCheckBox = null;
        mFacebookNotificationNewMatch = null;
        mAppVersionName = null;
        mMembership = null;
        mCoins = null;
        ftvDebug = null;
        llDebug = null;
        tvPaywall = null;
    }

    /**
     * getActivity is read during onCreate, when the fragment is attached; the three preference
     * objects, mApp and mApi are all set before initRequests, which runs last and still ahead of
     * the parent's onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        mAppData = new AppData_(getActivity());
        mUserPrefs = new UserPrefs_(getActivity());
        mGlobalData = new GlobalData_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = ApplicationMain_.getInstance();
        mApi = BwfApiV3Service_.getInstance_(getActivity());
        initRequests();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the parent never sees the view fields bound
        // during that call.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsFragment_.FragmentBuilder_ builder() {
        return new SettingsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the layout leaves its field null, and the cast throws if the view
        // there has a different type.
        mGetMatchCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.switch_get_match));
        mBangabilityScoreCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.switch_bangability_score));
        mBwfEventsCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.switch_bwf_events));
        mBwfChangesCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.switch_bwf_changes));
        mFacebookNotificationNewMatch = ((CheckBox) hasViews.internalFindViewById(R.id.switch_facebook_get_match));
        mAppVersionName = ((TextView) hasViews.internalFindViewById(R.id.txt_app_version_name));
        mMembership = ((TextView) hasViews.internalFindViewById(R.id.tv_membership));
        mCoins = ((TextView) hasViews.internalFindViewById(R.id.tv_coins));
        ftvDebug = ((FontTextView) hasViews.internalFindViewById(R.id.lbl_debug));
        llDebug = ((LinearLayout) hasViews.internalFindViewById(R.id.inc_debug));
        tvPaywall = ((TextView) hasViews.internalFindViewById(R.id.tv_paywall));
        // Buttons are looked up only to attach listeners and are not kept as fields, so nothing
        // needs clearing for them in onDestroyView.
        View view_btn_get_match = hasViews.internalFindViewById(R.id.btn_get_match);
        View view_btn_bangability_score = hasViews.internalFindViewById(R.id.btn_bangability_score);
        View view_btn_bwf_events = hasViews.internalFindViewById(R.id.btn_bwf_events);
        View view_btn_bwf_changes = hasViews.internalFindViewById(R.id.btn_bwf_changes);
        View view_btn_facebook_get_match = hasViews.internalFindViewById(R.id.btn_facebook_get_match);
        View view_btn_restore_purchase = hasViews.internalFindViewById(R.id.btn_restore_purchase);
        View view_btn_spread_the_love = hasViews.internalFindViewById(R.id.btn_spread_the_love);
        View view_btn_rate_this_app = hasViews.internalFindViewById(R.id.btn_rate_this_app);
        View view_btn_message_center = hasViews.internalFindViewById(R.id.btn_message_center);
        View view_btn_feedback = hasViews.internalFindViewById(R.id.btn_feedback);
        View view_btn_terms_of_use = hasViews.internalFindViewById(R.id.btn_terms_of_use);
        View view_btn_privacy_policy = hasViews.internalFindViewById(R.id.btn_privacy_policy);
        View view_btn_manage_my_data = hasViews.internalFindViewById(R.id.btn_manage_my_data);
        View view_btn_log_out = hasViews.internalFindViewById(R.id.btn_log_out);
        View view_btn_del_account = hasViews.internalFindViewById(R.id.btn_del_account);
        // Each listener is attached only when its view exists, so a layout without a given button
        // silently has no handler for it instead of throwing.
        if (view_btn_get_match!= null) {
            view_btn_get_match.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.toggleGetMatch();
                }

            });
        }
        if (view_btn_bangability_score!= null) {
            view_btn_bangability_score.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.toggleBangabilityScore();
                }

            });
        }
        if (view_btn_bwf_events!= null) {
            view_btn_bwf_events.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.toggleBwfEvents();
                }

            });
        }
        if (view_btn_bwf_changes!= null) {
            view_btn_bwf_changes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.toggleBwfChanges();
                }

            });
        }
        if (view_btn_facebook_get_match!= null) {
            view_btn_facebook_get_match.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.toggleFacebookNotificationNewMatch();
                }

            });
        }
        // Clicks call the parent method on the outer fragment instance through
        // SettingsFragment_.this, not on the anonymous listener.
        if (view_btn_restore_purchase!= null) {
            view_btn_restore_purchase.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.restorePurchase();
                }

            });
        }
        if (view_btn_spread_the_love!= null) {
            view_btn_spread_the_love.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.spreadTheLove();
                }

            });
        }
        if (view_btn_rate_this_app!= null) {
            view_btn_rate_this_app.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.RateThisApp();
                }

            });
        }
        if (view_btn_message_center!= null) {
            view_btn_message_center.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showMessageCenter();
                }

            });
        }
        if (view_btn_feedback!= null) {
            view_btn_feedback.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.sendFeedback();
                }

            });
        }
        if (view_btn_terms_of_use!= null) {
            view_btn_terms_of_use.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showTermsOfUse();
                }

            });
        }
        if (view_btn_privacy_policy!= null) {
            view_btn_privacy_policy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showPrivacyPolicy();
                }

            });
        }
        if (view_btn_manage_my_data!= null) {
            view_btn_manage_my_data.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.showManageMyData();
                }

            });
        }
        // The listeners keep a reference to this fragment for as long as their views live.
        if (view_btn_log_out!= null) {
            view_btn_log_out.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.clickedLogout();
                }

            });
        }
        if (view_btn_del_account!= null) {
            view_btn_del_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.deleteAccount();
                }

            });
        }
        // Called after every field is bound and every listener attached, so initViews can read any
        // of the eleven fields; ones missing from the layout are null.
        initViews();
    }

    /**
     * Marked with Otto's Subscribe so a bus this fragment is registered with delivers User events
     * here.
     */
    @Override
    @Subscribe
    public void onReceiveSettingsResponse(final User ev) {
        // The event may be posted from any thread, so the parent's handler is handed to the UI
        // thread with zero delay instead of running on the posting thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // SettingsFragment_.super reaches the parent's handler, not this override, which
                // would otherwise schedule itself again.
                SettingsFragment_.super.onReceiveSettingsResponse(ev);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<SettingsFragment_.FragmentBuilder_, SettingsFragment> {


        @Override
        public SettingsFragment build() {
            // The accumulated args bundle is attached before the fragment is returned, so it is
            // present when onCreate reads getArguments.
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}

/*
 * Subclass that actually runs for this screen. Its onCreate injects dependencies, lets
 * super.onCreate restore state, then sets the layout. Setting the layout binds the views, wires
 * the two click handlers and runs initViews, all before onStart. Each annotated method is
 * overridden to change threads: loadUser runs on a background executor, and onUserLoaded and every
 * bus handler are posted to the main thread. Calls the base class makes to these methods therefore
 * return before the work runs. IntentBuilder_ builds intents that start this class.
 */
package com.dorvotia.common.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.BuyEvent;
import com.dorvotia.common.events.ChangeFragmentEvent;
import com.dorvotia.common.events.CoinRedeemEvent;
import com.dorvotia.common.events.GetFreePicksEvent;
import com.dorvotia.common.events.MatchEvent;
import com.dorvotia.common.events.NewMsgEvent;
import com.dorvotia.common.events.ProfileModeChangeEvent;
import com.dorvotia.common.events.ShowDailyPicksEvent;
import com.dorvotia.common.events.SuperchargeActivateEvent;
import com.dorvotia.common.events.UpgradeEvent;
import com.dorvotia.common.model.ConversationList;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.User;
import com.dorvotia.common.prefs.GlobalData_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API service and prefs, sets activity_daily_pick and binds its views, moves the
 * annotated methods onto the UI thread or a background thread, and declares the bus handlers here,
 * since the bus only finds those of the registered class itself.
 */
public final class ActivityDailyPick_
    extends ActivityDailyPick
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so init_ registers the listener with it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mApi and mGlobalData already exist when restored
        // fragments are recreated.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so restored fragments are already in fl_container when
        // initViews checks it; this call triggers onViewChanged.
        setContentView(R.layout.activity_daily_pick);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mGlobalData = new GlobalData_(this);
        this.mApi = BwfApiV3Service_.getInstance_(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView call rebinds the views and runs initViews again, repeating its
        // server requests.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityDailyPick_.IntentBuilder_ intent(Context context) {
        return new ActivityDailyPick_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        this.mTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        this.mDropDown = ((ImageView) hasViews.internalFindViewById(R.id.iv_drop_down));
        this.mNewMsgBadge = hasViews.internalFindViewById(R.id.iv_new_msg);
        this.mUserImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_user));
        this.mSuperchargeButton = hasViews.internalFindViewById(R.id.iv_supercharge);
        this.mMenu = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_menu));
        View view_ll_title = hasViews.internalFindViewById(R.id.ll_title);
        View view_iv_supercharge = hasViews.internalFindViewById(R.id.iv_supercharge);
        // Listeners are set only on views present in the layout.
        if (view_ll_title!= null) {
            view_ll_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDailyPick_.this.toggleMenu();
                }

            });
        }
        if (view_iv_supercharge!= null) {
            view_iv_supercharge.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityDailyPick_.this.showSuperchargeOffer();
                }

            });
        }
        // Runs last, once every field and click handler is in place.
        initViews();
    }

    @Override
    void loadUser() {
        // The empty id and serial leave the task unnamed and unserialized, so overlapping loadUser
        // calls may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityDailyPick_.super.loadUser();
                } catch (final Throwable e) {
                    // Errors go to the default uncaught-exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onUserLoaded(final User user) {
        // Posted with no delay; user is captured from the background thread that loaded it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onUserLoaded(user);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onMatchEvent(final MatchEvent event) {
        // The event object is used after the bus dispatch has already returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onMatchEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onChangeFragmentEvent(final ChangeFragmentEvent event) {
        // Posted, not run at once, even when called on the main thread. So showFriendList,
        // showDailyPicks and openChat set the title and menu before the fragment changes, and
        // queued changes run in call order.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onChangeFragmentEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onReceiveFriendList(final FriendList friendList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onReceiveFriendList(friendList);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onShowDailyPicksEvent(final ShowDailyPicksEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onShowDailyPicksEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onNewMsgEvent(final NewMsgEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onNewMsgEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onBuyEvent(final BuyEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onBuyEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onGetFreePicksEvent(final GetFreePicksEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onGetFreePicksEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onCoinRedeemEvent(final CoinRedeemEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onCoinRedeemEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onSuperchargeActivateEvent(final SuperchargeActivateEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onSuperchargeActivateEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onUpgradeEvent(final UpgradeEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onUpgradeEvent(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onReceiveConversationList(final ConversationList event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onReceiveConversationList(event);
            }
        }, 0L);
    }

    @Override
    @Subscribe
    public void onProfileModeChangedEvent(final ProfileModeChangeEvent event) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDailyPick_.super.onProfileModeChangedEvent(event);
            }
        }, 0L);
    }

    /**
     * Carries this class as the target; extras and flags are added through the inherited builder
     * methods.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDailyPick_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ActivityDailyPick_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result; any other context starts the activity
            // plainly, and the request code is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned so a caller can chain a transition after the start.
            return new PostActivityStarter(context);
        }

    }

}

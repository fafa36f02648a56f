/*
 * Extends FriendListFragment to supply its wiring: it creates the preference stores, the API
 * service and the application reference, reads fragment arguments, inflates the friend list
 * layout, binds five views and then calls initViews. Bus subscribers and several helper methods
 * are overridden so that the base implementation runs on the UI thread, some after a fixed delay,
 * while two log-related methods run on a background executor. Order matters here: init_ runs in
 * onCreate before the base onCreate, view binding follows the base onViewCreated, and
 * onDestroyView drops every bound view. FragmentBuilder_ packs the two supported arguments into
 * the Bundle that injectFragmentArguments_ reads back.
 */
package com.dorvotia.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.AdditionalFriendDataEvent;
import com.dorvotia.common.events.AgeVerificationNeededEvent;
import com.dorvotia.common.events.ApiErrorEvent;
import com.dorvotia.common.events.BwfAccessTokenRefreshedEvent;
import com.dorvotia.common.events.ClearHistoryAndStartAgainEvent;
import com.dorvotia.common.events.CrushSentEvent;
import com.dorvotia.common.events.ExpandProfileMoreFragmentEvent;
import com.dorvotia.common.events.FriendListRefreshStartedEvent;
import com.dorvotia.common.events.GoToFriendAtPositionEvent;
import com.dorvotia.common.events.MatchEvent;
import com.dorvotia.common.events.ProfileModeChangeEvent;
import com.dorvotia.common.events.ReceiveAdditionalFriendsEvent;
import com.dorvotia.common.events.ReceiveAdditionalMyLikesEvent;
import com.dorvotia.common.events.ReceivedAttendeesPartyEvent;
import com.dorvotia.common.events.ReceivedDailyPicksEvent;
import com.dorvotia.common.events.ReceivedGalleryUrlsEvent;
import com.dorvotia.common.events.ReceivedMyLikesEvent;
import com.dorvotia.common.events.SendDownCrushEvent;
import com.dorvotia.common.events.ShowMutualFriendEvent;
import com.dorvotia.common.events.UpgradeEvent;
import com.dorvotia.common.events.VisibleFriendChangedEvent;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.views.CustomSlidingUpPanelLayout;
import com.dorvotia.common.views.DisableableCustomViewPager;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.flavor.app.ApplicationMain_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the binding step can look up ids in this fragment's own content view, and
 * OnViewChangedListener so it hears when that view exists.
 */
public final class FriendListFragment_
  extends FriendListFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Argument keys; they equal the literal strings used in injectFragmentArguments_ and
   * FragmentBuilder_, so changing one without the others makes that argument get ignored.
   */
  public static final String M_IS_ATTENDEES_PARTY_ID_ARG = "mIsAttendeesPartyID";
  public static final String M_IS_DAILY_PICKS_SHOWING_ARG = "mIsDailyPicksShowing";
  /**
   * Root view from onCreateView; it is null before that call and after onDestroyView, and
   * internalFindViewById returns null in those windows.
   */
  private View contentView_;
  /**
   * Receives this fragment as a listener during init_ and calls onViewChanged from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Installs this fragment's notifier as the current one so the registration inside init_ lands
    // on it; the previous notifier is put back afterwards so other components being set up keep
    // theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // Runs before super.onCreate so preferences, arguments, the application and the API service
    // are already set when the base onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    if (this.contentView_ == null) {
      return null;
    }
    return (T)this.contentView_.findViewById(id);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base class may supply its own view; only when it returns null is the friend list layout
    // inflated, unattached, because the framework adds it to the container itself.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      this.contentView_ = inflater.inflate(com.dorvotia.common.R.layout.frg_friend_list, container, false);
    }
    return this.contentView_;
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    this.contentView_ = null;
    // Drops the bound views so the fragment does not keep the destroyed hierarchy alive;
    // onViewChanged binds them again for the next view.
    this.mContainerView = null;
    this.mSlidingPanel = null;
    this.mFriendPager = null;
    this.mSkipFriend = null;
    this.mImageBlur = null;
  }
  
  @Override
  @Subscribe
  public void onOpenSlidingUpPanelEvent(final ExpandProfileMoreFragmentEvent event)
  {
    // Runs the base handler on the main thread, whatever thread the bus delivered the event on;
    // every @Subscribe override below repeats this pattern with a delay of 0.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onOpenSlidingUpPanelEvent(event);
      }
    }, 0L);
  }
  
  @Override
  void sendLog(final String logs)
  {
    // Also moved to the main thread; the final parameter carries the logs string into the
    // runnable.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.sendLog(logs);
      }
    }, 0L);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The base result handling always runs first; request code 2 is additionally routed to
    // onShowMoreFriendsActivityResult, and other codes get only the base handling.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2) {
      onShowMoreFriendsActivityResult(resultCode, data);
    }
  }
  
  @Override
  @Subscribe
  public void onAgeVerificationNeededEvent(final AgeVerificationNeededEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onAgeVerificationNeededEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onClearHistoryAndStartAgainEvent(final ClearHistoryAndStartAgainEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onClearHistoryAndStartAgainEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onSendDownCrushEvent(final SendDownCrushEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onSendDownCrushEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onUpgradeEvent(final UpgradeEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onUpgradeEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onCrushSent(final CrushSentEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onCrushSent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onReceivedLocation(final LocationList response)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceivedLocation(response);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onApiErrorEvent(final ApiErrorEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onApiErrorEvent(event);
      }
    }, 0L);
  }
  
  /**
   * Entry point for creating the fragment with arguments, for example
   * builder().mIsDailyPicksShowing(true).build().
   */
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }
  
  @Override
  public void onViewChanged(HasViews views)
  {
    // Ids are resolved against contentView_ through internalFindViewById; an id missing from the
    // layout leaves its field null.
    this.mContainerView = ((FrameLayout)views.internalFindViewById(com.dorvotia.common.R.id.cnt));
    this.mSlidingPanel = ((CustomSlidingUpPanelLayout)views.internalFindViewById(com.dorvotia.common.R.id.sliding_layout));
    this.mFriendPager = ((DisableableCustomViewPager)views.internalFindViewById(com.dorvotia.common.R.id.friend_viewpager));
    this.mSkipFriend = ((ImageView)views.internalFindViewById(com.dorvotia.common.R.id.skipFriendImg));
    this.mImageBlur = ((ImageView)views.internalFindViewById(com.dorvotia.common.R.id.iv_blur_background));
    // Called only after all five fields are assigned, so initViews sees the fresh bindings.
    initViews();
  }
  
  @Override
  void crashInBackground()
  {
    // Runs the base method on a background thread with no delay; any throwable is passed, together
    // with the worker thread, to the default uncaught-exception handler, so it is reported the way
    // an uncaught crash on that thread would be.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          FriendListFragment_.super.crashInBackground();
          return;
        }
        catch (Throwable throwable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
  
  @Override
  @Subscribe
  public void onProfileModeChangedEvent(final ProfileModeChangeEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onProfileModeChangedEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onMatchEvent(final MatchEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onMatchEvent(event);
      }
    }, 0L);
  }
  
  @Override
  public void onReceiveFriendList(final FriendList friendList)
  {
    // Not a bus subscriber, yet it is still queued on the main thread, so callers on any thread
    // can deliver the list.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceiveFriendList(friendList);
      }
    }, 0L);
  }
  
  @Override
  void moveToPositionAndPopIn(final int position)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.moveToPositionAndPopIn(position);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onReceivedAttendeesEvent(final ReceivedAttendeesPartyEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceivedAttendeesEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onBwfAccessTokenRefreshed(final BwfAccessTokenRefreshedEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onBwfAccessTokenRefreshed(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onReceiveMoreLikes(final ReceiveAdditionalMyLikesEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceiveMoreLikes(event);
      }
    }, 0L);
  }
  
  @Override
  void moveToNext(final int currentPos)
  {
    // The base move runs 800 ms later; nothing here cancels an earlier call, so two calls inside
    // that window both move.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.moveToNext(currentPos);
      }
    }, 800L);
  }
  
  @Override
  void skipUser()
  {
    // Waits 4000 ms, that is 4 seconds, before the base skip runs.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.skipUser();
      }
    }, 4000L);
  }
  
  @Override
  @Subscribe
  public void onReceiveAdditionalFriendData(final AdditionalFriendDataEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceiveAdditionalFriendData(event);
      }
    }, 0L);
  }
  
  @Override
  void checkForFirstGestureAlerts(final ProfileMode mode)
  {
    // The first-gesture check runs 300 ms after the call.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.checkForFirstGestureAlerts(mode);
      }
    }, 300L);
  }
  
  @Override
  void moveToPositionAndPopInDelayed(final int position)
  {
    // Unlike moveToPositionAndPopIn, which is queued with no delay, this variant waits 600 ms.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.moveToPositionAndPopInDelayed(position);
      }
    }, 600L);
  }
  
  @Override
  @Subscribe
  public void onReceiveGalleryUrls(final ReceivedGalleryUrlsEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceiveGalleryUrls(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onShowMutualFriendEvent(final ShowMutualFriendEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onShowMutualFriendEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onReceiveAdditionalFriendsEvent(final ReceiveAdditionalFriendsEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceiveAdditionalFriendsEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onFriendListRefreshStartedEvent(final FriendListRefreshStartedEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onFriendListRefreshStartedEvent(event);
      }
    }, 0L);
  }
  
  @Override
  void retrieveLogs()
  {
    // Same background pattern as crashInBackground, with failures sent to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          FriendListFragment_.super.retrieveLogs();
          return;
        }
        catch (Throwable throwable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // The preference wrappers are built on getActivity(), so init_ depends on the fragment being
    // attached, which is the case during onCreate.
    this.mUserPrefs = new UserPrefs_(getActivity());
    this.mAppData = new AppData_(getActivity());
    this.mGlobalData = new GlobalData_(getActivity());
    // Registers with whichever notifier onCreate installed, which is onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    this.mApp = ApplicationMain_.getInstance();
    this.mApi = BwfApiV3Service_.getInstance_(getActivity());
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the base onViewCreated, so view binding and initViews happen only after the base
    // class has handled the view.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  @Subscribe
  public void onVisibleFriendChangedEvent(final VisibleFriendChangedEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onVisibleFriendChangedEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onGoToFriendAtPositionEvent(final GoToFriendAtPositionEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onGoToFriendAtPositionEvent(event);
      }
    }, 0L);
  }
  
  private void injectFragmentArguments_()
  {
    Bundle arguments = getArguments();
    // With no Bundle, or with a key absent, the field keeps the value the base class gave it; for
    // example, a Bundle holding only mIsAttendeesPartyID=5 sets that ID to 5 and leaves
    // mIsDailyPicksShowing unchanged.
    if (arguments != null)
    {
      if (arguments.containsKey("mIsDailyPicksShowing")) {
        this.mIsDailyPicksShowing = arguments.getBoolean("mIsDailyPicksShowing");
      }
      if (arguments.containsKey("mIsAttendeesPartyID")) {
        this.mIsAttendeesPartyID = arguments.getInt("mIsAttendeesPartyID");
      }
    }
  }
  
  @Override
  @Subscribe
  public void onReceivedDailyPicksEvent(final ReceivedDailyPicksEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceivedDailyPicksEvent(event);
      }
    }, 0L);
  }
  
  @Override
  @Subscribe
  public void onReceivedMyLikesEvent(final ReceivedMyLikesEvent event)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        FriendListFragment_.super.onReceivedMyLikesEvent(event);
      }
    }, 0L);
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, FriendListFragment>
  {
    @Override
    public FriendListFragment build()
    {
      // Always creates this subclass, returned as the base type, so the wiring above applies; args
      // is the Bundle that the setter methods filled.
      FriendListFragment_ fragment = new FriendListFragment_();
      fragment.setArguments(this.args);
      return fragment;
    }
    
    /**
     * Each setter writes under the key that injectFragmentArguments_ reads and returns the builder
     * for chaining.
     */
    public FragmentBuilder_ mIsDailyPicksShowing(boolean isDailyPicksShowing)
    {
      this.args.putBoolean("mIsDailyPicksShowing", isDailyPicksShowing);
      return this;
    }
    
    public FragmentBuilder_ mIsAttendeesPartyID(int attendeesPartyId)
    {
      this.args.putInt("mIsAttendeesPartyID", attendeesPartyId);
      return this;
    }
  }
}

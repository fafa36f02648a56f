/*
 * Wraps the API service so each overridden call returns at once and the parent's code runs later
 * on a BackgroundExecutor pool thread. The one exception is returnReportUser, which is queued on
 * the UI thread. A single static instance is created on the first getInstance_ call; that call
 * fills in the prefs and application fields and then runs the parent's init. Callers get nothing
 * back from these calls, and an error thrown by the parent's code in a background task is passed
 * to the default uncaught-exception handler.
 */
package com.dorvotia.common.api;

import android.content.Context;

import com.dorvotia.common.events.OptionUserEvent;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.model.SimpleFriend;
import com.dorvotia.common.model.SweetLikeType;
import com.dorvotia.common.model.gson.LocationUpdateWrapper;
import com.dorvotia.common.prefs.AppData_;
import com.dorvotia.common.prefs.UserPrefs_;
import com.dorvotia.common.util.Purchase;
import com.dorvotia.flavor.app.ApplicationMain_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * A generated subclass that injects the prefs and the application, and moves each overridden call
 * onto a background thread (or the main thread for returnReportUser) before running the parent's
 * code there.
 */
public final class BwfApiV3Service_ extends BwfApiV3Service {
  /**
   * Null until the first getInstance_ call, and never reset by this class afterwards.
   */
  private static BwfApiV3Service_ instance;
  /**
   * The application context taken in getInstance_; upgradeSubscriptionByType has a parameter of
   * the same name that hides it.
   */
  private android.content.Context context;

  private BwfApiV3Service_(Context context) {
    this.context = context;
  }

  /**
   * A lazy singleton. Later calls return the first instance, whatever context they pass.
   */
  public static BwfApiV3Service_ getInstance_(Context context) {
    if (instance == null) {
      // Clearing the notifier while building means nothing set up here attaches to a screen's
      // notifier, even though ActivityMain_ calls this from inside its own notifier swap during
      // onCreate.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // getApplicationContext keeps the shared instance from holding on to the first calling
      // activity after that activity is destroyed.
      instance = new BwfApiV3Service_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    this.mUserPrefs = new UserPrefs_(context);
    this.mAppData = new AppData_(context);
    this.mApp = ApplicationMain_.getInstance();
    // The @AfterInject method runs once the fields above are set.
    init();
  }

  @Override public void requestUser() {
    // Every background task here has a delay of 0, so it runs as soon as a pool thread is free. An
    // empty serial means it is not queued behind other tasks, so two calls may run at once and
    // finish in either order.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestUser();
        } catch (Throwable e) {
          // The error is handed over as if it were uncaught on this pool thread, so the default
          // handler decides what happens next.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestResfreshBwfAccessToken() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestResfreshBwfAccessToken();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestClearHistory() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestClearHistory();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getAttendeesForEvent(final int eventId) {
    // This id lets BackgroundExecutor.cancelAll with "request-attendees" drop the task before it
    // starts. The event id is captured at call time.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-attendees", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getAttendeesForEvent(eventId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getDailyPicks() {
    // Only this overload carries the request-daily-picks id; the overload taking a Location has an
    // empty id, so cancelling by that id leaves it alone.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-daily-picks", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getDailyPicks();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getDailyPicks(final Location location) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getDailyPicks(location);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void redeemDailyPicks() {
    // Its id differs from the fetch's, so the redeem and the fetch can be cancelled separately.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("redeem-daily-picks", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.redeemDailyPicks();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getMyLikes(final int page) {
    // page is an int copied into the task, so each queued call fetches the page it was given, even
    // if several are waiting.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-my-likes", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getMyLikes(page);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestFriendsList() {
    // The serial request-friends makes these tasks run one after another, so a second call waits
    // until the first has finished. This is the only method here with a serial.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-friends", 0L, "request-friends") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestFriendsList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestAdditionalFriendList() {
    // The additional and refreshed friend loads carry no serial, so they are not held back behind
    // a running requestFriendsList.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-additional-friends", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestAdditionalFriendList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestRefreshedFriendList() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestRefreshedFriendList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestConversationList() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestConversationList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestPartiesList() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestPartiesList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void respondParty(final int eventId, final String choice) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.respondParty(eventId, choice);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestMessageThread(final String conversationId,
      final String convoType) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestMessageThread(conversationId, convoType);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void sendMessage(final String convoType, final String conversationId,
      final String messageText) {
    // With no serial, two messages sent quickly are separate tasks that may reach the parent's
    // code in either order.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.sendMessage(convoType, conversationId, messageText);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void setBang(final String name, final String fbId, final boolean set) {
    // name, fbId and set are captured when the call is made; toggling twice quickly queues two
    // independent tasks whose order is not fixed.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.setBang(name, fbId, set);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void setHang(final String name, final String fbId, final boolean hang) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.setHang(name, fbId, hang);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void block(final String blockedUser) {
    // Nothing here waits for the block to finish, so when this returns the user may not be blocked
    // yet.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.block(blockedUser);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestFriend(final String fbFriendId) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestFriend(fbFriendId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void prefetchNeighbors(final List<Friend> values) {
    // The task keeps a reference to the caller's list, not a copy, so changes made to it before
    // the task runs are seen by the parent's code.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.prefetchNeighbors(values);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestSettings() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestSettings();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void updateSettings(final boolean emailAboutActions,
      final boolean emailAboutBangabilityUpdate, final boolean emailAboutEvents,
      final boolean emailAboutProductUpdates, final boolean pushNotification, final String latitude,
      final String longitude, final String locationName) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.updateSettings(emailAboutActions, emailAboutBangabilityUpdate, emailAboutEvents, emailAboutProductUpdates, pushNotification, latitude, longitude, locationName);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void deleteAccount(final boolean emailAboutActions,
      final boolean emailAboutBangabilityUpdate, final boolean emailAboutEvents,
      final boolean emailAboutProductUpdates, final boolean pushNotification, final Runnable runnable) {
    // The runnable is passed through untouched. This wrapper does not post it to the UI thread;
    // the thread it runs on is left to the parent's code.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.deleteAccount(emailAboutActions, emailAboutBangabilityUpdate, emailAboutEvents, emailAboutProductUpdates, pushNotification, runnable);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void realDeleteAccount(final Runnable runnable) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.realDeleteAccount(runnable);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void enableNotification() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.enableNotification();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestUpdateBirthdate(final int year, final int month, final int dayOfMonth) {
    // year, month and dayOfMonth are passed on unchanged, with no range checks here.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestUpdateBirthdate(year, month, dayOfMonth);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestBestFriends() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestBestFriends();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void updateAboutMe(final String school, final String work,
      final String aboutMe, final String profilePicUrl, final String profilePics) {
    // ActivityProfilePictureSetting calls this with only profilePicUrl set and the rest null; the
    // nulls travel to the parent unchanged.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.updateAboutMe(school, work, aboutMe, profilePicUrl, profilePics);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestSendInvite(final List<SimpleFriend> recipients) {
    // As with prefetchNeighbors, the recipient list is shared with the caller until the task runs.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestSendInvite(recipients);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestRegisterDevice() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestRegisterDevice();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestMutualFriends(final String fbFriendId) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestMutualFriends(fbFriendId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestUpdateLocation(final String latitude, final String longitude,
      final String userLocation) {
    // The location values travel as strings; this wrapper neither parses nor checks them.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestUpdateLocation(latitude, longitude, userLocation);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestNotifications() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestNotifications();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void requestSendAnonymousInvitation(final String toFbId, final String toName,
      final String number) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.requestSendAnonymousInvitation(toFbId, toName, number);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void goForBuyUpgrade(final String typeUpgrade) {
    // The request-buy-upgrade id lets cancelAll drop a purchase request that is still waiting for
    // a thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-buy-upgrade", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.goForBuyUpgrade(typeUpgrade);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void upgradeSubscriptionByType(final Context context, final String sku,
      final String experiment_id, final String purchaseToken, final String packageName) {
    // The context used here is the parameter, not the application-context field, so whatever the
    // caller passes, possibly an activity, is held until the task ends.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-subscription-upgrade", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.upgradeSubscriptionByType(context, sku, experiment_id, purchaseToken, packageName);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getPaywallDisplaySettings() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getPaywallDisplaySettings();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void updateDeviceInfo(final String uuid, final String version,
      final String os, final String locale) {
    // All four strings pass through as given; null values are not replaced here.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.updateDeviceInfo(uuid, version, os, locale);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void sweetLike(final Friend friend, final SweetLikeType likeType, final String specialReasonContent) {
    // friend is captured by reference, so the parent's code sees the Friend object as it is when
    // the task runs.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.sweetLike(friend, likeType, specialReasonContent);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getCoinBalance() {
    // Nothing orders this against redeemCoin, so a balance fetch made right after a redeem call
    // may start before the redeem has run.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getCoinBalance();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void redeemCoin(final Purchase purchase) {
    // Each call queues its own task, so redeeming the same Purchase twice queues two tasks; this
    // wrapper does not check for duplicates.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.redeemCoin(purchase);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void sendCrush(final String recipientFbId) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.sendCrush(recipientFbId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getCompassLocation() {
    // The request-location id belongs only to this fetch; updateCompassLocation and addNewLocation
    // have none.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("request-location", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getCompassLocation();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void updateCompassLocation(final LocationUpdateWrapper wrapper) {
    // The wrapper object is captured by reference, so edits the caller makes before the task runs
    // are seen.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.updateCompassLocation(wrapper);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void addNewLocation(final Location location) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.addNewLocation(location);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void activateSupercharge(final Purchase purchase) {
    // One task per call with the Purchase captured, and no duplicate check, as with redeemCoin.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.activateSupercharge(purchase);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void getViewers(final int offset, final int size) {
    // offset and size are passed through unchecked, so a zero or negative value reaches the parent
    // as given.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.getViewers(offset, size);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void reportUser(final String reportedUserId, final String reportType) {
    // The report is sent on a pool thread; returnReportUser below is the method that runs on the
    // UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiV3Service_.super.reportUser(reportedUserId, reportType);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override void returnReportUser(final OptionUserEvent result) {
    // Unlike every other override here, this one queues the parent's code on the UI thread and has
    // no try block. It is package-private, so only code in this package can call it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BwfApiV3Service_.super.returnReportUser(result);
      }
    }, 0L);
  }
}

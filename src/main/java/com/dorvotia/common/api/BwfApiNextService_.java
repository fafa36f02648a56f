/*
 * Wraps BwfApiNextService as one shared instance and moves its calls onto other threads.
 * returnBlockUser is posted to the Android main thread, and the other five overridden calls run on
 * the AndroidAnnotations background executor. Each override changes only where the inherited
 * implementation runs; arguments and callbacks pass through unchanged, so the inherited code
 * decides which thread a callback fires on. The constructor is private and init_ runs only from
 * getInstance_, so getInstance_ is the one way to get a working instance.
 */
package com.dorvotia.common.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvotia.common.model.JWTToken;
import com.dorvotia.common.model.enums.CreateUserErrorType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

public final class BwfApiNextService_ extends BwfApiNextService {
  /**
   * Created on the first getInstance_ call and kept in this static field from then on.
   */
  private static BwfApiNextService_ instance;
  private android.content.Context context;

  private BwfApiNextService_(Context context) {
    this.context = context;
  }

  public static BwfApiNextService_ getInstance_(Context context) {
    if (instance == null) {
      // Clears the current OnViewChangedNotifier while building and restores it afterwards, so
      // constructing the shared service is not tied to whatever notifier the first caller has
      // active.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // Stores the application context rather than the caller's, so the singleton does not hold on
      // to an Activity; contexts passed on later calls are ignored.
      instance = new BwfApiNextService_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    // Runs the superclass's initialisation once, right after construction.
    init$down_downRelease();
  }

  @Override public void returnBlockUser(@NotNull final Function1< ? super String, Unit> onComplete,
      @Nullable final String errorMessage) {
    // Posted to the main thread with zero delay instead of being run inside the caller.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        BwfApiNextService_.super.returnBlockUser(onComplete, errorMessage);
      }
    }, 0L);
  }

  @Override public void getUserFromAccountKit(@NotNull final String token,
      @NotNull final Function1< ? super Integer, Unit> onSuccess) {
    // Runs the inherited call on a background thread and returns at once; results reach the caller
    // only through onSuccess.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiNextService_.super.getUserFromAccountKit(token, onSuccess);
        } catch (Throwable e) {
          // Anything thrown, errors included, goes to the process's default uncaught-exception
          // handler instead of being lost on the worker thread. The callbacks are not called for
          // it here.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void fetchJWTToken(@NotNull final String type,
      @NotNull final String accessToken,
      @NotNull final Function1< ? super Response< JWTToken> , Unit> onSuccess) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiNextService_.super.fetchJWTToken(type, accessToken, onSuccess);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void postUserPhotoToServer(@Nullable final Bitmap bitmap,
      @NotNull final Function1< ? super String, Unit> onSuccess,
      @NotNull final Function1< ? super CreateUserErrorType, Unit> onFailure,
      @Nullable final Function0< Unit> onImageUpload) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiNextService_.super.postUserPhotoToServer(bitmap, onSuccess, onFailure, onImageUpload);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void postUserToServer(@NotNull final Function0< Unit> onSuccess,
      @NotNull final Function1< ? super CreateUserErrorType, Unit> onFailure) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiNextService_.super.postUserToServer(onSuccess, onFailure);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override public void blockUser(@NotNull final String blockID,
      @NotNull final Function1< ? super String, Unit> onComplete) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BwfApiNextService_.super.blockUser(blockID, onComplete);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}

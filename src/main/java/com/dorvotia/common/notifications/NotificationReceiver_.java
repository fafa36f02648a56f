/*
 * Receiver subclass that fills in its AppData_ preferences before each broadcast and moves work
 * between threads. onReceive calls init_ first, so mAppData exists when the parent's onReceive
 * dispatches to the display methods. Each of the four display methods runs the parent's version on
 * a background executor. showNotification hands the parent's call to the UI thread, so the
 * notification is posted there even when the call comes from a background task.
 */
package com.dorvotia.common.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dorvotia.common.notifications.models.DailyPicksNotification;
import com.dorvotia.common.notifications.models.MatchNotification;
import com.dorvotia.common.notifications.models.MessageNotification;
import com.dorvotia.common.notifications.models.NewFriendsNotification;
import com.dorvotia.common.prefs.AppData_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class NotificationReceiver_
    extends NotificationReceiver
{

    private void init_(Context context) {
        // A new AppData_ is built on every broadcast, from the context that broadcast delivers.
        this.mAppData = new AppData_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    @Override
    void displayNewFriendsNotification(final Context context, final NewFriendsNotification newFriendsNotification) {
        // The overriding method returns at once; the parent's work runs later on a background
        // thread, with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotificationReceiver_.super.displayNewFriendsNotification(context, newFriendsNotification);
                } catch (final Throwable e) {
                    // Hands any failure to the thread's default handler instead of letting it be
                    // lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void displayMessageNotification(final Context context, final MessageNotification message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotificationReceiver_.super.displayMessageNotification(context, message);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void displayMatchNotification(final Context context, final MatchNotification match) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotificationReceiver_.super.displayMatchNotification(context, match);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void displayDailyPicksNotification(final Context context, final DailyPicksNotification message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NotificationReceiver_.super.displayDailyPicksNotification(context, message);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showNotification(final Context context, final Notification notification) {
        // Zero delay: the parent's showNotification is simply posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NotificationReceiver_.super.showNotification(context, notification);
            }
        }, 0L);
    }

}

/*
 * Wraps the main screen's logic. Before the parent's onCreate it injects the two shared API
 * services and registers itself for view changes. After that it sets activity_main, which makes
 * the notifier call onViewChanged to look up the message text and loading bar. checkIfLoginNeeded
 * is rerouted so the parent's body runs on the UI thread, and intent() builds the Intent that
 * opens this screen.
 */
package com.dorvotia.common.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.api.BwfApiV3Service_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API services, sets activity_main and binds its views, and runs checkIfLoginNeeded
 * on the UI thread.
 */
public final class ActivityMain_
    extends ActivityMain
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent's onCreate, so the
        // registration in init_ lands on this activity's own notifier. Restoring the previous one
        // afterwards keeps later components from attaching here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // mApi and mNextApi are already set, so the parent's onCreate can use them, but mMessage
        // and pbLoading stay null until setContentView below.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApi = BwfApiV3Service_.getInstance_(this);
        this.mNextApi = BwfApiNextService_.getInstance_(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies only after the layout is attached, so
        // onViewChanged can find the views in it.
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

    public static ActivityMain_.IntentBuilder_ intent(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and a view of another type throws ClassCastException
        // here.
        this.mMessage = ((TextView) hasViews.internalFindViewById(R.id.tv_message));
        this.pbLoading = ((ProgressBar) hasViews.internalFindViewById(R.id.pb_loading));
    }

    @Override
    public void checkIfLoginNeeded(final LoginType loginType) {
        // The parent's check runs on the UI thread, whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityMain_.super.checkIfLoginNeeded(loginType);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMain_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context gets the result back in onActivityResult; any other context
            // starts the screen plainly and requestCode is dropped.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}

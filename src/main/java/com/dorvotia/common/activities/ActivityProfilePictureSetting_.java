/*
 * Wraps the profile picture screen. mApi is set before the parent's onCreate, which may already
 * start the album picker, and the loading layout is set right after it. The bus handler is
 * rerouted so that setting the result and finishing run on the UI thread.
 */
package com.dorvotia.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.UpdatePhotoEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the API service, sets the loading layout, and runs the bus handler on the UI thread.
 */
public final class ActivityProfilePictureSetting_
    extends ActivityProfilePictureSetting
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // mApi must be in place before this call, since the parent's onActivityResult sends the
        // picked photo URL through it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.frg_loading);
    }

    private void init_(Bundle savedInstanceState) {
        // The service is one shared instance, built from the application context on its first use.
        this.mApi = BwfApiV3Service_.getInstance_(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    @Subscribe
    public void onUpdatePhotoEvent(final UpdatePhotoEvent event) {
        // Whichever thread posts the event, the parent's setResult and finish run on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityProfilePictureSetting_.super.onUpdatePhotoEvent(event);
            }
        }, 0L);
    }

}

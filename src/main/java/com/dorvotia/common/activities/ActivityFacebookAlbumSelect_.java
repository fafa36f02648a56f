/*
 * Launchable subclass of ActivityFacebookAlbumSelect that adds AndroidAnnotations view-change
 * notification and static intent builders. onCreate puts this activity's notifier in place for the
 * duration of init_ and the parent onCreate. Every setContentView override then reports the new
 * layout through it, and the earlier notifier is restored afterward. The intent methods create an
 * IntentBuilder_ from a Context, a support Fragment or a platform Fragment. Its startForResult
 * uses the fragment given, or the activity otherwise.
 */
package com.dorvotia.common.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityFacebookAlbumSelect_
    extends ActivityFacebookAlbumSelect
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before super.onCreate, because the parent's setContentView runs
        // inside it and must reach this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's type parameter decides the view type, with no check made
        // here.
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

    public static ActivityFacebookAlbumSelect_.IntentBuilder_ intent(Context context) {
        return new ActivityFacebookAlbumSelect_.IntentBuilder_(context);
    }

    public static ActivityFacebookAlbumSelect_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityFacebookAlbumSelect_.IntentBuilder_(supportFragment);
    }

    public static ActivityFacebookAlbumSelect_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityFacebookAlbumSelect_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityFacebookAlbumSelect_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFacebookAlbumSelect_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity serves as the context. The fragment is kept so that the
            // result goes back to it.
            super(fragment.getActivity(), ActivityFacebookAlbumSelect_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFacebookAlbumSelect_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order of preference is support fragment, then platform fragment, then an
            // Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}

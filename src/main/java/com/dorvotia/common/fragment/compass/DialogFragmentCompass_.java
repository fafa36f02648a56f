/*
 * A concrete subclass built through builder(). It sets mApi before the parent's onCreate and keeps
 * the inflated content view so internalFindViewById can search it until onDestroyView. It inflates
 * the compass layout when the parent supplies no view, and reposts the location event and
 * edit-dialog callback onto the UI thread.
 */
package com.dorvotia.common.fragment.compass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.model.LocationList;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogFragmentCompass_ extends DialogFragmentCompass
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is active only during init_ and the parent's onCreate; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the compass layout when the parent returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_fragment_compass, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mApi is set before onActivityCreated calls
        // getCompassLocation.
        mApi = BwfApiV3Service_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogFragmentCompass_.FragmentBuilder_ builder() {
        return new DialogFragmentCompass_.FragmentBuilder_();
    }

    @Subscribe
    @Override
    public void onReceivedLocation(LocationList locations) {
        // Posted with zero delay onto the UI thread, so the parent's view updates run there
        // whatever thread delivered the event.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogFragmentCompass_.super.onReceivedLocation(locations);
            }

        }, 0);
    }

    @Override
    public void onDismissDialog(Location location) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogFragmentCompass_.super.onDismissDialog(location);
            }

        }, 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogFragmentCompass_.FragmentBuilder_, DialogFragmentCompass>
    {


        @Override
        public DialogFragmentCompass build() {
            DialogFragmentCompass_ fragment_ = new DialogFragmentCompass_();
            // Arguments collected by the builder are passed on to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

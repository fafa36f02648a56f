/*
 * Lets the user pick which saved location is current and prune the others, in a full-screen
 * dialog. onActivityCreated asks mApi for the locations, and the answer comes back as a
 * LocationList on the Otto bus, which is registered only between onResume and onPause.
 * onReceivedLocation splits it into the current location and a sorted list that backs the adapter.
 * Row taps swap the current location, and delete taps queue server ids in mRemoveId. The edit
 * dialog's onDismissDialog triggers a refetch and then a swap by name, and Save reports the chosen
 * name to the host and sends the current id plus queued removals.
 */
package com.dorvotia.common.fragment.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.model.gson.LocationUpdateWrapper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.dialog_fragment_compass)
public class DialogFragmentCompass extends DialogFragment implements DialogFragmentAddLocation.DialogFragmentInterface {

    private AQuery aq;
    private InterfaceMain mCallback;
    /**
     * Non-current locations from the latest event; the set collapses duplicates (by Location's
     * equals and hashCode) before they are copied into mLocationList.
     */
    private HashSet<Location> mLocationSet = new HashSet<>();
    /**
     * The adapter holds this same list, so it is only edited in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private ArrayList<Location> mLocationList = new ArrayList<>();
    private Location mCurrentLocation;
    private ListAdapter mListAdapter;
    private boolean mIsPremium;
    /**
     * Set together with mLocationToSwap by onDismissDialog so that the next onReceivedLocation
     * completes the swap once the refetch returns.
     */
    private boolean shouldSwap = false;
    private Location mLocationToSwap;
    /**
     * Ids deleted in this dialog; every later refresh filters them out, and updateSettings sends
     * them with the save.
     */
    private HashSet<String> mRemoveId = new HashSet<>();

    @Bean
    public BwfApiV3Service mApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
        aq.id(R.id.tv_save).clicked(ocl);
        aq.id(R.id.tv_add).clicked(ocl);
        aq.id(R.id.iv_edit).clicked(ocl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The host must implement InterfaceMain, because save and the paywall path both call
            // back into it.
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
        }

        // The result arrives asynchronously as a LocationList event handled by onReceivedLocation.
        mApi.getCompassLocation();
        mIsPremium = Datastore.getInstance().getHasSubscription();
        // The adapter wraps mLocationList itself rather than a copy of its contents.
        mListAdapter = new ListAdapter(getActivity(), mLocationList);
        aq.id(R.id.lv_other_location).adapter(mListAdapter);
        Typeface raleway = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        Typeface steady = ResourcesCompat.getFont(getActivity(), R.font.steady);
        aq.id(R.id.tv_title).typeface(raleway);
        aq.id(R.id.tv_save).typeface(raleway);
        aq.id(R.id.tv_current_location_label).typeface(raleway);
        aq.id(R.id.tv_current).typeface(raleway);
        aq.id(R.id.tv_other_location_label).typeface(raleway);
        aq.id(R.id.tv_add).typeface(raleway);
        aq.id(R.id.tv_intro_title).typeface(steady);
        aq.id(R.id.tv_intro_desc).typeface(raleway);
        aq.id(R.id.tv_ok).typeface(raleway);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.get().register(this);
        // Non-premium users start with the other-locations list hidden, and list_ocl ignores their
        // taps.
        if (!mIsPremium) {
            aq.id(R.id.lv_other_location).gone();
        }
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);
        super.onPause();
    }

    /**
     * Rebuilds both lists from scratch on every event, leaving out the locations deleted in this
     * dialog. If several locations are flagged current, the last one wins. If none is, the
     * previous mCurrentLocation is kept.
     */
    @Subscribe
    @UiThread
    public void onReceivedLocation(LocationList locations) {
        // The handler is posted to the UI thread, so the fragment may be detached by the time it
        // runs; the event is then dropped.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences pref = activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        String hasSeenIntroKey = "has_shown_compass_intro";
        boolean hasSeenIntro = pref.getBoolean(hasSeenIntroKey, false);

        // First-run intro overlay; tapping it or its OK button goes through ocl, which stores the
        // flag and fades it out.
        if (!hasSeenIntro) {
            aq.id(R.id.fl_intro)
                    .visible()
                    .animate(R.anim.act_fade_in);
            aq.id(R.id.fl_intro).clicked(ocl);
            aq.id(R.id.tv_ok).clicked(ocl);
        }

        // Also clears the loading overlay that onDismissDialog shows while refetching.
        aq.id(R.id.fl_loading).invisible();
        mLocationSet.clear();
        mLocationList.clear();
        for (Location location : locations) {
            // A location deleted here stays out until the save removes it on the server.
            if (mRemoveId.contains(location.id)) {
                continue;
            }
            // The current location is shown in its own field and never added to the set, so it
            // cannot appear as a list row.
            if (location.current) {
                mCurrentLocation = location;
                aq.id(R.id.tv_current).text(mCurrentLocation.name);
            } else {
                mLocationSet.add(location);
            }
        }

        mLocationList.addAll(mLocationSet);
        // An empty result hides the list instead of showing an empty one.
        if (mLocationList.size() == 0) {
            aq.id(R.id.lv_other_location).gone();
        } else {
            Collections.sort(mLocationList, mLocationComparator);
            aq.id(R.id.lv_other_location).visible();
        }
        mListAdapter.notifyDataSetChanged();

        // if was waiting to swap after api call return, execute swap now
        if (shouldSwap && mLocationToSwap != null) {
            shouldSwap = false;
            for (Location location : mLocationList) {
                if (location.name.equals(mLocationToSwap.name)) {
                    swapLocation(location);
                    break;
                }
            }
        }

    }

    /**
     * Orders by name, then longitude, then latitude. For example, two "Home" entries at lng 2.0
     * and 1.0 sort with lng 1.0 first, and lat only decides when name and lng are both equal.
     */
    private Comparator<Location> mLocationComparator = (lhs, rhs) -> {
        if (lhs.name.equals(rhs.name)) {
            if (lhs.lng == rhs.lng) {
                return Double.compare(lhs.lat, rhs.lat);
            } else {
                return Double.compare(lhs.lng, rhs.lng);
            }
        } else {
            return lhs.name.compareTo(rhs.name);
        }
    };

    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {

                // Only premium users reach the add dialog. Others close this dialog and are sent
                // to the host's subscription dialog. Unlike iv_edit, no listener is set on the add
                // dialog here.
                case R.id.tv_add:
                    if (mIsPremium) {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_add_location_clicked");
                        DialogFragmentAddLocation.newInstance(false, true).show(getFragmentManager(), DialogFragmentAddLocation.class.getSimpleName());
                    } else {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_paywall_clicked");
                        dismiss();
                        mCallback.showSubscriptionDialog(true);
                    }
                    break;

                case R.id.tv_save:
                    // Without a current location, save only closes the dialog. The host is told
                    // the name before updateSettings, which reads mCurrentLocation.id.
                    if (mCurrentLocation != null) {
                        mCallback.onLocationUpdated(mCurrentLocation.name);
                        updateSettings();
                    }
                    dismiss();
                    break;

                case R.id.iv_edit:
                    DialogFragmentAddLocation editLocation = DialogFragmentAddLocation.newInstance(true, true);
                    // Makes this fragment the edit dialog's listener, so its onDismissDialog call
                    // comes back here.
                    editLocation.listener = DialogFragmentCompass.this;
                    editLocation.show(getFragmentManager(), DialogFragmentAddLocation.class.getSimpleName());
                    break;

                // No break: OK logs acceptance and then falls through to the fl_intro case, which
                // stores the seen flag and hides the overlay.
                case R.id.tv_ok:
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_accepted");

                case R.id.fl_intro:
                    SharedPreferences pref = DialogFragmentCompass.this.getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
                    // Same preference file and key that onReceivedLocation reads, so the intro is
                    // not shown again.
                    pref.edit().putBoolean("has_shown_compass_intro", true).apply();
                    aq.id(R.id.fl_intro)
                            .animate(R.anim.act_fade_out)
                            .gone();
                    break;

            }
        }
    };

    @UiThread
    @Override
    public void onDismissDialog(Location location) {
        // The loading overlay stays up until the next onReceivedLocation hides it.
        aq.id(R.id.fl_loading).visible();
        mLocationToSwap = location;
        shouldSwap = true;
        // Refetches so the list contains the edited location before the deferred swap runs.
        mApi.getCompassLocation();
    }

    /**
     * Moves the current location back into the list (when there is one) and makes selectLocation
     * current. If the set already held the current location, nothing is moved and only its flag
     * is restored.
     */
    private void swapLocation(Location selectLocation) {
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_location_changed");

        // The flag is cleared up front; the else branch restores it when nothing is moved.
        if (mCurrentLocation != null)
            mCurrentLocation.current = false;

        // With no current location, add is never called. Otherwise add returns true only if the
        // current location was not yet in the set. Example: current A, select B: A joins set and
        // list, B leaves both, the list is re-sorted and B becomes current.
        if (mCurrentLocation == null || mLocationSet.add(mCurrentLocation)) {

            if (mCurrentLocation != null)
                mLocationList.add(mCurrentLocation);
            // Removal goes by Location's equals, so the selected object must match an entry in the
            // list.
            mLocationList.remove(selectLocation);

            mLocationSet.remove(selectLocation);
            Collections.sort(mLocationList, mLocationComparator);
            mListAdapter.notifyDataSetChanged();

            mCurrentLocation = selectLocation;
            mCurrentLocation.current = true;
            aq.id(R.id.tv_current).text(mCurrentLocation.name);

        } else {
            mCurrentLocation.current = true;
        }
    }

    /**
     * current_id comes straight from mCurrentLocation, which the tv_save case checks for null
     * before calling.
     */
    private void updateSettings() {
        LocationUpdateWrapper wrapper = new LocationUpdateWrapper();
        wrapper.current_id = mCurrentLocation.id;

        // A remove list is attached only when something was deleted; otherwise wrapper.remove
        // keeps whatever default LocationUpdateWrapper gives it.
        if (mRemoveId.size() > 0) {
            wrapper.remove = new ArrayList<>();
            wrapper.remove.addAll(mRemoveId);
        }

        mApi.updateCompassLocation(wrapper);
    }

    private View.OnClickListener list_ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // if not premium account, do not allow changing
            if (!mIsPremium) {
                return;
            }

            switch (view.getId()) {
                case R.id.iv_delete:
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_location_removed");
                    // The row's Location comes from the tag that getView binds on every call.
                    Location selectedLocation = (Location)view.getTag();
                    mLocationList.remove(selectedLocation);
                    mLocationSet.remove(selectedLocation);
                    mListAdapter.notifyDataSetChanged();
                    // A location with no id only disappears locally. Refreshes rebuild from the
                    // event and filter only by mRemoveId, so it returns on the next refresh.
                    if (selectedLocation.id != null && !selectedLocation.id.isEmpty()) {
                        mRemoveId.add(selectedLocation.id);
                    }
                    break;

                default:
                    // Any other click is on the row itself and makes that location current.
                    selectedLocation = (Location) view.getTag();
                    swapLocation(selectedLocation);
                    break;
            }
        }
    };

    /**
     * Renders mLocationList rows, routing row and delete taps to list_ocl.
     */
    private class ListAdapter extends ArrayAdapter<Location> {

        private LayoutInflater inflater;
        private Typeface raleway;

        private ListAdapter(Context context, List<Location> values) {
            super(context, 0, values);
            inflater = LayoutInflater.from(context);
            raleway = ResourcesCompat.getFont(context, R.font.raleway_regular);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // Listeners and the typeface are set only when a row is inflated; recycled rows keep
            // them, and only the tags and text are rebound below.
            if(v == null) {
                v = inflater.inflate(R.layout.item_location, parent, false);
                v.setOnClickListener(list_ocl);
                v.findViewById(R.id.iv_delete).setOnClickListener(list_ocl);
                ((TextView)v.findViewById(R.id.tv_name)).setTypeface(raleway);
            }

            Location location = getItem(position);
            // Both views are retagged on every bind so a recycled row never reports the location
            // it showed before.
            v.findViewById(R.id.iv_delete).setTag(location);
            v.setTag(location);
            ((TextView) v.findViewById(R.id.tv_name)).setText(location.name);

            // if not premium account, display grey text to indicate
            // that user is not allowed to change location
            if (!mIsPremium) {
                ((TextView) v.findViewById(R.id.tv_name)).setTextColor(Color.DKGRAY);
                // Non-premium rows hide the delete icon, greyed to match list_ocl ignoring their
                // taps.
                v.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
            } else {
                // if device location, disallow deleting
                if (location.device_location) {
                    // A device location can be selected but never deleted from this list.
                    v.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
                }
                ((TextView) v.findViewById(R.id.tv_name)).setTextColor(Color.WHITE);
            }

            return v;
        }
    }
}

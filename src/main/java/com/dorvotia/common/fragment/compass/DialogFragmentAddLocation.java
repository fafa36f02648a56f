/*
 * Full-screen dialog where the user types a place name, picks one of the matching addresses and
 * saves it. startSearch hands the text to ServiceCityLookup, and the answer returns as a
 * CityLookupEvent on the event bus, which this dialog listens to only between onResume and
 * onPause. The event refills mAddressList, the same list the ListAdapter shows. Picking a row
 * fills addedLocation and, depending on the shouldAddDeviceLocation argument, either updates the
 * device location or adds a new location through the API service. A LocationAddedEvent then
 * dismisses the dialog and hands the location to listener, or shows an error overlay. Lookup
 * errors show a one-time alert and, after that, the retry overlay.
 */
package com.dorvotia.common.fragment.compass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.app.Constant;
import com.dorvotia.common.api.BwfApiV3Service;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.CityLookupEvent;
import com.dorvotia.common.events.LocationAddedEvent;
import com.dorvotia.common.model.Location;
import com.dorvotia.common.service.ServiceCityLookup;
import com.squareup.otto.Subscribe;
import com.thelittlefireman.appkillermanager.managers.KillerManager;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentAddLocation extends DialogFragment {

    /**
     * Called after a location was stored, with the coordinates and name taken from the chosen
     * address.
     */
    public interface DialogFragmentInterface {
        void onDismissDialog(Location addedLocation);
    }

    public static final String SHOULD_ADD_DEVICE_LOCATION = "should_add_device_location";
    public static final String IS_CANCEABLE = "is_canceable";

    /**
     * Both flags travel in the arguments bundle and are read in onViewCreated: one picks the title
     * and which API call saves the choice, the other is passed to setCancelable.
     */
    public static DialogFragmentAddLocation newInstance(boolean shouldAddDeviceLocation, boolean isCancelable) {
        DialogFragmentAddLocation ret = new DialogFragmentAddLocation();
        Bundle args = new Bundle();
        args.putBoolean(SHOULD_ADD_DEVICE_LOCATION, shouldAddDeviceLocation);
        args.putBoolean(IS_CANCEABLE, isCancelable);
        ret.setArguments(args);
        return ret;
    }

    /**
     * Cleared and refilled in place rather than replaced, because the adapter holds this same list
     * instance.
     */
    private List<Address> mAddressList = new ArrayList<Address>();
    private AQuery aq;
    private ListAdapter mAdapter;
    private boolean shouldAddDeviceLocation;
    private BwfApiV3Service mApi;
    public DialogFragmentInterface listener;

    /**
     * One object reused across item clicks; each click overwrites its lng, lat and name before the
     * API call.
     */
    private Location addedLocation = new Location();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_add_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
        aq.id(R.id.iv_search).clicked(ocl);
        aq.id(R.id.tv_positive).clicked(ocl);
        aq.id(R.id.tv_negative).clicked(ocl);

        EditText et = (EditText) view.findViewById(R.id.et_search);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning false leaves the editor's default action handling in place after the
                // search starts.
                return false;
            }
        });
        shouldAddDeviceLocation = getArguments().getBoolean(SHOULD_ADD_DEVICE_LOCATION, false);

        String titleText;
        if(shouldAddDeviceLocation) {
            titleText = getString(R.string.down_compass_set_location);
        } else  {
            titleText = getString(R.string.down_compass_add_location_title);
        }
        aq.id(R.id.tv_title).getTextView().setText(titleText);
        // Defaults to cancelable when the key is absent.
        setCancelable(getArguments().getBoolean(IS_CANCEABLE, true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here because it needs the activity; aq already exists since onViewCreated runs
        // before onActivityCreated.
        mAdapter = new ListAdapter(getActivity(), mAddressList);
        aq.id(R.id.lv_location).itemClicked(oicl).adapter(mAdapter);
        // Obtained here, before any row can be clicked, because the item click handler calls it.
        mApi = BwfApiV3Service_.getInstance_(getActivity());
        Typeface raleway = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_title).typeface(raleway);
        aq.id(R.id.et_search).typeface(raleway);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onSearchResult(final CityLookupEvent event) {
        final View view = this.getView();
        if (view != null) {
            // Otto delivers on the posting thread, so the view updates are posted to the UI
            // thread; a null view means the layout is gone and the result is dropped.
            view.post(() -> {
                aq.id(R.id.pb_loading).invisible();
                if (event.hasError) {
                    AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_search_error");
                    showErrorLocationAreaAlert();
                } else {
                    mAddressList.clear();
                    mAddressList.addAll(event.addressList);
                    mAdapter.notifyDataSetChanged();
                    // An empty result hides the list, so stale rows from an earlier search are not
                    // shown.
                    if (mAddressList.size() == 0) {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_search_success_no_result");
                        aq.id(R.id.lv_location).invisible();
                    } else {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_search_success");
                        aq.id(R.id.lv_location).visible();
                    }
                }
            });
        }
    }

    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch(v.getId()) {
                case R.id.tv_negative:
                    aq.id(R.id.fl_error).animate(R.anim.act_fade_out).invisible();
                    break;
                case R.id.iv_search:
                    startSearch();
                    break;
                case R.id.tv_positive:
                    // Retry hides the overlay and clicks the search icon, which runs startSearch
                    // again with the current text.
                    aq.id(R.id.fl_error).animate(R.anim.act_fade_out).invisible();
                    aq.id(R.id.iv_search).click();
                    break;
            }
        }
    };

    private void startSearch(){
        String locationName = aq.id(R.id.et_search).getText().toString();
        // Empty text starts no lookup and leaves the spinner hidden.
        if(locationName.isEmpty()) return;

        Intent intent = new Intent(getActivity(), ServiceCityLookup.class);
        intent.putExtra("city",locationName);
        getActivity().startService(intent);
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aq.id(R.id.et_search).getView().getWindowToken(),0);
        // The spinner is hidden again in onSearchResult, on both the error and success paths.
        aq.id(R.id.pb_loading).visible();
    }

    private class ListAdapter extends ArrayAdapter<Address> {

        private LayoutInflater inflater;
        private Typeface raleway;

        public ListAdapter(Context context, List<Address> addressList) {
            super(context, 0, addressList);
            inflater = LayoutInflater.from(context);
            raleway = ResourcesCompat.getFont(context, R.font.raleway_regular);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Only freshly inflated rows get the typeface; recycled rows keep the one set when
            // they were created.
            if(view == null) {
                view = inflater.inflate(R.layout.item_add_location, parent, false);
                TextView localityView = (TextView) view.findViewById(R.id.tv_locality);
                localityView.setTypeface(raleway);

            }

            StringBuilder sb = new StringBuilder();
            Address address = getItem(position);
            // Locality and sub-locality are joined by a space, for example "Lyon" and
            // "Croix-Rousse" give "Lyon Croix-Rousse"; if both are null the row shows the
            // platform's unknown-name string.
            if(address.getLocality() != null) {
                sb.append(address.getLocality());
            }
            if(address.getSubLocality() != null) {
                if(sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(address.getSubLocality());
            }
            if (sb.length() > 0) {

                ((TextView) view.findViewById(R.id.tv_locality)).setText(sb.toString());
            } else {

                ((TextView) view.findViewById(R.id.tv_locality)).setText(android.R.string.unknownName);
            }

            sb.delete(0, sb.length());
            if(address.getAdminArea() != null)
                sb.append(address.getAdminArea());
            if(address.getSubAdminArea() != null) {
                if(sb.length() > 0) {
                    sb.append(" ");
                }

                sb.append(address.getSubAdminArea());
            }

            return view;
        }
    }


    private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mAddressList directly because that list backs the adapter.
            Address address = mAddressList.get(position);
            // The overlay stays up until onLocationAdded either hides it on error or dismisses the
            // dialog.
            aq.id(R.id.fl_loading).visible();

            addedLocation.lng = address.getLongitude();
            addedLocation.lat = address.getLatitude();
            addedLocation.name = getLocationDisplayName(address);

            // The device-location call takes latitude, longitude and name as strings instead of
            // the Location object.
            if(shouldAddDeviceLocation) {
                String lat = String.valueOf(address.getLatitude());
                String lng = String.valueOf(address.getLongitude());
                String name = getLocationDisplayName(address);
                mApi.requestUpdateLocation(lat, lng, name);
            } else {
                mApi.addNewLocation(addedLocation);
            }
        }
    };

    @Subscribe
    public void onLocationAdded(LocationAddedEvent event) {
        if(event.error) {
            // Posted from the API's background thread; the views change on the UI thread.
            final View view = this.getView();
            if (view != null) {
                view.post(() -> {
                    aq.id(R.id.fl_loading).invisible();
                    showNetworkErrorView(false);
                });
            }
        } else {
            // On success the dismissal is posted to the UI thread, and listener, if set, receives
            // addedLocation, which holds the last clicked address.
            AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "compass_location_added");
            final View view = this.getView();
            if (view != null) {
                view.post(this::dismiss);
                if(listener != null) {
                    listener.onDismissDialog(addedLocation);
                }
            }

        }
    }

    /**
     * Picks the most specific available name: locality with " - " and sub-locality, for example
     * "Lyon - Croix-Rousse"; otherwise admin area with an optional " - " and sub-admin area;
     * otherwise the country; otherwise the unknown-name string. A null address gives "".
     */
    private String getLocationDisplayName(Address address) {
        if(address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if(address.getLocality() != null) {
            sb.append(address.getLocality());
            if(address.getSubLocality() != null) {
                sb.append(" - ");
                sb.append(address.getSubLocality());
            }
        } else if(address.getAdminArea() != null) {
            sb.append(address.getAdminArea());
            if(address.getSubAdminArea() != null) {
                sb.append(" - ");
                sb.append(address.getSubAdminArea());
            }
        }
        else if(address.getCountryName() != null) {
            return address.getCountryName();
        }  else {
            return getString(android.R.string.unknownName);
        }
        return sb.toString();
    }



    private void showErrorLocationAreaAlert() {
        // Without a context (the fragment is detached) there is no alert and no overlay.
        if(getContext() == null) {return;}
        boolean shown =
                getContext().getSharedPreferences("pref_name", Context.MODE_PRIVATE)
                        .getBoolean(Constant.KEY_HAS_SHOWN_LOCATION_AREA_ALERT, false);
        // The flag is set when the alert is first shown, so the first lookup error shows the alert
        // and every later one shows the overlay with its retry button.
        if(shown) {
            showNetworkErrorView(true);
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.location_area_error_title)
                    .setMessage(R.string.location_area_error_description)
                    .setPositiveButton(R.string.down_crush_promo_neutral_label, (dialog, which) -> {
                        // The positive button hands off to KillerManager's power-saving action
                        // with the current context.
                        KillerManager.doActionPowerSaving(getContext());
                    })
                    .setNegativeButton(R.string.upsell_sub_not_interested, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
            // The flag is stored right after the alert appears, whichever button the user then
            // presses.
            getContext().getSharedPreferences("pref_name", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(Constant.KEY_HAS_SHOWN_LOCATION_AREA_ALERT, true)
                    .apply();
        }
    }

    private void showNetworkErrorView(boolean isNetwork) {
        // true shows the retry button; false, used when adding a location fails, leaves only
        // tv_negative to close the overlay.
        if (isNetwork) {
            aq.id(R.id.tv_positive).visible();
        } else {
            aq.id(R.id.tv_positive).gone();
        }
        aq.id(R.id.fl_error).visible().animate(R.anim.act_fade_in);
    }
}

/*
 * Lets the user edit three profile texts (about, work, education) in a full-screen dialog and save
 * them. After fonts are applied, onActivityCreated fills the fields from the "pref_name" shared
 * preferences and asks the settings service for fresh values. The reply comes back as a User event
 * on the Otto bus; onReceivedSettings writes it into the fields and caches it again. Bus
 * registration lasts only from onResume to onPause, so replies that arrive while the fragment is
 * paused never reach it. Save writes the cache, sends the three texts through updateAboutMe and
 * dismisses. Back dismisses without saving.
 */
package com.dorvotia.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvotia.common.R;
import com.dorvotia.common.api.Api;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.model.User;
import com.facebook.AccessToken;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class DialogFragmentProfileDetailSetting extends DialogFragment {
    //region Constants
    private static final String TAG = DialogFragmentProfileDetailSetting.class.getSimpleName();
    /**
     * Character budget that the counter shows for the about field; the counter shows this minus
     * the current length and is not clamped at zero.
     */
    private static final int ABOUT_LIMIT = 100;
    //endregion

    //region Fields
    private AQuery aq;
    //endregion

    //region Listeners
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes without saving. Save caches, sends and then closes.
            switch (v.getId()) {
                case R.id.iv_back:
                    dismiss();
                    break;

                case R.id.tv_save:
                    // A click handler runs on the UI thread, so the runOnUiThread write inside
                    // saveToCache runs at once, before updateSettings reads the same fields.
                    saveToCache();
                    updateSettings();
                    dismiss();
                    break;
            }
        }
    };

    private TextWatcher mAboutWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Any change to the about text enables Save and refreshes the counter.
            aq.id(R.id.tv_save).enabled(true);
            // For example, 30 characters gives 100 - 30 = 70, and 105 characters gives -5.
            aq.id(R.id.tv_count).text(Integer.toString(ABOUT_LIMIT - text.length()));
        }
    };

    private TextWatcher mWorkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Edits to work only enable Save; they have no counter.
            aq.id(R.id.tv_save).enabled(true);
        }
    };

    private TextWatcher mEducationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Edits to education also only enable Save.
            aq.id(R.id.tv_save).enabled(true);
        }
    };
    //endregion

    //region DialogFragment Overrides
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame around the content, combined with the full-screen theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_profile_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        aq = new AQuery(view);

        aq.id(R.id.iv_back).clicked(ocl);
        aq.id(R.id.tv_save).clicked(ocl);

        // All three watchers enable Save; only the about watcher also updates the counter.
        aq.id(R.id.et_about).getEditText().addTextChangedListener(mAboutWatcher);
        aq.id(R.id.et_work).getEditText().addTextChangedListener(mWorkWatcher);
        aq.id(R.id.et_education).getEditText().addTextChangedListener(mEducationWatcher);

        // Shows the full budget before any text change.
        aq.id(R.id.tv_count).text(Integer.toString(ABOUT_LIMIT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Typeface fontB = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_about_label).typeface(fontB);
        aq.id(R.id.tv_work_label).typeface(fontB);
        aq.id(R.id.tv_education_label).typeface(fontB);

        Typeface fontR = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_title).typeface(fontR);
        // Save starts disabled until a watcher sees a text change.
        aq.id(R.id.tv_save).enabled(false).typeface(fontR);
        aq.id(R.id.et_about).typeface(fontR);
        aq.id(R.id.et_work).typeface(fontR);
        aq.id(R.id.et_education).typeface(fontR);

        // Cached values appear first; the request below may later overwrite them through
        // onReceivedSettings.
        loadCachedValue();

        // No result comes back here; it arrives as a User event handled by onReceivedSettings.
        BwfApiV3Service_.getInstance_(getActivity()).requestSettings();
    }
    //endregion

    //region Event Listeners
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the bus never holds this fragment past that
        // point.
        BusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.get().unregister(this);
    }

    @Subscribe
    public void onReceivedSettings(final User response) {
        // A null activity means the fragment is detached, so the event is dropped and nothing is
        // cached.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Comparing thread ids decides whether the views can be set directly or must be posted
            // to the main thread.
            if (Thread.currentThread().getId() == activity.getMainLooper().getThread().getId()) {
                // Null fields from the server become empty strings, which clears any cached text
                // shown earlier.
                aq.id(R.id.et_about).text(response.about_me != null ? response.about_me : "");
                aq.id(R.id.et_work).text(response.work != null ? response.work : "");
                aq.id(R.id.et_education).text(response.school != null ? response.school : "");
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(R.id.et_about).text(response.about_me != null ? response.about_me : "");
                        aq.id(R.id.et_work).text(response.work != null ? response.work : "");
                        aq.id(R.id.et_education).text(response.school != null ? response.school : "");
                    }
                });
            }
            // When the texts were posted from a background thread, this queues the cache write
            // behind them on the UI thread.
            saveToCache();
        }
    }
    //endregion

    //region Helper Methods
    private void loadCachedValue() {
        Context activity = getActivity();
        if (activity == null) {
            return;
        }

        // Same preferences file and keys that saveToCache writes; missing keys load as empty
        // strings.
        SharedPreferences prefs = activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        aq.id(R.id.et_about).text(prefs.getString("about_me", ""));
        aq.id(R.id.et_work).text(prefs.getString("work", ""));
        aq.id(R.id.et_education).text(prefs.getString("school", ""));
    }

    /**
     * Runs on the UI thread, after the texts that onReceivedSettings hands it, so the fields are
     * read once they hold them.
     */
    private void saveToCache() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit()
                        .putString("about_me", aq.id(R.id.et_about).getText().toString())
                        .putString("work", aq.id(R.id.et_work).getText().toString())
                        .putString("school", aq.id(R.id.et_education).getText().toString())
                        .apply();
            }
        });
    }

    private void updateSettings() {
        // Stays empty when there is no current Facebook access token.
        String fbToken = "";
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            fbToken = AccessToken.getCurrentAccessToken().getToken();
        }

        // Token for the app's own API, stored in the same preferences file; it defaults to empty.
        String bwfToken = getActivity()
                .getSharedPreferences("pref_name", Context.MODE_PRIVATE)
                .getString("bwf_token", "");

        // The path uses the Facebook user id, or nothing when there is no token.
        String url = String.format(
                "%susers/fb%s/update_settings",
                Api.SERVER,
                token != null ? token.getUserId() : "");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", bwfToken);
        params.put("fb_access_token", fbToken);
        params.put("school", aq.id(R.id.et_education).getText().toString());
        params.put("work", aq.id(R.id.et_work).getText().toString());
        params.put("about_me", aq.id(R.id.et_about).getText().toString());
        // Only the three texts read back from params reach updateAboutMe; its last two arguments
        // are null.
        BwfApiV3Service_.getInstance_(getActivity()).updateAboutMe(params.get("school"), params.get("work"), params.get("about_me"), null, null);
    }
    //endregion
}

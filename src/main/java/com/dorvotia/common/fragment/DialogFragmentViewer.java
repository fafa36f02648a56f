/*
 * Shows a full-screen dialog for one person: their photos, name, age and location, built from a
 * Viewer when the type is VISITOR and from a Friend otherwise. It also offers like, hook, undo and
 * crush buttons and a settings menu for report and block. The factory methods set the model, list
 * type and action flag; onCreate turns the model into photo URLs, onViewCreated wires clicks and
 * fills text, and onActivityCreated sizes the pager and restores saved crush and swipe state from
 * SharedPreferences. Like and hook taps store the new ProfileMode locally and on the server, then
 * animate the other frame's LinearLayout weight to zero, and undo reverses this. The fields mMode
 * and isAnimating are shared by these handlers to pick the undo path and to ignore repeat taps.
 */
package com.dorvotia.common.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.CrushSentEvent;
import com.dorvotia.common.events.OptionUserEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.Viewer;
import com.dorvotia.common.model.enums.OptionUserType;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.ProfileMode;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Shows expanded details for a visitor or friend, with photo pager and like/hook/crush actions.
 */
public class DialogFragmentViewer extends DialogFragment {

    private static final String TAG = "DialogFragmentViewer";
    /**
     * Bound to the inflated root in onViewCreated; every later view lookup goes through it, so any
     * method using it needs onViewCreated to have run first.
     */
    private AQuery aq;
    /**
     * Only one of mViewer and mFriend is set, by the matching newInstance overload; the other
     * stays null.
     */
    private Viewer mViewer;
    private Friend mFriend;
    private InterfaceMain mCallback;
    /**
     * Chooses which model is read: VISITOR reads mViewer, and any other value reads mFriend.
     */
    private FragmentListType type;
    private Bitmap mPreset;
    /**
     * Screen density, set in onActivityCreated and used to turn dp into pixels in the label slide
     * animations.
     */
    private float mDensity;
    /**
     * Once true, crush taps are ignored. It is set from the friend's type flag, from the stored
     * crush flag, or after a paid crush is sent.
     */
    private boolean mCrushSent = false;
    /**
     * True from the start of a like, hook or undo animation until 500 ms after its first stage
     * ends; like and hook taps are ignored while it is set.
     */
    private boolean isAnimating = false;
    /**
     * Pager data, filled in onCreate and read by Adapter by position.
     */
    private ArrayList<String> mPhotoUrls = new ArrayList<>();
    /**
     * Current swipe state: NONE, SWIPED_UP after a like, or SWIPED_DOWN after a hook. It picks
     * which undo path runs and is handed to the listener on destroy.
     */
    private ProfileMode mMode = ProfileMode.NONE;
    /**
     * When false, the action row is hidden and no stored swipe state is restored.
     */
    private boolean mShouldMakeAction;

    /**
     * Taken from whichever model is set. It keys the preference entries and identifies the person
     * in every server call.
     */
    private String fbId;
    private String name;

    /**
     * Set by other code in this package. It is told the final mode when the dialog is destroyed,
     * but only for Friend dialogs.
     */
    DialogFragmentInterface listener;

    /**
     * The listener interface for receiving callback from the DialogFragment
     *
     */
    interface DialogFragmentInterface {
        /**
         * Receives the friend shown and the mode in effect at destroy time, so the caller can
         * bring its own view of that friend up to date.
         */
        void onDismissDialog(Friend friend, ProfileMode mode);
    }

    /**
     * Builds a dialog for a visitor; the Viewer is stored in mViewer and read later in onCreate
     * and onViewCreated.
     */
    public static DialogFragmentViewer newInstance(FragmentListType type, Viewer viewer,
            Boolean shouldMakeAction) {
        DialogFragmentViewer dialog = new DialogFragmentViewer();
        dialog.mViewer = viewer;
        dialog.type = type;
        dialog.mShouldMakeAction = shouldMakeAction;
        return dialog;
    }

    /**
     * Builds a dialog for a friend; the Friend is read in onCreate and onViewCreated and passed
     * back to the listener on destroy.
     */
    public static DialogFragmentViewer newInstance(FragmentListType type, Friend friend,
            Boolean shouldMakeAction) {
        DialogFragmentViewer dialog = new DialogFragmentViewer();
        dialog.mFriend = friend;
        dialog.type = type;
        dialog.mShouldMakeAction = shouldMakeAction;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set in onCreate, before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragment);
        // Rebuilds the list from scratch each time onCreate runs, so pages are never duplicated.
        mPhotoUrls.clear();
        if (type == FragmentListType.VISITOR) {
            if (mViewer != null) {
                fbId = mViewer.fb_id;
                name = mViewer.name;
                // The main photo goes first so it becomes page 0, followed by the extra pictures;
                // a null or empty main photo is skipped.
                if(mViewer.photo != null && !mViewer.photo.isEmpty())
                    mPhotoUrls.add(mViewer.photo);

                if (mViewer.pictures != null) {
                    mPhotoUrls.addAll(mViewer.pictures);
                }
                // With no photos at all, a square profile picture URL for the id is used, so the
                // pager has at least one page whenever the model is set.
                if (mPhotoUrls.size() == 0) {
                    mPhotoUrls.add(FbUtils.getSquareProfileUrl(getContext(), fbId,
                          SizeUtils.PROFILE_IMAGE_SIZE));
                }
            }
        } else {
            if (mFriend != null) {
                // The friend's photos come from a comma-separated list that the model parses.
                mPhotoUrls.addAll(mFriend.retrievePhotoUrlsFromCommaSeparatedList());
                fbId = mFriend.fbId;
                name = mFriend.name;
                if (mPhotoUrls.size() == 0) {
                    mPhotoUrls.add(FbUtils.getSquareProfileUrl(getContext(), fbId,
                          SizeUtils.PROFILE_IMAGE_SIZE));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        return inflater.inflate(R.layout.dialog_fragment_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        aq = new AQuery(view);
        // Tapping the area outside the card dismisses the dialog.
        aq.id(R.id.fl_root).clicked(ocl);
        // The content frame gets the same listener but has no matching case. Taps on the card are
        // therefore consumed and never reach the root's dismiss.
        aq.id(R.id.fl_content).clicked(ocl);
        aq.id(R.id.fab_crush).clicked(ocl);
        aq.id(R.id.fl_like).clicked(ocl);
        aq.id(R.id.fl_hook).clicked(ocl);
        aq.id(R.id.tv_undo).clicked(ocl);
        // Opens the menu with the report and block options.
        aq.id(R.id.iv_settings).clicked(v -> onClickedSettings());
        if (type == FragmentListType.VISITOR) {
            aq.id(R.id.tv_name).text(mViewer.name);
            if (mViewer.location != null) {
                aq.id(R.id.tv_location).text(mViewer.location.name);
            }
            // Age is computed from the visitor's birthday string and shows "-" when the birthday
            // is missing or unparseable.
            aq.id(R.id.tv_age).text(String.format(", %s", getAge(mViewer.birthday)));
        } else if (mFriend != null) {
            aq.id(R.id.tv_name).text(mFriend.name);
            aq.id(R.id.tv_location).text(mFriend.getStringLocation());
            aq.id(R.id.tv_age).text(String.format(", %s", mFriend.age));
            // A friend whose type flag is 2 starts with the crush button in its sent state, and
            // later crush taps are ignored.
            if (mFriend.getTypeFlag() == 2) {
                ((ImageView)aq.id(R.id.fab_crush).getView()).setSelected(true);
                ((ImageView)aq.id(R.id.fab_crush).getView())
                      .setImageResource(R.drawable.btn_crush_sent);
                mCrushSent = true;
            }
        }

        // Crush button sits higher when the action buttons are shown.
        int margin = mShouldMakeAction ? 126 : 68;
        aq.id(R.id.fab_crush).margin(16, 0, 16, margin);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity supplies the coin balance used by the crush button. Any other host
        // fails fast here with a RuntimeException.
        try {
            mCallback = (InterfaceMain) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
        }
        mDensity = getActivity().getResources().getDisplayMetrics().density;
        // The pager height is the screen width minus 32 dp of side space, so a page is square to
        // the card width; e.g. 1080 px at density 3.0 gives 1080 - 96 = 984 px.
        int defaultHeight = getActivity().getResources().getDisplayMetrics().widthPixels
              - Math.round(32 * mDensity);

        aq.id(R.id.vp_photo).height(defaultHeight, false);
        mPreset = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_avatar);
        ViewPager pager = (ViewPager) aq.id(R.id.vp_photo).getView();
        pager.setAdapter(new Adapter());

        // 4 dp converted to pixels, e.g. 8 px at density 2.0.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
              getContext().getResources().getDisplayMetrics());

        CirclePageIndicator indicator = (CirclePageIndicator) aq.id(R.id.circle_indicator).getView();
        indicator.setFillColor(Color.parseColor("#eb355a"));
        indicator.setPageColor(Color.parseColor("#e6e6e6"));
        indicator.setStrokeColor(Color.parseColor("#00ffffff"));
        indicator.setRadius(radius);
        // The indicator draws one dot per adapter page and follows the pager's position.
        indicator.setViewPager(pager);

        Typeface bold = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_name).typeface(bold);
        aq.id(R.id.tv_like).typeface(bold);
        aq.id(R.id.tv_hook).typeface(bold);
        aq.id(R.id.tv_undo).typeface(bold);
        Typeface regular = ResourcesCompat.getFont(getActivity(),R.font.raleway_regular);
        aq.id(R.id.tv_age).typeface(regular);
        aq.id(R.id.tv_location).typeface(regular);

        // Runs after the view exists because it may switch the crush button's image.
        checkCrushState(fbId);

        // Stored swipe state is restored only when the action row is shown; otherwise the row is
        // removed from layout.
        if (mShouldMakeAction) {
            checkSwipeState(fbId);
        } else {
            aq.id(R.id.fl_action).gone();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events arrive only while the dialog is resumed; unregistering in onPause keeps the
        // pair balanced.
        BusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Visitor dialogs never notify the listener, because mFriend is null for them.
        if (listener != null && mFriend != null) {
            listener.onDismissDialog(mFriend, mMode);
        }
    }

    /**
     * Settings has options for user i.e. report user or block user
     */
    private void onClickedSettings() {
        // Menu item 0 reports and item 1 blocks; any other index does nothing.
        String[] actions = getResources().getStringArray(R.array.viewer_action);

        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
              .setTitle(R.string.options)
              .setItems(actions, (dialog, which) -> {
                  if (which == 0) {
                      reportUser();
                  } else if (which == 1) {
                      blockUser();
                  }
              }).show();
    }

    /**
     * Reports user with the chosen reason
     */
    private void reportUser() {
        // Reason indexes 0, 1 and 2 map to the option strings below, and any other index sends an
        // empty option. Cancel only closes the picker.
        String[] reasons = getResources().getStringArray(R.array.report_reason);

        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
              .setTitle(R.string.profile_reported_reason)
              .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                  dialog.dismiss();
              })
              .setItems(reasons, (dialog, which) -> {
                  String option = "";
                  switch (which) {
                      case 0:
                          option = "photos";
                          break;
                      case 1:
                          option = "gender";
                          break;
                      case 2:
                          option = "other";
                          break;
                  }
                  BwfApiV3Service_.getInstance_(getActivity()).reportUser(fbId, option);
              })
              .show();
    }

    /**
     * Blocks this user
     */
    private void blockUser() {
        // The newer service needs the access token held by the V3 service, so the interceptor is
        // added before the block request is made.
        String bwfAccessToken = BwfApiV3Service_.getInstance_(getActivity()).getBwfAccessToken();
        BwfApiNextService_.getInstance_(getActivity()).addInterceptorIfNeeded(bwfAccessToken);
        BwfApiNextService_.getInstance_(getActivity())
              .blockUser(fbId, (error) -> {
                  if (error != null) {
                      onOptionUserEvent(new OptionUserEvent(OptionUserType.ERROR, error));
                  } else {
                      onOptionUserEvent(new OptionUserEvent(OptionUserType.BLOCKED, null));
                  }
                  return null;
              });
    }

    @Subscribe
    public void onCrushSent(CrushSentEvent ev) {
        // Stores the crush under the id carried by the event, which checkCrushState reads the next
        // time a dialog for that id opens.
        markCrushSent(ev.friendId);
        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(), "interest_crush_sent");
    }

    @Subscribe
    public void onOptionUserEvent(OptionUserEvent ev) {
        // Block callbacks and bus events can arrive after the fragment is detached, and without a
        // context no dialog can be built.
        if(getContext() == null) {
            return;
        }

        String title = "";
        String message = "";
        // Any other type leaves the title and message empty.
        switch (ev.getType()) {
            case REPORTED:
                title = getString(R.string.profile_reported_title);
                message = getString(R.string.profile_reported_message);
                break;
            case BLOCKED:
                title = getString(R.string.profile_blocked_title);
                message = getString(R.string.profile_blocked_message);
                break;
            case ERROR:
                title = getString(R.string.oh_no);
                message = ev.getErrorMessage();
                break;
        }

        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
              .setTitle(title)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, null)
              .show();
    }

    /**
     * Shared click handler for the root, content, like, hook, undo and crush views.
     */
    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fl_root:
                    DialogFragmentViewer.this.dismiss();
                    break;
                case R.id.fl_hook:
                    // Hook is ignored when the mode is already SWIPED_DOWN or an animation is
                    // running. The state is stored locally first, then sent to the server as NONE
                    // to SWIPED_DOWN, and then animated.
                    if (mMode != ProfileMode.SWIPED_DOWN && !isAnimating) {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(),
                              "interest_down_sent");
                        markStateHook();
                        BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(name, fbId,
                              ProfileMode.NONE, ProfileMode.SWIPED_DOWN);
                        animateHook();
                    }
                    break;
                case R.id.fl_like:
                    // Mirrors the hook case for a like, moving the mode to SWIPED_UP.
                    if (mMode != ProfileMode.SWIPED_UP && !isAnimating) {
                        AnalyticsManager.INSTANCE.sendAnalyticsEvent(getContext(),
                              "interest_date_sent");
                        markStateLike();
                        BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(name, fbId,
                              ProfileMode.NONE, ProfileMode.SWIPED_UP);
                        animateLike();
                    }
                    break;
                case R.id.tv_undo:
                    // Undo picks the reverse path from the current mode; in mode NONE it does
                    // nothing.
                    if (mMode == ProfileMode.SWIPED_UP) {
                        restoreFromLike();
                    } else if (mMode == ProfileMode.SWIPED_DOWN) {
                        restoreFromHook();
                    }
                    break;
                case R.id.fab_crush:
                    if (!mCrushSent) {
                        AnalyticsManager.INSTANCE
                              .sendAnalyticsEvent(getContext(), "interest_crush_clicked");
                        // Coins are checked before the crush request, and one coin is spent after
                        // it is sent. Without enough coins only an analytics event is sent and the
                        // button stays active.
                        if (mCallback.hasEnoughCoin(1)) {
                            BwfApiV3Service_.getInstance_(getActivity()).sendCrush(fbId);
                            ((ImageView)aq.id(R.id.fab_crush).getView()).setSelected(true);
                            ((ImageView)aq.id(R.id.fab_crush).getView()).setImageResource(
                                  R.drawable.btn_crush_sent);
                            mCallback.spendCoin(1);
                            mCrushSent = true;
                        } else {
                            AnalyticsManager.INSTANCE
                                  .sendAnalyticsEvent(getContext(), "interest_crush_nocoins");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Collapses the hook frame by animating its weight from 1 to 0 over 500 ms, so the like frame
     * takes its space. When that ends, it slides the like label left and fades in undo.
     */
    private void animateLike() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
              new AnimationWrapper(aq.id(R.id.fl_hook).getView()), "weight", 1f, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator translate = ObjectAnimator.ofFloat(aq.id(R.id.tv_like).getView(),
                      "translationX", 0,
                      -aq.id(R.id.tv_like).getView().getLeft() + 16 * mDensity);
                translate.setDuration(250);
                translate.setInterpolator(interpolator);
                translate.start();

                ObjectAnimator fade = ObjectAnimator.ofFloat(aq.id(R.id.tv_undo).getView(), "alpha",
                      0f, 1f);
                fade.setDuration(200);
                fade.setInterpolator(interpolator);
                fade.start();
                // Made visible as the fade starts from alpha 0, so it appears gradually instead of
                // all at once.
                aq.id(R.id.tv_undo).visible();

                Handler handler = new Handler();
                // Keeps taps blocked for 500 ms after the collapse ends, which covers the 250 ms
                // slide and the 200 ms fade.
                handler.postDelayed(() -> isAnimating = false, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Same sequence as animateLike with the roles swapped: the like frame collapses and the hook
     * label slides left.
     */
    private void animateHook() {
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
              new AnimationWrapper(aq.id(R.id.fl_like).getView()), "weight", 1f, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator translate = ObjectAnimator.ofFloat(aq.id(R.id.tv_hook).getView(),
                      "translationX",
                      0, -aq.id(R.id.tv_hook).getView().getLeft() + 16 * mDensity);
                translate.setDuration(250);
                translate.setInterpolator(interpolator);
                translate.start();

                ObjectAnimator fade = ObjectAnimator.ofFloat(aq.id(R.id.tv_undo).getView(), "alpha",
                      0f, 1f);
                fade.setDuration(200);
                fade.setInterpolator(interpolator);
                fade.start();
                aq.id(R.id.tv_undo).visible();

                Handler handler = new Handler();
                handler.postDelayed(() -> isAnimating = false, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Exposes the {@code weight} property of a LinearLayout child for animation
     *
     */
    private static class AnimationWrapper {

        private View view;

        public AnimationWrapper(View view) {
            // ObjectAnimator finds setWeight and getWeight by reflection for the "weight"
            // property. This check makes sure the casts in both succeed.
            if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                throw new IllegalArgumentException(
                      "The view should have LinearLayout as parent");
            }
            this.view = view;
        }

        public void setWeight(float weight) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.weight = weight;
            // Setting the params again requests a new layout, so each animation frame's weight is
            // applied.
            view.setLayoutParams(layoutParams);
        }

        public float getWeight() {
            return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
        }
    }

    /**
     * Returns whole years as text, or "-" when the birthday is null or not in yyyy-MM-dd form.
     */
    private String getAge(final String birthday) {
        if (birthday == null) { return "-"; }

        try {
            // Age is elapsed days divided by 365 with integer division, e.g. 9131 days gives 25.
            final long diff = mCalendar.getTimeInMillis() - mFormat.parse(birthday).getTime();
            return String.valueOf((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) / 365);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "-";
    }

    /**
     * "Now" is captured once when the fragment is constructed and is reused for every age
     * computed.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Crush flags live in their own preferences file, as one boolean per friend id.
     */
    private void markCrushSent(String friendId) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        SharedPreferences prefs =
              activity.getSharedPreferences("pref_crush_name", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(friendId, true).apply();
    }

    /**
     * The mode changes even without an activity; only the stored copy is skipped. The stored value
     * is the mode's toString, which checkSwipeState matches against.
     */
    private void markStateLike() {
        mMode = ProfileMode.SWIPED_UP;
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        SharedPreferences prefs =
              activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        prefs.edit().putString(fbId + "_state", mMode.toString()).apply();
    }

    private void markStateHook() {
        mMode = ProfileMode.SWIPED_DOWN;
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        SharedPreferences prefs =
              activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        prefs.edit().putString(fbId + "_state", mMode.toString()).apply();
    }

    /**
     * Reverses a like. It tells the server SWIPED_UP to NONE and clears the stored state to an
     * empty string, which checkSwipeState treats as no swipe. It then hides undo, moves the label
     * back and re-expands the hook frame.
     */
    private void restoreFromLike() {
        BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(name, fbId,
              ProfileMode.SWIPED_UP, ProfileMode.NONE);
        mMode = ProfileMode.NONE;
        SharedPreferences prefs =
              getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        prefs.edit().putString(fbId + "_state", "").apply();

        aq.id(R.id.tv_undo).gone();

        FrameLayout.LayoutParams textParams =
              (FrameLayout.LayoutParams) aq.id(R.id.tv_like).getView().getLayoutParams();
        // After a restored state the label sits at left gravity with zero translation; after an
        // animated like it is centred but translated. Setting centre gravity and animating
        // translation back to 0 returns both cases to the centre.
        textParams.gravity = Gravity.CENTER;
        aq.id(R.id.tv_like).getView().setLayoutParams(textParams);

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        ObjectAnimator tranX = ObjectAnimator
              .ofFloat(aq.id(R.id.tv_like).getView(), "translationX",
                    aq.id(R.id.tv_like).getView().getTranslationX(), 0);
        tranX.setDuration(250);
        tranX.setInterpolator(interpolator);
        tranX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The hook frame grows from weight 0 back to 1 only after the label is home,
                // undoing the collapse from animateLike.
                ObjectAnimator scale = ObjectAnimator.ofFloat(
                      new AnimationWrapper(aq.id(R.id.fl_hook).getView()),
                      "weight", 0f, 1f);
                scale.setDuration(500);
                scale.setInterpolator(interpolator);
                scale.start();

                Handler handler = new Handler();
                // As in the forward animations, taps stay blocked for 500 ms after the first
                // stage, which covers the 500 ms regrow.
                handler.postDelayed(() -> isAnimating = false, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tranX.start();
    }

    /**
     * Mirror of restoreFromLike for a hook: it tells the server SWIPED_DOWN to NONE and then grows
     * the like frame back.
     */
    private void restoreFromHook() {
        BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(name, fbId,
              ProfileMode.SWIPED_DOWN, ProfileMode.NONE);
        mMode = ProfileMode.NONE;
        SharedPreferences prefs =
              getActivity().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        prefs.edit().putString(fbId + "_state", "").apply();

        aq.id(R.id.tv_undo).gone();

        FrameLayout.LayoutParams textParams =
              (FrameLayout.LayoutParams) aq.id(R.id.tv_hook).getView().getLayoutParams();
        textParams.gravity = Gravity.CENTER;
        aq.id(R.id.tv_hook).getView().setLayoutParams(textParams);

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        ObjectAnimator tranX = ObjectAnimator
              .ofFloat(aq.id(R.id.tv_hook).getView(), "translationX",
                    aq.id(R.id.tv_hook).getView().getTranslationX(), 0);
        tranX.setDuration(250);
        tranX.setInterpolator(interpolator);
        tranX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                ObjectAnimator scale = ObjectAnimator.ofFloat(
                      new AnimationWrapper(aq.id(R.id.fl_like).getView()),
                      "weight", 0f, 1f);
                scale.setDuration(500);
                scale.setInterpolator(interpolator);
                scale.start();

                Handler handler = new Handler();
                handler.postDelayed(() -> isAnimating = false, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tranX.start();
    }

    /**
     * Reads the boolean written by markCrushSent; a missing entry counts as not sent.
     */
    private void checkCrushState(String friendId) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        SharedPreferences prefs = activity
              .getSharedPreferences("pref_crush_name", Context.MODE_PRIVATE);
        boolean status = prefs.getBoolean(friendId, false);
        if (status) {
            ((ImageView)aq.id(R.id.fab_crush).getView()).setSelected(true);
            ((ImageView)aq.id(R.id.fab_crush).getView())
                  .setImageResource(R.drawable.btn_crush_sent);
            mCrushSent = true;
        }
    }

    /**
     * Restores a stored like or hook without animation. It sets the weights directly, shows undo,
     * and pins the label left with gravity instead of translation. An empty or unknown value
     * leaves the default layout and mode NONE.
     */
    private void checkSwipeState(String friendId) {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }

        SharedPreferences prefs = activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
        String state = prefs.getString(friendId + "_state", "");
        if(state.equals(ProfileMode.SWIPED_UP.toString())) {
            mMode = ProfileMode.SWIPED_UP;
            LinearLayout.LayoutParams lpupperthird = (LinearLayout.LayoutParams) aq.id(R.id.fl_like)
                  .getView().getLayoutParams();
            LinearLayout.LayoutParams lplowerthird = (LinearLayout.LayoutParams) aq.id(R.id.fl_hook)
                  .getView().getLayoutParams();
            lpupperthird.weight = 1.0f;
            lplowerthird.weight = 0;
            aq.id(R.id.fl_like).getView().setLayoutParams(lpupperthird);
            aq.id(R.id.fl_hook).getView().setLayoutParams(lplowerthird);

            aq.id(R.id.tv_undo).visible();

            FrameLayout.LayoutParams textParams =
                  (FrameLayout.LayoutParams) aq.id(R.id.tv_like).getView().getLayoutParams();
            textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            aq.id(R.id.tv_like).getView().setLayoutParams(textParams);
        } else if (state.equals(ProfileMode.SWIPED_DOWN.toString())) {
            mMode = ProfileMode.SWIPED_DOWN;
            LinearLayout.LayoutParams lpupperthird = (LinearLayout.LayoutParams) aq.id(R.id.fl_like)
                  .getView().getLayoutParams();
            LinearLayout.LayoutParams lplowerthird = (LinearLayout.LayoutParams) aq.id(R.id.fl_hook)
                  .getView().getLayoutParams();
            lpupperthird.weight = 0;
            lplowerthird.weight = 1.0f;
            aq.id(R.id.fl_like).getView().setLayoutParams(lpupperthird);
            aq.id(R.id.fl_hook).getView().setLayoutParams(lplowerthird);

            aq.id(R.id.tv_undo).visible();

            FrameLayout.LayoutParams textParams =
                  (FrameLayout.LayoutParams) aq.id(R.id.tv_hook).getView().getLayoutParams();
            textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            aq.id(R.id.tv_hook).getView().setLayoutParams(textParams);
        }
    }

    /**
     * Pages are the ImageViews themselves, so isViewFromObject only has to compare the page with
     * the key object.
     */
    private class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-size, center-cropped ImageView loaded by Glide, with the
            // avatar drawable shown until the photo arrives.
            ImageView iv = new ImageView(container.getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext())
                  .load(mPhotoUrls.get(position))
                  .placeholder(R.drawable.img_avatar)
                  .crossFade()
                  .into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps, matching the addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}

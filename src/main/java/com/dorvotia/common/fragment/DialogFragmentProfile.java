/*
 * Shows one Friend, passed in the arguments under KEY_FRIEND, as a full-screen dialog with a
 * square photo pager, text details and like, hook, undo and crush controls. onCreate reads the
 * friend, onViewCreated fills the text fields and wires every click to one listener, and
 * onActivityCreated sizes views, builds the pager adapter, restores saved crush and swipe state
 * and then loads the photo list. Photo URLs come either from a JSON entry cached in the
 * "profile_photo" preferences or from a background task that probes each candidate URL with a HEAD
 * request; both paths fill mPhotoUrls, which the pager adapter reads. The current like/hook choice
 * lives in mMode and is mirrored in the "pref_name" preferences under the friend's fbId plus
 * "_state", so reopening the dialog shows the same layout without animation.
 */
package com.dorvotia.common.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.CrushSentEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.interfaces.InterfaceMain;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.views.ProfileMode;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentProfile extends DialogFragment {

	/**
	 * Used as the prefix of the exception message when the friend argument is null.
	 */
	private static final String TAG = DialogFragmentProfile.class.getSimpleName();

    /**
     * Argument key under which callers put a Serializable Friend; onCreate reads it back with
     * getSerializable.
     */
    public static final String KEY_FRIEND = "key_friend";

	/**
	 * Screen density from the display metrics, set in onActivityCreated; converts between px and
	 * dp for the fab margin, the scroll fade and the label slide distance.
	 */
	private float mDensity;

    private Bitmap mPreset;

    /**
     * The profile shown; every view and preference key below derives from it, so it must be set
     * before onViewCreated runs.
     */
    private Friend mFriend;

    /**
     * Bound to the dialog's root view, so each aq.id lookup resolves ids inside this layout.
     */
    private AQuery aq;

    /**
     * Hosting activity, cast in onActivityCreated; the crush button asks it for the coin balance
     * and spends through it.
     */
    private InterfaceMain mCallback;

    /**
     * Optional; every use is null-checked, so the dialog works without a listener.
     */
    private OnProfileModeChangedListener mFragmentCallback;

    private Adapter mAdapter;

    /**
     * True once a crush was sent, either clicked here or read back from "pref_crush_name"; it
     * blocks a second send and a second coin charge.
     */
    private boolean mCrushSent = false;

    /**
     * Current like/hook choice for this friend: NONE, SWIPED_UP after like, SWIPED_DOWN after
     * hook. It is set by the markState and restore methods and read by the click handler and
     * checkSwipeState.
     */
    private ProfileMode mMode = ProfileMode.NONE;

    /**
     * Set this to be told about each like, hook or undo.
     */
    public void setProfileModeChangedListener(OnProfileModeChangedListener listener) {
        mFragmentCallback = listener;
    }

    /**
     * Receives the friend's fbId and the new mode; undo always reports NONE.
     */
    interface OnProfileModeChangedListener {
        void onProfileModeChanged(String friendId, ProfileMode mode);
    }

    /**
     * Backing list of the photo pager; once loaded, index 0 holds the URL from
     * FbUtils.getSquareProfileUrl and the extra photos follow. It is only changed on the main
     * thread.
     */
    private ArrayList<String> mPhotoUrls = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME removes the dialog frame so the layout and the FullScreenDialogFragment
		// theme fill the window.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialogFragment);

		Bundle args = getArguments();
		// Without the key mFriend stays null; with the key but a null value, creation fails fast
		// below.
		if (args != null && args.containsKey(KEY_FRIEND)) {
			mFriend = (Friend) args.getSerializable(KEY_FRIEND);

			if (mFriend == null) {
                // Logged to Crashlytics as a non-fatal and then thrown, so creation stops here
                // instead of failing later on mFriend field reads.
                RuntimeException e = new RuntimeException(TAG + " friend object is null");
                Crashlytics.logException(e);
				throw e;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On Lollipop and later, clearing the translucent flag and drawing system bar backgrounds
		// are both needed for setStatusBarColor to apply; the bar starts transparent and the
		// scroll listener tints it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getDialog().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
        }

        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		aq = new AQuery(view);


		// fl_root and fl_content match no case in the click switch, so clicks on them do nothing.
		aq.id(R.id.fl_root).clicked(clickListener);
		aq.id(R.id.fl_content).clicked(clickListener);

        aq.id(R.id.fab_crush).clicked(clickListener);

		aq.id(R.id.fl_like).clicked(clickListener);
		aq.id(R.id.fl_hook).clicked(clickListener);
		aq.id(R.id.tv_undo).clicked(clickListener);

		aq.id(R.id.iv_close).clicked(clickListener);

		aq.id(R.id.tv_name).text(mFriend.name);

        NestedScrollView nestedScrollView =
                (NestedScrollView) aq.id(R.id.sv_profile).getView();
        // The listener fades the top bar and tints the status bar from the scroll offset.
        nestedScrollView.setOnScrollChangeListener(scrollChangeListener);

        // Each optional field hides its row when absent; age is only null-checked, while the text
        // fields also hide on an empty string. Age is appended after the name, e.g. ", 25".
        if (mFriend.age == null) {
            aq.id(R.id.tv_age).gone();
        } else {
            aq.id(R.id.tv_age).text(", " + mFriend.age);
        }
        if (mFriend.location == null || mFriend.location.isEmpty()) {
            aq.id(R.id.ll_loc).gone();
        } else {
            aq.id(R.id.tv_location).text(mFriend.location);
        }
        if (mFriend.work != null && !mFriend.work.isEmpty()){
            aq.id(R.id.tv_work).text(mFriend.work);
        } else {
            aq.id(R.id.ll_work).gone();
        }
        if (mFriend.school != null && !mFriend.school.isEmpty()){
            aq.id(R.id.tv_education).text(mFriend.school);
        } else {
            aq.id(R.id.ll_edu).gone();
        }
        if (mFriend.about != null && !mFriend.about.isEmpty()) {
            aq.id(R.id.tv_about).text(mFriend.about);
        } else {
            aq.id(R.id.tv_about).gone();
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// A ClassCastException becomes a RuntimeException, so hosting in an activity without
			// InterfaceMain fails at once.
			mCallback = (InterfaceMain) getActivity();
		} catch (ClassCastException e) {
			e.printStackTrace();
            throw new RuntimeException("hosting activity must implement InterfaceMain");
		}

		mDensity = getActivity().getResources().getDisplayMetrics().density;
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The pager height is set in pixels (second argument false) to the screen width, making
        // the photo area square.
        aq.id(R.id.vp_photo).height(screenWidth, false);
        // Top margin in dp: screen width converted to dp, minus 32. For a 1080 px wide screen at
        // density 3 that is 360 - 32 = 328 dp, with 16 dp on the right.
        aq.id(R.id.fab_crush).margin(0f, (screenWidth / mDensity) - 32f,
                    16f, 0f);
		mPreset = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.img_avatar);

        final ViewPager viewPager = (ViewPager) aq.id(R.id.vp_photo).getView();
        // The adapter must exist before checkUserPhoto below, which calls notifyDataSetChanged on
        // it.
        mAdapter = new Adapter();
        viewPager.setAdapter(mAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) aq.id(R.id.circle_indicator).getView();
        // The indicator follows the pager and shows one dot per entry in mPhotoUrls.
        circlePageIndicator.setViewPager(viewPager);

        Typeface boldTypeface = ResourcesCompat.getFont(getActivity(), R.font.raleway_bold);
        aq.id(R.id.tv_name).typeface(boldTypeface);
        aq.id(R.id.tv_like).typeface(boldTypeface);
        aq.id(R.id.tv_hook).typeface(boldTypeface);
        aq.id(R.id.tv_undo).typeface(boldTypeface);

        Typeface regularTypeface = ResourcesCompat.getFont(getActivity(), R.font.raleway_regular);
        aq.id(R.id.tv_age).typeface(regularTypeface);
        aq.id(R.id.tv_location).typeface(regularTypeface);
        aq.id(R.id.tv_work).typeface(regularTypeface);
        aq.id(R.id.tv_education).typeface(regularTypeface);
        aq.id(R.id.tv_about).typeface(regularTypeface);

        // Saved crush and swipe state are applied once the views are sized and styled, and
        // checkUserPhoto comes last because it needs mAdapter.
        checkCrushState(mFriend.fbId);
        checkSwipeState(mFriend.fbId);
        checkUserPhoto();
	}

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so crush events posted while paused are not seen by this
        // dialog.
        BusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.get().unregister(this);

        super.onPause();
    }

    @Subscribe
    public void onCrushSent(CrushSentEvent crushSentEvent) {
        markCrushSent(crushSentEvent.friendId);
    }

    /**
     * The fast path reads a cached JSON object of the form {"url": [...]} from "profile_photo"
     * under the fbId; otherwise it starts a task that checks the candidate URLs over the network.
     */
    private void checkUserPhoto() {
        if (mFriend != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("profile_photo", Context.MODE_PRIVATE);
            if (pref.contains(mFriend.fbId)) {
                try {
                    // If the JSON is malformed, URLs parsed before the error stay in the list; the
                    // finally block still puts the square profile URL first and refreshes the
                    // pager. For a cached array of two URLs the list ends with three entries.
                    JSONObject object = new JSONObject(pref.getString(mFriend.fbId, ""));
                    JSONArray urls = object.getJSONArray("url");
                    int length = urls.length();
                    for (int i = 0; i < length; i++) {
                        mPhotoUrls.add(urls.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mPhotoUrls.add(0, FbUtils.getSquareProfileUrl(getContext(), mFriend.fbId, SizeUtils.PROFILE_IMAGE_SIZE));
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Only one check runs at a time: an unfinished earlier task is cancelled, and a
                // finished task replaces mPhotoUrls wholesale rather than appending.
                if (mHeaderCheckTask != null && mHeaderCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mHeaderCheckTask.cancel(true);
                }
                mHeaderCheckTask = new PhotoHeaderCheckTask();
                mHeaderCheckTask.execute(mFriend);
            }
        }
    }

    /**
     * Latest photo check task, kept so a later checkUserPhoto call can cancel it.
     */
    private PhotoHeaderCheckTask mHeaderCheckTask;

    /**
     * Takes a Friend and, on a background thread, returns the subset of its photo URLs that answer
     * a HEAD request as images; the result reaches the pager on the main thread in onPostExecute.
     */
    private class PhotoHeaderCheckTask extends AsyncTask<Friend, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Friend... params) {
            ArrayList<String> aggregatedUrls = new ArrayList<>();

            // Missing input yields an empty list, which still leads onPostExecute to show the
            // single profile URL.
            if (params == null || params.length == 0 || params[0] == null) {
                return aggregatedUrls;
            }

            Friend friend = params[0];
            ArrayList<String> photoUrls = friend.photoUrls;
            // friend.photoUrls wins when non-empty; otherwise the comma-separated fallback from
            // the Friend model is tried.
            if (photoUrls == null || photoUrls.size() == 0) {
                photoUrls = friend.retrievePhotoUrlsFromCommaSeparatedList();
            }
            if (photoUrls == null || photoUrls.size() == 0) {
                return aggregatedUrls;
            }

            // URLs are probed one after another, so total time grows with the list; cancellation
            // is checked before and after each request to stop early.
            for (String photoUrl : photoUrls) {
                if (isCancelled()) {
                    return null;
                }

                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(photoUrl).openConnection();
                    // HEAD fetches only the status and headers, not the image body.
                    httpURLConnection.setRequestMethod("HEAD");
                    httpURLConnection.connect();
                    // Any status other than 200, or an IOException, drops just that URL and the
                    // loop continues.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String contentType = httpURLConnection.getContentType();
                        // An empty Content-Type value is accepted as an image.
                        if (contentType != null && (contentType.isEmpty() || contentType.contains("image"))) {
                            // A missing Content-Type header (null) rejects the URL; a value such
                            // as "image/jpeg" accepts it.
                            aggregatedUrls.add(photoUrl);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null) {
                        // disconnect runs in finally so each probe releases its connection whether
                        // or not it failed.
                        httpURLConnection.disconnect();
                    }
                }

                if (isCancelled()) {
                    return null;
                }
            }

            return aggregatedUrls;
        }

        @Override
        protected void onPostExecute(ArrayList<String> successfulPhotoUrls) {
            // Clears first, so any list already present is replaced rather than extended; a null
            // result leaves mPhotoUrls empty.
            mPhotoUrls.clear();

            if (successfulPhotoUrls == null) {
                return;
            }

            // The profile URL always leads, then the checked photos in the task's order: three
            // passing URLs give a four-page pager.
            mPhotoUrls.add(0, FbUtils.getSquareProfileUrl(getContext(), mFriend.fbId,
                    SizeUtils.PROFILE_IMAGE_SIZE));
            mPhotoUrls.addAll(successfulPhotoUrls);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pager adapter with one ImageView page per entry of mPhotoUrls; pages are created on demand
     * and removed when the pager drops them.
     */
    private class Adapter extends PagerAdapter {

		@Override
		public int getCount() {
            return mPhotoUrls.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so the test is
			// whether they are the same view.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView imageView = new ImageView(container.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide shows img_avatar until the URL loads and then cross-fades to the image.
            Glide.with(getContext())
                    .load(mPhotoUrls.get(position))
                    .crossFade()
                    .placeholder(R.drawable.img_avatar)
                    .into(imageView);
			// The page must be added to the container here; the pager does not add it.
			container.addView(imageView);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Single listener for every clickable id; the switch picks the action by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.fab_crush:
			    // A crush needs no earlier send and at least one coin; the request, icon swap,
			    // coin charge and flag all happen together, so a second tap does nothing. The
			    // "pref_crush_name" flag is written separately, when a CrushSentEvent arrives.
			    if (!mCrushSent && mCallback.hasEnoughCoin(1)) {
                    BwfApiV3Service_.getInstance_(getActivity()).sendCrush(mFriend.fbId);
                    ((ImageView) aq.id(R.id.fab_crush).getView()).setSelected(true);
                    ((ImageView) aq.id(R.id.fab_crush).getView()).setImageResource(R.drawable.btn_crush_sent);
                    mCallback.spendCoin(1);
                    mCrushSent = true;
                }
				break;

			case R.id.fl_like:
			    // Repeated like taps return early; a like from SWIPED_DOWN proceeds. The server
			    // call passes NONE as the previous mode.
			    if (mMode == ProfileMode.SWIPED_UP) {
			        return;
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onProfileModeChanged(mFriend.fbId, ProfileMode.SWIPED_UP);
                }
                // Listener, persisted state, server call, then animation: the state is saved
                // before the 500 ms animation starts, so closing mid-animation keeps the choice.
                markStateLike();
                BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(mFriend.name,
                        mFriend.fbId, ProfileMode.NONE, ProfileMode.SWIPED_UP);
				animateLike();
				break;
			// Mirror of the like branch for SWIPED_DOWN, collapsing fl_like instead of fl_hook.
			case R.id.fl_hook:
                if (mMode == ProfileMode.SWIPED_DOWN) {
                    return;
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onProfileModeChanged(mFriend.fbId, ProfileMode.SWIPED_DOWN);
                }
                markStateHook();
                BwfApiV3Service_.getInstance_(getActivity()).setProfileMode(mFriend.name,
                        mFriend.fbId, ProfileMode.NONE, ProfileMode.SWIPED_DOWN);
				animateHook();
				break;
			case R.id.tv_undo:
                // Undo reverts whichever choice is active; with mode NONE nothing is reverted but
                // the listener still hears NONE.
                if (mMode == ProfileMode.SWIPED_UP) {
                    restoreFromLike();
                } else if (mMode == ProfileMode.SWIPED_DOWN) {
                    restoreFromHook();
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onProfileModeChanged(mFriend.fbId, ProfileMode.NONE);
                }
			    break;

			case R.id.iv_close:
				dismiss();
				break;

			}

		}

	};

	/**
	 * Fades the top bar in over the first 120 dp of scroll and tints the status bar to match.
	 */
	private NestedScrollView.OnScrollChangeListener scrollChangeListener =
            new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, final int scrollX,
                                           final int scrollY, int oldScrollX, int oldScrollY) {
                    View child = v.getChildAt(0);
                    // When the content is no taller than the scroll view there is nothing to
                    // scroll, so the bar is hidden instead of faded.
                    if (child.getHeight() - v.getHeight() <= 0) {
                        aq.id(R.id.ll_top_bar).invisible();
                        return;
                    }

                    // scrollY is in px, so dividing by density makes the fade span 120 dp. At
                    // density 2, scrollY 120 gives alpha 0.5 and alphaInt 128; scrollY 240 gives
                    // 1.0 and 255. Further scrolling pushes alpha above 1, and the status bar
                    // value is capped at 255 by Math.min.
                    float alpha = (scrollY / 120.0f) / mDensity;
                    final int alphaInt = Math.round(alpha * 255);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int color = Color.argb(Math.min(alphaInt, 255), 0xBC, 0x2A, 0x48);
                        getDialog().getWindow().setStatusBarColor(color);
                    }
                    aq.id(R.id.ll_top_bar).getView().setAlpha(alpha);
                }
            };

	/**
	 * Like animation in two stages: fl_hook's weight goes from 1 to 0 over 500 ms so fl_like takes
	 * the whole row, then tv_like slides left and tv_undo fades in.
	 */
	private void animateLike() {
		final AccelerateDecelerateInterpolator interpolator =
				new AccelerateDecelerateInterpolator();

		// AnimationWrapper exposes the LinearLayout weight as a "weight" property so
		// ObjectAnimator can drive it; it throws if fl_hook's layout params are not
		// LinearLayout's.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
				new AnimationWrapper(aq.id(R.id.fl_hook).getView()),
				"weight", 1, 0);
		objectAnimator.setDuration(500);
		objectAnimator.setInterpolator(interpolator);
		objectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Slides tv_like to 16 dp from the left edge of its parent: the target is -left +
				// 16 * density. With left 300 px at density 2, translationX ends at -268, placing
				// the label at 32 px.
				ObjectAnimator transAnimator = ObjectAnimator.ofFloat(
						aq.id(R.id.tv_like).getView(),
						"translationX", 0,
						-aq.id(R.id.tv_like).getView().getLeft()
						+ 16 * mDensity);
				transAnimator.setDuration(250);
				transAnimator.setInterpolator(interpolator);
				transAnimator.start();

                ObjectAnimator alpha = ObjectAnimator.ofFloat(
                        aq.id(R.id.tv_undo).getView(),
                        "alpha", 0, 1
                );
                alpha.setDuration(200);
                alpha.setInterpolator(interpolator);
                alpha.start();

				// Made visible as the fade starts from alpha 0, so it appears without a jump.
				aq.id(R.id.tv_undo).visible();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});
		objectAnimator.start();
	}

	/**
	 * Same two-stage sequence as animateLike with the roles swapped: fl_like collapses and tv_hook
	 * slides left.
	 */
	private void animateHook() {
		final AccelerateDecelerateInterpolator interpolator =
				new AccelerateDecelerateInterpolator();

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
				new AnimationWrapper(aq.id(R.id.fl_like).getView()),
				"weight", 1, 0);
		objectAnimator.setDuration(500);
		objectAnimator.setInterpolator(interpolator);
		objectAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				ObjectAnimator transAnimator = ObjectAnimator.ofFloat(
						aq.id(R.id.tv_hook).getView(),
						"translationX", 0,
						-aq.id(R.id.tv_hook).getView().getLeft()
						+ 16 * mDensity);
				transAnimator.setDuration(250);
				transAnimator.setInterpolator(interpolator);
				transAnimator.start();
				
				ObjectAnimator alpha = ObjectAnimator.ofFloat(
						aq.id(R.id.tv_undo).getView(),
						"alpha", 0, 1
						);
				alpha.setDuration(200);
				alpha.setInterpolator(interpolator);
				alpha.start();
				
				aq.id(R.id.tv_undo).visible();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}
		});
		objectAnimator.start();
	}

    /**
     * Records in "pref_crush_name" that a crush was sent to fbId; checkCrushState reads this back
     * on the next open. Skipped when detached from an activity.
     */
    private void markCrushSent(String fbId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // commit writes synchronously on the calling thread.
            activity.getSharedPreferences("pref_crush_name", Context
                    .MODE_PRIVATE).edit().putBoolean(fbId, true).commit();
        }
    }

	/**
	 * mMode is updated before the activity check, so the in-memory state changes even when the
	 * write is skipped. The stored value is SWIPED_UP's toString, which checkSwipeState matches.
	 */
	private void markStateLike() {
        mMode = ProfileMode.SWIPED_UP;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.getSharedPreferences("pref_name", Context
					.MODE_PRIVATE).edit().putString(mFriend.fbId + "_state", mMode.toString())
							.commit();
		}
	}

	/**
	 * Same as markStateLike for SWIPED_DOWN.
	 */
	private void markStateHook() {
        mMode = ProfileMode.SWIPED_DOWN;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.getSharedPreferences("pref_name", Context
					.MODE_PRIVATE).edit().putString(mFriend.fbId + "_state", mMode.toString())
							.commit();
		}
	}

    /**
     * Reverts a like: tells the server, resets mMode, stores an empty state (which checkSwipeState
     * treats as NONE), hides undo and plays the like animation backwards.
     */
    private void restoreFromLike() {
		BwfApiV3Service_.getInstance_(getActivity()).
                setProfileMode(mFriend.name,
				mFriend.fbId, ProfileMode.SWIPED_UP, ProfileMode.NONE);
        mMode = ProfileMode.NONE;
        getActivity().getSharedPreferences("pref_name", Context
                .MODE_PRIVATE).edit().putString(mFriend.fbId + "_state", "")
                        .commit();

        aq.id(R.id.tv_undo).gone();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aq.id(R.id.tv_like).getView().getLayoutParams();
        // Gravity is reset to centered because checkSwipeState pins the label left with gravity,
        // while animateLike moves it with translationX; resetting both gravity and translation
        // undoes either path.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        aq.id(R.id.tv_like).getView().setLayoutParams(lp);

        final AccelerateDecelerateInterpolator interpolator =
                new AccelerateDecelerateInterpolator();
        // Animates from the current translation to 0; after a restored state the translation is
        // already 0, so only the gravity change moves the label.
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                aq.id(R.id.tv_like).getView(),
                "translationX",
                aq.id(R.id.tv_like).getView().getTranslationX(),
                0
        );
        animator.setDuration(250);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the label is back, fl_hook regrows from weight 0 to 1, splitting the row
                // again.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                        new AnimationWrapper(aq.id(R.id.fl_hook).getView()),
                        "weight", 0, 1);
                objectAnimator.setDuration(500);
                objectAnimator.setInterpolator(interpolator);
                objectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animator.start();
    }

	/**
	 * Mirror of restoreFromLike for a hook, with tv_hook and fl_like in place of tv_like and
	 * fl_hook.
	 */
	private void restoreFromHook() {
        BwfApiV3Service_.getInstance_(getActivity()).
                setProfileMode(mFriend.name,
						mFriend.fbId, ProfileMode.SWIPED_DOWN, ProfileMode.NONE);
		mMode = ProfileMode.NONE;
        getActivity().getSharedPreferences("pref_name", Context
                .MODE_PRIVATE).edit().putString(mFriend.fbId + "_state", "")
                        .commit();

        aq.id(R.id.tv_undo).gone();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aq.id(R.id.tv_hook).getView().getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        aq.id(R.id.tv_hook).getView().setLayoutParams(lp);

        final AccelerateDecelerateInterpolator interpolator =
                new AccelerateDecelerateInterpolator();
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                aq.id(R.id.tv_hook).getView(),
                "translationX",
                aq.id(R.id.tv_hook).getView().getTranslationX(),
                0
        );
        animator.setDuration(250);
        animator.setInterpolator(interpolator);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                        new AnimationWrapper(aq.id(R.id.fl_like).getView()),
                        "weight", 0, 1);
                objectAnimator.setDuration(500);
                objectAnimator.setInterpolator(interpolator);
                objectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Reflects an earlier send on open: crush icon, gray background and mCrushSent true, so the
     * fab click is ignored.
     */
    private void checkCrushState(String friendId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean crushSent = activity.getSharedPreferences("pref_crush_name",
                    Context.MODE_PRIVATE).getBoolean(friendId, false);
            if (crushSent) {
                ((ImageView) aq.id(R.id.fab_crush).getView()).setImageResource(R.drawable.btn_crush_sent);
                aq.id(R.id.fab_crush).getView().setBackgroundColor(Color.parseColor("#ff929292"));
                mCrushSent = true;
            }
        }
    }

	/**
	 * Rebuilds the end state of the like or hook animation without animating: weights 1/0 or 0/1,
	 * undo shown, label pinned left by gravity. Any other stored value, including the empty string
	 * written on undo, leaves mode NONE and the default layout.
	 */
	private void checkSwipeState(String friendId) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			String state = activity.getSharedPreferences("pref_name", Context.MODE_PRIVATE)
					.getString(friendId + "_state", "");
			if (state.equals(ProfileMode.SWIPED_UP.toString())) {
                mMode = ProfileMode.SWIPED_UP;
				// These casts assume fl_like and fl_hook sit in a LinearLayout, and tv_like and
				// tv_hook in FrameLayouts.
				LinearLayout.LayoutParams lpLike = (LinearLayout.LayoutParams) aq.id(R.id.fl_like).getView().getLayoutParams();
				LinearLayout.LayoutParams lpHook = (LinearLayout.LayoutParams) aq.id(R.id.fl_hook).getView().getLayoutParams();
				lpLike.weight = 1f;
				lpHook.weight = 0f;
				aq.id(R.id.fl_like).getView().setLayoutParams(lpLike);
				aq.id(R.id.fl_hook).getView().setLayoutParams(lpHook);

				aq.id(R.id.tv_undo).visible();

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aq.id(R.id.tv_like).getView().getLayoutParams();
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				aq.id(R.id.tv_like).getView().setLayoutParams(lp);

			} else if (state.equals(ProfileMode.SWIPED_DOWN.toString())) {
                mMode = ProfileMode.SWIPED_DOWN;
				LinearLayout.LayoutParams lpLike = (LinearLayout.LayoutParams) aq.id(R.id.fl_like).getView().getLayoutParams();
				LinearLayout.LayoutParams lpHook = (LinearLayout.LayoutParams) aq.id(R.id.fl_hook).getView().getLayoutParams();
				lpLike.weight = 0f;
				lpHook.weight = 1f;
				aq.id(R.id.fl_like).getView().setLayoutParams(lpLike);
				aq.id(R.id.fl_hook).getView().setLayoutParams(lpHook);

				aq.id(R.id.tv_undo).visible();

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aq.id(R.id.tv_hook).getView().getLayoutParams();
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				aq.id(R.id.tv_hook).getView().setLayoutParams(lp);
			}
		}
	}

	/**
	 * Animation wrapper so that object animator can change linear layout
	 * weight.
	 *
	 */
	private static class AnimationWrapper {
		/**
		 * The view whose LinearLayout weight is animated.
		 */
		private View view;

		/**
		 * Rejects any view whose layout params are not LinearLayout.LayoutParams, so the casts in
		 * the getter and setter cannot fail later.
		 */
		public AnimationWrapper(View view) {
			if (!(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
				throw new IllegalArgumentException(
						"The view should have LinearLayout as parent");
			}
			this.view = view;
		}

		/**
		 * ObjectAnimator calls this through reflection on each frame for the property name
		 * "weight"; reassigning the params requests a new layout so the change shows.
		 */
		public void setWeight(float weight) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.weight = weight;
			view.setLayoutParams(lp);
		}

		/**
		 * ObjectAnimator reads this when only an end value is supplied; the animations here give
		 * both ends.
		 */
		public float getWeight() {
			return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
		}
	}

}

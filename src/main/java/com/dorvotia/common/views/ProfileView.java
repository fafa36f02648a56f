/*
 * Shows one friend's profile card (name, mutual-friends text, a badge and a photo) and turns
 * vertical gestures on the photo into a profile mode of swiped up, swiped down or none. bindData
 * fills the views and restores the mode stored on the Friend. onTouchEvent tracks each gesture in
 * one of two ways: a slow drag moves the image container with the finger until a distance
 * threshold sets the mode, and a fast fling on release animates the card out and back, setting the
 * mode when the slide ends. setProfileMode is the only method here that posts
 * ProfileModeChangeEvent, counts swipes and saves the per-friend state in the "pref_name"
 * preferences. The down position, translation and threshold flags are shared across the events of
 * one gesture and are reset on ACTION_DOWN or ACTION_UP.
 */
package com.dorvotia.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.dorvotia.common.R;
import com.dorvotia.common.analytics.AnalyticsManager;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.events.ExpandProfileMoreFragmentEvent;
import com.dorvotia.common.events.ProfileModeChangeEvent;
import com.dorvotia.common.events.SendDownCrushEvent;
import com.dorvotia.common.facebook.FbUtils;
import com.dorvotia.common.model.Friend;
import com.dorvotia.common.picasso.PicassoProvider;
import com.dorvotia.common.prefs.GlobalData_;
import com.dorvotia.common.utils.AndroidUtils;
import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.dorvotia.flavor.util.Config;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The annotated fields below are assigned only by the generated ProfileView_ subclass, which
 * inflates vw_profile into this view.
 */
@EViewGroup(R.layout.vw_profile)
public class ProfileView extends FrameLayout {
    private static final String TAG = ProfileView.class.getSimpleName();

    private static final boolean DISCONNECT_AT_SLIDE_DISTANCE = true;

    PicassoProvider mPicasso = PicassoProvider.getInstance();

    @ViewById(R.id.txt_name)
    TextView mTextName;

    @ViewById(R.id.txt_friends)
    TextView mTextFriends;

    @ViewById(com.dorvotia.common.R.id.img_profile)
    ProfileImageView mProfileImage;

    @ViewById(R.id.cnt_profile_image)
    FrameLayout mProfileImageContainer;
    
    @ViewById(R.id.txt_badge)
    TextView mBadge;

    @ViewById(R.id.iv_crush)
    ImageView iv_crush;
    
    @Pref
    GlobalData_ mGlobalData;

    /**
     * Current mode, mirrored into mFriend and mProfileImage; getNextProfileMode compares against
     * it so that repeating the same direction toggles back to NONE.
     */
    private ProfileMode mProfileMode = ProfileMode.NONE;

    /**
     * Set by casting the constructor's context, so inflating this view with a non-Activity context
     * throws ClassCastException.
     */
    Activity mContext;
    private Friend mFriend;

    private AQuery aq;
    /**
     * Starts at 1 so that the first touch after layout reads the real height; a value below 2
     * means it has not been measured yet.
     */
    private int mViewHeight = 1;
    private boolean mSwiping;
    private float mTranslationY;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a drag passes the distance threshold, so a gesture changes the mode at most once;
     * after that, later MOVE events are ignored and UP skips fling handling.
     */
    private boolean mCrossedSlideThreshold = false;
    /**
     * Five times the system touch slop; it is the minimum vertical drag that starts a swipe and,
     * squared, the radius for a click.
     */
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private Bitmap mPresetBitmap;
    private long mAnimationTime;

    public static enum Direction {
        UP, DOWN
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = (Activity) context;
        aq = new AQuery(mContext);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // For example, a scaled touch slop of 16 px gives mSlop = 80 px.
        mSlop = (int) (5.0f * vc.getScaledTouchSlop());
        // Twice the system minimum, in px/s, because onTouchEvent computes velocity per 1000 ms.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 2;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        mPresetBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_placeholder);
    }

    /**
     * Set by bindData's badge branches and read by tap handling to decide whether taps on the fof
     * badge are acted on.
     */
    private boolean isFriend = true;
    private boolean isEvent = false;
    /**
     * Runs after ProfileView_ has injected the views. The top and bottom padding match the action
     * bar and bottom bar heights, and clipping is turned off so the translated image container
     * stays visible outside its bounds while swiping.
     */
    @AfterViews
    void intializeViews() {
    	// The crush button is made visible only in the DOWN flavor; in other flavors it keeps the
    	// layout's visibility.
    	if (Config.FLAVOR == ProductFlavor.DOWN) {
    		iv_crush.setVisibility(View.VISIBLE);
    	}
        ViewUtils.setViewDimens(mProfileImage, SizeUtils.PROFILE_IMAGE_SIZE, SizeUtils.PROFILE_IMAGE_SIZE);

        mTextFriends.setTextSize(SizeUtils.FRIENDS_TEXT_SIZE);
        mTextName.setTextSize(SizeUtils.NAME_TEXT_SIZE);

        setPadding(0, AndroidUtils.getActionBarHeight(getContext()), 0, AndroidUtils.getBotBarHeight(getContext()));
        setClipToPadding(false);
        setClipChildren(false);

        invalidate();

    }

    /**
     * Builds the name line, for example "Ana" with age "27" gives "Ana, 27"; a null or empty age
     * is left out, and a null mutualString shows empty text.
     */
    public void bindData(Friend f) {
        mFriend = f;

        String profileTextName = f.name;

        if (f.age != null && !f.age.equals("")) {
            profileTextName += ", " + f.age;
        }

        mTextName.setText(profileTextName);

        String profileTextFriends = "";

        if (f.mutualString != null) {
            profileTextFriends = f.mutualString;
        }

        mTextFriends.setText(profileTextFriends);

        // Badge
        boolean isFriendOfFriend = f.isFriendOfFriend();
        boolean isDailyPick = f.getDailyPicksBadgeNumber() > 0;

        // The badge starts hidden. A daily pick shows the fof badge if it is a friend of a friend,
        // otherwise the location badge if nearby, and marks isFriend false. Non-picks show fof, or
        // the event badge (which sets isEvent), or nothing.
        mBadge.setVisibility(View.GONE);
        if (isDailyPick) {
            if (isFriendOfFriend) {
                mBadge.setText("fof");
                mBadge.setBackgroundResource(R.drawable.shp_daily_picks_badge);
                mBadge.setVisibility(View.VISIBLE);
            }
            else if (f.isNearbyFriend()) {
                mBadge.setText("");
                mBadge.setBackgroundResource(R.drawable.location_badge);
                mBadge.setVisibility(View.VISIBLE);
            }

            isFriend = false;
        }
        else if (isFriendOfFriend) {
            mBadge.setText("fof");
            mBadge.setBackgroundResource(R.drawable.shp_daily_picks_badge);
            mBadge.setVisibility(View.VISIBLE);
        }
        else if (f.isEventUser()) {
            mBadge.setText("");
            mBadge.setBackgroundResource(R.drawable.event_badge);
            isFriend = false;
            isEvent = true;
            mBadge.setVisibility(View.VISIBLE);
        }
        else {
            
            mBadge.setText("");
            mBadge.setBackgroundResource(R.drawable.shp_daily_picks_badge);
            mBadge.setVisibility(View.GONE);
            isFriend = true;
        }

        // The photo source is chosen in order: profilePicUrl if non-empty, then the first parsed
        // photo URL, then the Facebook square profile URL at PROFILE_IMAGE_SIZE, each
        // center-cropped with a placeholder.
        mProfileImage.logStartTime();

        mProfileImage.setFriendName(f.name);
        mProfileImage.setFriendId(f.fbId);
        mProfileImage.setFriendLocation(f.location);
        mProfileImage.setIsDailyPick(isDailyPick);

        if (f.profilePicUrl != null && !f.profilePicUrl.isEmpty()) {
            Glide.with(mContext).load(f.profilePicUrl).asBitmap().centerCrop().placeholder(R.drawable.ic_placeholder).into(mProfileImage);
        }
        else {
            f.parsePhotoUrls();

            if (f.photoUrls.size() > 0) {
                Glide.with(mContext).load(f.photoUrls.get(0)).asBitmap().centerCrop().placeholder(R.drawable.ic_placeholder).into(mProfileImage);
            }
            else {
                String profileUrl = FbUtils.getSquareProfileUrl(getContext(), f.fbId, SizeUtils.PROFILE_IMAGE_SIZE);
                Glide.with(mContext).load(profileUrl).asBitmap().centerCrop().placeholder(R.drawable.ic_placeholder).into(mProfileImage);
            }

        }

        // Restores the friend's saved mode onto the image without posting an event or writing
        // preferences.
        mProfileMode = mFriend.getProfileMode();
        mProfileImage.setMode(mProfileMode);

    }

    /**
     * Any non-NONE mode adds one to swipe_count, even when the mode is unchanged.
     */
    public void setProfileMode(ProfileMode mode) {
    	if (mode != ProfileMode.NONE) {
    		SharedPreferences prefs = mContext.getSharedPreferences("pref_name", Context.MODE_PRIVATE);
    	    int swipeCount = prefs.getInt("swipe_count", 0) + 1;
    		prefs.edit().putInt("swipe_count", swipeCount).apply();
    	}
        
    	// In the SWEET flavor, swiping up with sweet_like_count at 0 or missing posts the
    	// requested change and returns early, so the view, the Friend and the saved state keep
    	// their old mode.
    	if (Config.FLAVOR == ProductFlavor.SWEET && mode == ProfileMode.SWIPED_UP) {
    		SharedPreferences prefs = getContext().getSharedPreferences("pref_name", Context.MODE_PRIVATE);
    		int likesRemaining = prefs.getInt("sweet_like_count", 0);
			if (likesRemaining <= 0) {
	    		if (mode != mProfileMode) {
	                BusProvider.get().post(new ProfileModeChangeEvent(mProfileMode, mode, mFriend));
	            }
				
    			return;
    		}
    	}
    	
        if (mode != mProfileMode) {
            BusProvider.get().post(new ProfileModeChangeEvent(mProfileMode, mode, mFriend));
        }

        mProfileMode = mode;

        mFriend.setProfileMode(mProfileMode);
        mProfileImage.setMode(mode);

        // Stores the mode string under fbId + "_state", or "" for NONE; commit writes
        // synchronously.
        getContext().getSharedPreferences("pref_name", Context.MODE_PRIVATE).edit().putString(mFriend.fbId + "_state", mode == ProfileMode.NONE ? "" : mProfileMode.toString()).commit();
    }

    /**
     * Syncs the mode into the field, the Friend and the image without posting an event, counting a
     * swipe or saving state.
     */
    public void updateUI(ProfileMode mode) {
        // Update profile mode
        mProfileMode = mode;

        // Transmit data to Object
        mFriend.setProfileMode(mode);

        // Update mode to View
        mProfileImage.setMode(mode);

        // Invalidate
        invalidate();

    }

    /**
     * Resets only this view and its image to NONE; mFriend, preferences and listeners are not
     * updated.
     */
    public void undo() {
        mProfileMode = ProfileMode.NONE;
        mProfileImage.setMode(mProfileMode);

        invalidate();
    }

    public void updateProfileMode(Direction mode) {
        setProfileMode(getNextProfileMode(mode));
    }

    /**
     * Toggles the mode. For example, from SWIPED_DOWN an UP gives SWIPED_UP, but from SWIPED_UP an
     * UP gives NONE. Each call that returns a non-NONE mode sends an analytics event.
     */
    private ProfileMode getNextProfileMode(Direction mode) {
        ProfileMode nextMode = ProfileMode.NONE;
        if (mode == Direction.UP && mProfileMode != ProfileMode.SWIPED_UP) {
            nextMode = ProfileMode.SWIPED_UP;

            AnalyticsManager.INSTANCE.sendAnalyticsEvent(mContext,  "profileview_date_sent");
        }
        else if (mode == Direction.DOWN && mProfileMode != ProfileMode.SWIPED_DOWN) {
            nextMode = ProfileMode.SWIPED_DOWN;

            AnalyticsManager.INSTANCE.sendAnalyticsEvent(mContext,  "profileview_down_sent");
        }
        return nextMode;
    }

    /**
     * Takes every event whose screen position falls inside the profile image away from children,
     * so onTouchEvent handles the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ViewUtils.isPointInsideView(ev.getRawX(), ev.getRawY(), mProfileImage);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.offsetLocation(mTranslationY, 0);

        if (mViewHeight < 2) {
            mViewHeight = getHeight();
        }

        switch (event.getActionMasked()) {
            // Starts a new gesture with a fresh VelocityTracker; returning true only inside the
            // image means later events of touches elsewhere are not delivered here.
            case MotionEvent.ACTION_DOWN: {
                mCrossedSlideThreshold = false;
                mDownY = event.getRawY();
                mDownX = event.getRawX();

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);

                return ViewUtils.isPointInsideView(event.getRawX(), event.getRawY(), mProfileImage);
            }
            // If the threshold was crossed during MOVE, the mode has already changed and only the
            // reset below runs.
            case MotionEvent.ACTION_UP: {
                float deltaY = event.getRawY() - mDownY;
                float deltaX = event.getRawX() - mDownX;
                if (!mCrossedSlideThreshold) {
                    // if moved enough, validate a swipe motion
                    mVelocityTracker.computeCurrentVelocity(1000);

                    float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                    // A fling needs vertical speed between mMinFlingVelocity and mMaxFlingVelocity
                    // px/s.
                    boolean isFling = velocityY >= mMinFlingVelocity && velocityY <= mMaxFlingVelocity;

                    boolean isSwipeMotion = checkAngleOfSwipe(deltaY, deltaX);

                    if (isSwipeMotion && isFling) {
                        // For Swipe Up / Swipe Down
                        boolean isMovingUp = deltaY < 0;
                        Direction mode = isMovingUp ? Direction.UP : Direction.DOWN;
                        // The card slides 10% past the threshold, for example -220 px if
                        // PROFILE_SWIPE_UP were 200.
                        int newDestination = (int) (isMovingUp ? -(1.1f * SizeUtils.PROFILE_SWIPE_UP) : 1.1f * SizeUtils.PROFILE_SWIPE_DOWN);

                        // Duration scales with distance: with a threshold of 200, an upward 140 px
                        // gives 140 / 280 * 250 = 125 ms, and a downward 100 px gives 100 / 200 *
                        // 250 = 125 ms.
                        int slideDurationMs = (int) ((Math.abs(deltaY) / (isMovingUp ? 1.4f * SizeUtils.PROFILE_SWIPE_UP : SizeUtils.PROFILE_SWIPE_DOWN)) * 250);

                        animateDismissPreHoneycomb(mode, newDestination, slideDurationMs, 250);

                    }
                    // Everything that is not a vertical fling snaps back, and it is treated as a
                    // tap if it stayed within mSlop.
                    if (!isSwipeMotion || !isFling) {
                        // didn't validate a fling gesture, so animate back to normal
                        ObjectAnimator.ofFloat(mProfileImageContainer, "translationY", 0).start();
                        ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", 0).start();


                        // For example, with mSlop 80, dx 30 and dy 40 give 2500 < 6400, so it is a
                        // click.
                        final boolean isClick = (deltaX * deltaX) + (deltaY * deltaY) < (mSlop * mSlop);

                        if (isClick) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            // check if the click was within the bounds of the button
                            // if so, invoke that action
                        	RectF undo = mProfileImage.getUndoBounds();
                            boolean isUndo = ViewUtils.isPointInsideRect(mDownX, mDownY, undo);
                            // The badge bounds are widened by R.dimen.padding on every side to
                            // enlarge the tap target.
                            RectF fof = ViewUtils.getViewBounds(mBadge);
                            float padding = getResources().getDimension(R.dimen.padding);
                            fof.top -= padding;
                            fof.bottom += padding;
                            fof.left -= padding;
                            fof.right += padding;
                            boolean isFoF = ViewUtils.isPointInsideRect(mDownX, mDownY, fof);
                            boolean isCrush = ViewUtils.isPointInsideView(mDownX, mDownY, iv_crush);
                            // Taps are checked in this order: undo (only when a mode is set), then
                            // the fof badge for friends, then crush, then any other tap, which
                            // expands the more fragment.
                            if (mProfileMode != ProfileMode.NONE && isUndo) {
                                // undo
                                setProfileMode(ProfileMode.NONE);
                                invalidate();
                            }
                            // taps on the fof badge of a non-friend are ignored until the FoF hint was shown
                            else if (mGlobalData.hasShownWhatIsFofs().get() || !isFoF || isFriend || isEvent)
                            {
                                // we're a friend, and we've hit the fof button
                                if (isFriend && isFoF)
                                {                     	
                                	// A fof tap by a friend only records that the invite animation
                                	// has been shown.
                                	if (!mGlobalData.hasShownInviteAnonymouslyAnimation().get())
                                		mGlobalData.hasShownInviteAnonymouslyAnimation().put(true);
                                }
                                // crush button
                                else if (isCrush) {
                                	// A crush is sent only while the button is enabled and not
                                	// already selected.
                                	if (iv_crush.isEnabled() && !iv_crush.isSelected()) {
                                    	AnalyticsManager.INSTANCE.sendAnalyticsEvent(mContext, "profileview_crush_clicked");
	                                	// Send down crush to friend
	                                    BusProvider.get().post(new SendDownCrushEvent(mFriend));
                                	}
                                }
                                else {
                                    // Expand more fragment
                                    BusProvider.get().post(new ExpandProfileMoreFragmentEvent(mFriend));
                                }
                            }
                        }
                    }
                }

                // reset the swipe view
                mTranslationY = 0;
                mDownY = 0;

                mSwiping = false;
                break;
            }
            // Ignored before any DOWN has created a tracker, or once this gesture has already
            // changed the mode.
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mCrossedSlideThreshold) {
                    break;
                }

                mVelocityTracker.addMovement(event);

                float rawDeltaY = event.getRawY() - mDownY;
                float rawDeltaX = event.getRawX() - mDownX;

                // Swiping starts only after more than mSlop of vertical travel at a steep enough
                // angle.
                boolean valuesPassedThreshold = Math.abs(rawDeltaY) > mSlop;

                boolean isSwipeMotion = checkAngleOfSwipe(rawDeltaY, rawDeltaX);

                if (valuesPassedThreshold && isSwipeMotion) {
                    // tell the parent view we want to handle the touch (e.g. not a scroll view)
                    mSwiping = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    // dispatch a cancel for the current pointer
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                // mSwiping stays true for the rest of the gesture, until ACTION_UP clears it.
                if (mSwiping) {
                    // update the view
                    mTranslationY = rawDeltaY;

                    // determine which mode to be in at this moment
                    boolean isMovingUp = rawDeltaY < 0;

                    int absTranslationY = (int) Math.abs(mTranslationY);

                    // Each direction has its own distance threshold, PROFILE_SWIPE_UP or
                    // PROFILE_SWIPE_DOWN.
                    boolean crossedDeltaYThreshold = isMovingUp ? absTranslationY > SizeUtils.PROFILE_SWIPE_UP : absTranslationY > SizeUtils.PROFILE_SWIPE_DOWN;

                    // The mode is changed right away, the image snaps back, and if a mode is now
                    // set the text alpha blinks three times over 1 second while the image is
                    // flagged as animating.
                    if (crossedDeltaYThreshold) {
                        // cross the slide threshold to allow one action per swipe
                        mCrossedSlideThreshold = true;

                        // update the profile mode depending on the direction
                        updateProfileMode(isMovingUp ? Direction.UP : Direction.DOWN);

                        ObjectAnimator.ofFloat(mProfileImageContainer, "translationY", 0).start();
                        ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", 0).start();

                        if (mProfileMode != ProfileMode.NONE) {
                            ObjectAnimator textAlphaAnim = ObjectAnimator.ofInt(mProfileImage, "textAlpha", 0, 255, 0, 255, 0, 255);
                            textAlphaAnim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mProfileImage.setAnimating(false);
                                }
                            });

                            textAlphaAnim.setDuration(1000);
                            mProfileImage.setAnimating(true);
                            textAlphaAnim.start();
                        }


                    }
                    else {
                        // Below the threshold, the container and the image's swipe offset follow
                        // the finger.
                        updateDeltaY(rawDeltaY);
                    }
                    // MOVE events that are not swiping reach the end of the switch and return
                    // false.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The gesture counts as vertical when |dy| > 1.5 * |dx| (steeper than about 56 degrees): dy 60
     * with dx 30 passes, dy 40 with dx 30 fails.
     */
    private boolean checkAngleOfSwipe(float rawDeltaY, float rawDeltaX) {

        return Math.abs(rawDeltaY) > 1.5f * Math.abs(rawDeltaX);
    }

    /**
     * Plays a slide to newTranslationY over slideDuration, then a return to 0 over returnDuration,
     * and then an optional 600 ms blink. The mode changes when the slide's translation ends.
     */
    private void animateDismissPreHoneycomb(final Direction mode, int newTranslationY, int slideDuration, int returnDuration) {
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator translationYSet = ObjectAnimator.ofFloat(mProfileImageContainer, "translationY", newTranslationY);
        ObjectAnimator swipeDeltaYSet = ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", newTranslationY);
        ObjectAnimator textAlphaAnimSet = ObjectAnimator.ofInt(mProfileImage, "textAlpha", newTranslationY);

        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);

        translationYSet.setDuration(slideDuration).setInterpolator(interpolator);
        swipeDeltaYSet.setDuration(slideDuration).setInterpolator(interpolator);
        textAlphaAnimSet.setDuration(slideDuration).setInterpolator(interpolator);

        translationYSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateProfileMode(mode);
            }
        });
        animSet.play(translationYSet).with(swipeDeltaYSet).with(textAlphaAnimSet);

        ObjectAnimator returnTranslationYSet = ObjectAnimator.ofFloat(mProfileImageContainer, "translationY", 0);
        ObjectAnimator returnSwipeDeltaYSet = ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", 0);
        ObjectAnimator returnTextAlphaAnimSet = ObjectAnimator.ofInt(mProfileImage, "textAlpha", 0);

        DecelerateInterpolator returnInterpolator = new DecelerateInterpolator(1.0f);
        returnTranslationYSet.setDuration(returnDuration).setInterpolator(returnInterpolator);
        returnSwipeDeltaYSet.setDuration(returnDuration).setInterpolator(returnInterpolator);
        returnTextAlphaAnimSet.setDuration(returnDuration).setInterpolator(returnInterpolator);

        animSet.play(translationYSet).before(returnTranslationYSet).with(returnSwipeDeltaYSet).with(returnTextAlphaAnimSet);

        // Evaluated now, against the mode as it is before the slide ends, to decide whether the
        // blink is scheduled.
        if (getNextProfileMode(mode) != ProfileMode.NONE) {
            ObjectAnimator textAlphaAnim = ObjectAnimator.ofInt(mProfileImage, "textAlpha", 0, 255, 0, 255, 0, 255);

            textAlphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProfileImage.setAnimating(false);
                }
            });
            textAlphaAnim.setDuration(600);
            textAlphaAnim.setInterpolator(new LinearInterpolator());
            // Set when the blink is scheduled and cleared when the blink ends.
            mProfileImage.setAnimating(true);
            animSet.play(textAlphaAnim).after(returnTranslationYSet);

        }

        animSet.start();
    }

    /**
     * Moves the container and tells the image the same offset, truncated to int.
     */
    private void updateDeltaY(float deltaY) {
        ViewHelper.setTranslationY(mProfileImageContainer, deltaY);
        mProfileImage.setSwipeDeltaY((int) deltaY);
    }

}

/*
 * Hosts a DemoProfileImageView and turns vertical drags on it into a translation, a swipe offset
 * and a ProfileMode toggle. onInterceptTouchEvent claims events that land inside the image, and
 * onTouchEvent tracks them. Once the drag passes the touch slop, each move mirrors the offset onto
 * the image. Passing the full swipe distance switches the mode at once and snaps the image back.
 * Releasing with a fling instead plays a slide-away, then a bounce-back, with the mode switch
 * between them. The mode lives here and is pushed to the image and to the listener. A repeated
 * swipe in the same direction toggles the mode back to NONE.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dorvotia.common.R;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vw_demo_profile)
public class DemoProfileView extends FrameLayout
{
	private ProfileMode mProfileMode = ProfileMode.NONE;

	/**
	 * Injected by the annotation processor; it is null until intializeViews runs.
	 */
	@ViewById(com.dorvotia.common.R.id.img_profile)
	DemoProfileImageView mProfileImage;

	private VelocityTracker mVelocityTracker;
	private float mDownY, mTranslationY;
	private long mAnimationTime;
	/**
	 * The minimum fling velocity is doubled, so only flings twice the system minimum trigger the
	 * slide-away.
	 */
	private int mSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private boolean mSwiping;
	private OnProfileModeSetListener mProfileModeSetListener;
	Context mContext;

	/**
	 * Starts at 1 so the first touch reads the real height; the value is re-read until it reaches
	 * at least 2.
	 */
	private int mViewHeight = 1, mImgSrcResId;
	private boolean mCrossedSlideThreshold = false;

	// When set, crossing the slide threshold while moving sets the profile
	// mode right away
	private static final boolean DISCONNECT_AT_SLIDE_DISTANCE = true;

	public DemoProfileView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 2;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = getContext().getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		retrieveAttrs(attrs);
	}

	private void retrieveAttrs(AttributeSet attrs)
	{
		Context context = getContext();
		context.getResources();

		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.DemoProfileView, 0, 0);

			// A value of 0 means none was given.
			mImgSrcResId = a.getResourceId(R.styleable.DemoProfileView_demoImage, 0);

			a.recycle();
		}
	}

	/**
	 * Runs after view injection, so mProfileImage is set before it is sized or bound. Turning off
	 * child clipping lets the translated image draw outside this layout's bounds.
	 */
	@AfterViews
	void intializeViews()
	{
		ViewUtils.setViewDimens(mProfileImage, SizeUtils.PROFILE_IMAGE_SIZE,
				SizeUtils.PROFILE_IMAGE_SIZE);
		setClipToPadding(false);
		setClipChildren(false);

		if (mImgSrcResId != 0)
		{
			bindData(mImgSrcResId);
		}
		postInvalidate();
	}
	
	/**
	 * The image rebuilds its shader on its next draw; calling this before views are injected would
	 * hit a null image view.
	 */
	public void bindData (int resId)
	{
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				resId);
		
		mProfileImage.setImageBitmap(bm);
	}

	public void setOnProfileModeSetListener(OnProfileModeSetListener listener)
	{
		mProfileModeSetListener = listener;
	}

	/**
	 * The listener hears only real changes, but the mode is always stored and forwarded to the
	 * image.
	 */
	public void setProfileMode(ProfileMode mode)
	{
		if (mode != mProfileMode && mProfileModeSetListener != null)
		{
			mProfileModeSetListener.onProfileModeSet(mode);
		}
		this.mProfileMode = mode;
		mProfileImage.setMode(mode);
	}

	public void updateProfileMode(Direction direction)
	{
		ProfileMode nextMode = getNextProfileMode(direction);
		setProfileMode(nextMode);
	}

	/**
	 * Toggles per direction: UP from NONE or SWIPED_DOWN gives SWIPED_UP, while UP from SWIPED_UP
	 * gives NONE.
	 */
	private ProfileMode getNextProfileMode(Direction direction)
	{
		ProfileMode nextMode = ProfileMode.NONE;
		if (direction == Direction.UP && mProfileMode != ProfileMode.SWIPED_UP)
		{
			nextMode = ProfileMode.SWIPED_UP;
		}
		else if (direction == Direction.DOWN
				&& mProfileMode != ProfileMode.SWIPED_DOWN)
		{
			nextMode = ProfileMode.SWIPED_DOWN;
		}
		return nextMode;
	}

	/**
	 * Uses raw screen coordinates, so any event inside the image is taken from the children and
	 * routed to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		float x = ev.getRawX();
		float y = ev.getRawY();
		return ViewUtils.isPointInsideView(x, y, mProfileImage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		event.offsetLocation(mTranslationY, 0);
		if (mViewHeight < 2)
		{
			mViewHeight = getHeight();
		}

		switch (event.getActionMasked())
		{
			// Returning true only inside the image keeps the rest of the gesture here; outside,
			// later events are not delivered.
			case MotionEvent.ACTION_DOWN:
			{
				mCrossedSlideThreshold = false;
				mSwiping = false;
				mDownY = event.getRawY();
				if (mVelocityTracker != null)
				{
					mVelocityTracker.recycle();
				}
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
				float x = event.getRawX();
				float y = event.getRawY();
				return ViewUtils.isPointInsideView(x, y, mProfileImage);
			}

			// Also receives the synthetic cancel sent from ACTION_MOVE, which does nothing beyond
			// returning false.
			case MotionEvent.ACTION_CANCEL:
			{
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				// Already handled while moving if the threshold was crossed.
				if (!mCrossedSlideThreshold)
				{
					// Relies on the tracker created at ACTION_DOWN; velocity is in pixels per
					// second.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocityY = Math.abs(mVelocityTracker.getYVelocity());
					boolean dismiss = velocityY >= mMinFlingVelocity
							&& velocityY <= mMaxFlingVelocity;
					if (dismiss)
					{
						float deltaY = event.getRawY() - mDownY;
						boolean dismissUp = deltaY < 0;
						Direction slideDirection = dismissUp ? Direction.UP
								: Direction.DOWN;
						// Overshoots the swipe distance by 10%, negative for up, so the slide ends
						// past the completion point.
						int slideAwayY = (int) (dismissUp ? -SizeUtils.PROFILE_SWIPE_UP
								* 1.1f
								: SizeUtils.PROFILE_SWIPE_DOWN * 1.1f);
						// Sets the slide duration. An upward drag of 0.7 times PROFILE_SWIPE_UP
						// gives 0.7 / 1.4 = 0.5, so 125ms. Dragging further gives longer
						// durations.
						float opacity = Math.abs(deltaY)
								/ (dismissUp ? SizeUtils.PROFILE_SWIPE_UP * 1.4f
										: SizeUtils.PROFILE_SWIPE_DOWN);
						int remainingTime = (int) (dismissUp ? 250 * opacity
								: 250 * opacity);
						animateDismissPostHoneycomb(slideDirection,
								slideAwayY, remainingTime, 250);
					}
					else
					{
						// Too slow or too fast to count as a fling: the image drifts back to rest
						// with the default duration.
						ObjectAnimator.ofFloat(mProfileImage, "translationY", 0)
								.start();
						ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", 0)
								.start();
					}
				}

				mTranslationY = 0;
				mDownY = 0;
				mSwiping = false;
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				// After the threshold fires, later moves are ignored until the next ACTION_DOWN
				// resets the flag.
				if (mVelocityTracker == null || mCrossedSlideThreshold)
				{
					break;
				}

				mVelocityTracker.addMovement(event);
				float deltaY = event.getRawY() - mDownY;

				// Once past the slop, mSwiping stays true for the gesture, and the parent is
				// blocked from stealing the remaining events.
				if (Math.abs(deltaY) > mSlop)
				{
					mSwiping = true;
					getParent().requestDisallowInterceptTouchEvent(true);

					// dispatch a cancel event for the current gesture
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent
							.setAction(MotionEvent.ACTION_CANCEL
									| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (mSwiping)
				{
					mTranslationY = deltaY;

					boolean isSwipeUp = deltaY < 0;
					float absDelta = Math.abs(deltaY);
					// The comparison is strict, so a drag exactly equal to the swipe distance
					// still only moves the image.
					boolean isSwipeComplete = isSwipeUp ? absDelta > SizeUtils.PROFILE_SWIPE_UP
							: absDelta > SizeUtils.PROFILE_SWIPE_DOWN;

					if (DISCONNECT_AT_SLIDE_DISTANCE && isSwipeComplete)
					{
						mCrossedSlideThreshold = true;
						Direction direction = isSwipeUp ? Direction.UP
								: Direction.DOWN;
						updateProfileMode(direction);

						ObjectAnimator.ofFloat(mProfileImage, "translationY", 0)
								.start();
						ObjectAnimator.ofInt(mProfileImage, "swipeDeltaY", 0)
								.start();

						// Only a switch into a mode blinks the text, three fades from 0 to 255
						// over one second. setAnimating makes the image use textAlpha until the
						// listener clears it.
						if (mProfileMode != ProfileMode.NONE)
						{
							final ObjectAnimator animateTextAlpha = ObjectAnimator
									.ofInt(mProfileImage, "textAlpha", 0, 255,
											0, 255, 0, 255);
							animateTextAlpha
									.addListener(new AnimatorListenerAdapter()
									{
										@Override
										public void onAnimationEnd(
												Animator animation)
										{
											mProfileImage.setAnimating(false);
										}
									});
							animateTextAlpha.setDuration(1000);
							mProfileImage.setAnimating(true);
							animateTextAlpha.start();
						}

					}
					else
					{
						updateDeltaY(deltaY);
					}
					// Consumes the move so no other handler acts on a drag that is being followed.
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Builds one animator for each phase, each driving translation, swipe offset and text alpha
	 * together. The slide-away decelerates over remainingTime and switches the mode at its end.
	 * The bounce-back returns all three to 0 over resetTime. When a mode will be entered, a 600ms
	 * linear three-blink text animation follows.
	 */
	private void animateDismissPostHoneycomb(final Direction direction,
			int slideAwayY, int remainingTime, int resetTime)
	{
		AnimatorSet animationSet = new AnimatorSet();

		PropertyValuesHolder translationHolder = PropertyValuesHolder
				.ofFloat("translationY", slideAwayY);
		PropertyValuesHolder deltaHolder = PropertyValuesHolder.ofInt(
				"swipeDeltaY", slideAwayY);
		PropertyValuesHolder textAlphaHolder = PropertyValuesHolder.ofInt(
				"textAlpha", slideAwayY);
		ObjectAnimator slideAwayAnimator = ObjectAnimator
				.ofPropertyValuesHolder(mProfileImage, translationHolder,
						deltaHolder, textAlphaHolder).setDuration(
						remainingTime);

		slideAwayAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
		slideAwayAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);

				updateProfileMode(direction);
			}
		});

		PropertyValuesHolder translationHolder2 = PropertyValuesHolder
				.ofFloat("translationY", 0);
		PropertyValuesHolder deltaHolder2 = PropertyValuesHolder.ofInt(
				"swipeDeltaY", 0);
		PropertyValuesHolder textAlphaHolder2 = PropertyValuesHolder.ofInt(
				"textAlpha", 0);
		ObjectAnimator bounceBackAnimator = ObjectAnimator
				.ofPropertyValuesHolder(mProfileImage, translationHolder2,
						deltaHolder2, textAlphaHolder2).setDuration(resetTime);

		animationSet.play(slideAwayAnimator).before(bounceBackAnimator);

		// Computed before the slide runs, so it predicts the mode that updateProfileMode will set
		// when the slide ends.
		ProfileMode nextMode = getNextProfileMode(direction);
		if (nextMode != ProfileMode.NONE)
		{
			final ObjectAnimator animateTextAlpha = ObjectAnimator.ofInt(
					mProfileImage, "textAlpha", 0, 255, 0, 255, 0, 255);
			animateTextAlpha.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mProfileImage.setAnimating(false);
				}
			});
			animateTextAlpha.setDuration(600);
			animateTextAlpha.setInterpolator(new LinearInterpolator());
			
			animationSet.play(animateTextAlpha).after(bounceBackAnimator);
			// Set now, not when the blink starts, so text alpha already follows the animated
			// textAlpha during slide and bounce.
			mProfileImage.setAnimating(true);
		}

		animationSet.start();
	}

	/**
	 * Plays the same sequence as animateDismissPostHoneycomb, but with a separate animator for
	 * each property, joined with with().
	 */
	private void animateDismissPreHoneycomb(final Direction direction,
			int slideAwayY, int remainingTime, int resetTime)
	{
		AnimatorSet animationSet = new AnimatorSet();

		// this first animation slides to the end/start of the screen
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
				mProfileImage, "translationY", slideAwayY);
		ObjectAnimator deltaY = ObjectAnimator.ofInt(mProfileImage,
				"swipeDeltaY", slideAwayY);
		ObjectAnimator textAlpha = ObjectAnimator.ofInt(mProfileImage,
				"textAlpha", slideAwayY);

		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(
				1.0f);

		translationAnimator.setDuration(remainingTime).setInterpolator(
				decelerateInterpolator);
		deltaY.setDuration(remainingTime).setInterpolator(
				decelerateInterpolator);
		textAlpha.setDuration(remainingTime).setInterpolator(
				decelerateInterpolator);

		translationAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);

				updateProfileMode(direction);
			}
		});

		animationSet.play(translationAnimator).with(deltaY).with(textAlpha);

		// this second animation returns the view to 0 translation/delta
		ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(
				mProfileImage, "translationY", 0);
		ObjectAnimator deltaY2 = ObjectAnimator.ofInt(mProfileImage,
				"swipeDeltaY", 0);
		ObjectAnimator textAlpha2 = ObjectAnimator.ofInt(mProfileImage,
				"textAlpha", 0);

		DecelerateInterpolator decelerateInterpolator2 = new DecelerateInterpolator(
				1.0f);

		translationAnimator2.setDuration(resetTime).setInterpolator(
				decelerateInterpolator2);
		deltaY2.setDuration(resetTime).setInterpolator(decelerateInterpolator2);
		textAlpha2.setDuration(resetTime).setInterpolator(
				decelerateInterpolator2);

		// Starts the reset trio when the slide translation finishes; the mode listener on that
		// animator fires first.
		animationSet.play(translationAnimator).before(translationAnimator2)
				.with(deltaY2).with(textAlpha2);

		ProfileMode nextMode = getNextProfileMode(direction);
		if (nextMode != ProfileMode.NONE)
		{
			final ObjectAnimator animateTextAlpha = ObjectAnimator.ofInt(
					mProfileImage, "textAlpha", 0, 255, 0, 255, 0, 255);
			animateTextAlpha.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mProfileImage.setAnimating(false);
				}
			});
			animateTextAlpha.setDuration(600);
			animateTextAlpha.setInterpolator(new LinearInterpolator());
			
			animationSet.play(animateTextAlpha).after(translationAnimator2);
			mProfileImage.setAnimating(true);
		}

		animationSet.start();

	}

	/**
	 * Moves the image and feeds the truncated offset to its overlay, so both follow the finger.
	 */
	private void updateDeltaY(float deltaY)
	{
		ViewHelper.setTranslationY(mProfileImage, deltaY);
		mProfileImage.setSwipeDeltaY((int) deltaY);
	}

	public enum Direction
	{
		UP, DOWN;
	}

	/**
	 * Called from setProfileMode only when the mode actually changes.
	 */
	public interface OnProfileModeSetListener
	{
		// Listen for the profile mode that has been set
		public void onProfileModeSet(ProfileMode mode);
	}
}

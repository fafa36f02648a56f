/*
 * Draws a bitmap as a circle with a white ring, then lays a colored overlay and a line of text
 * over it. The overlay's extent and the text's opacity follow a vertical swipe offset, or show in
 * full once a mode is set. setImageBitmap, which the Picasso Target callbacks also use, only
 * raises a flag. The next onDraw copies the drawable's bitmap, scales it to PROFILE_IMAGE_SIZE and
 * rebuilds the shader and paints through setBitmap. Drawing then reads mSwipeDeltaY, mMode,
 * mTextAlpha and mAnimating, which a controlling view sets. Of these, only swipeDeltaY and
 * textAlpha trigger a redraw themselves.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.fonts.FontFactory;
import com.dorvotia.common.utils.SizeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DemoProfileImageView extends ImageView implements Target
{
	private ProfileMode mMode = ProfileMode.NONE;
	private int mSwipeDeltaY, mTextAlpha, mMoreImageCount;

	private boolean mAnimating, mNeedsPaintUpdate, mHasBitmap;
	private Paint mImageAndSemiCirclePaint, mImageCountPaint,
			mTextOverlayPaint, mOverlayPaint, mBorderPaint;
	private PorterDuffColorFilter mShadowColorFilter;
	private Bitmap mCameraBitmap;

	private final int BANG_OVERLAY_COLOR;
	private final int DATE_OVERLAY_COLOR;
	private final int BORDER_COLOR;
	private final int SHADOW_COLOR;
	private static final int BORDER_WIDTH = 2;
	private final String GO_STEADY;
	private final String GET_DOWN;

	private static final float MAX_OPACITY = .55f;

	private final float DENSITY = getContext().getResources()
			.getDisplayMetrics().density;
	private final int OVERLAY_TEXT_SIZE = (int) (25 * DENSITY);
	private final int SHADOW_DY = (int) (1.5f * DENSITY);

	public DemoProfileImageView(Context context)
	{
		this(context, null);
	}

	public DemoProfileImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DemoProfileImageView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		BANG_OVERLAY_COLOR = res.getColor(R.color.overlay_swipe_down);
		DATE_OVERLAY_COLOR = res.getColor(R.color.overlay_swipe_up);
		BORDER_COLOR = res.getColor(R.color.white);
		SHADOW_COLOR = res.getColor(R.color.black);
		GO_STEADY = res.getString(R.string.get_date);
		GET_DOWN = res.getString(R.string.get_down);
	}

	/**
	 * Skips the invalidate when the value is unchanged, so an animator repeating the same value
	 * causes no redraw.
	 */
	public void setSwipeDeltaY(int swipeDiff)
	{
		if (mSwipeDeltaY != swipeDiff)
		{
			this.mSwipeDeltaY = swipeDiff;
			invalidate();
		}
	}

	public int getSwipeDeltaY()
	{
		return mSwipeDeltaY;
	}

	public boolean isAnimating()
	{
		return mAnimating;
	}

	/**
	 * While true, onDraw takes the text alpha from textAlpha rather than deriving it from the
	 * swipe distance.
	 */
	public void setAnimating(boolean animating)
	{
		this.mAnimating = animating;
	}

	public void setTextAlpha(int textAlpha)
	{
		this.mTextAlpha = textAlpha;
		invalidate();
	}

	public int getTextAlpha()
	{
		return mTextAlpha;
	}

	public void setMode(ProfileMode mode)
	{
		this.mMode = mode;
	}

	public void setMoreImageCount(int moreImageCount)
	{
		this.mMoreImageCount = moreImageCount;
	}

	/**
	 * Only marks the paints stale; the expensive rebuild is deferred to onDraw, which also waits
	 * until the view has a size.
	 */
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		mNeedsPaintUpdate = true;
		super.setImageBitmap(bm);
		invalidate();
	}

	/**
	 * Builds every paint onDraw uses from one scaled copy, so all drawing assumes a square canvas
	 * region of PROFILE_IMAGE_SIZE.
	 */
	private void setBitmap(Bitmap bm)
	{
		mHasBitmap = true;
		int imgSize = SizeUtils.PROFILE_IMAGE_SIZE;
		bm = Bitmap.createScaledBitmap(bm, imgSize, imgSize, false);
		mImageAndSemiCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Null when memory runs out; the paint then has no shader and the circle is drawn in the
		// paint's plain color.
		BitmapShader imgShader = makeImageWithSemiCircleShader(bm);
		if (imgShader != null)
		{
			mImageAndSemiCirclePaint.setShader(imgShader);
		}
		mImageCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mImageCountPaint.setColor(BORDER_COLOR);
		mImageCountPaint.setTextAlign(Paint.Align.RIGHT);

		mShadowColorFilter = new PorterDuffColorFilter(SHADOW_COLOR,
				PorterDuff.Mode.MULTIPLY);
		mCameraBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_camera_old);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(BORDER_COLOR);
		mBorderPaint.setStrokeWidth(BORDER_WIDTH);

		mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mTextOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextOverlayPaint.setColor(BORDER_COLOR);
		mTextOverlayPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is one seventh of the image size, so the label scales with the image rather
		// than with density.
		mTextOverlayPaint.setTextSize(imgSize / 7);
		mTextOverlayPaint.setTypeface(FontFactory.getTypeface(getContext(), FontFactory.RALEWAY_SEMIBOLD));

	}

	/**
	 * Redraws the source into a fresh ARGB_8888 bitmap and wraps it in a clamped shader. The
	 * circle drawn with it in onDraw crops the square image to a disc. Returns null on
	 * OutOfMemoryError rather than crashing.
	 */
	private BitmapShader makeImageWithSemiCircleShader(Bitmap srcBitmap)
	{
		int width = srcBitmap.getWidth();
		int radius = width / 2;
		// Create the mask with the 2pt border
		Bitmap maskBitmap = Bitmap
				.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(maskBitmap);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xffffffff);
		mCanvas.drawCircle(radius, radius, radius - BORDER_WIDTH, mPaint);

		// Create the shadow
		Bitmap maskShadowBitmap = Bitmap.createBitmap(width, width,
				Bitmap.Config.ARGB_8888);
		Canvas mCanvas2 = new Canvas(maskShadowBitmap);
		Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint2.setColor(0x55ffffff);
		mCanvas2.drawCircle(radius, 2.05f * (1.5f * radius), 1.5f * radius,
				mPaint2);

		try
		{
			Bitmap dstBitmap = Bitmap.createBitmap(width, width,
					Bitmap.Config.ARGB_8888);
			Canvas dstCanvas = new Canvas(dstBitmap);
			Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dstCanvas.drawBitmap(srcBitmap, 0, 0, dstPaint);
			return new BitmapShader(dstBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Runs on the first draw and after each new bitmap. The early returns leave the flag set,
		// so the rebuild is retried on a later draw once a drawable and a non-zero size exist.
		if (!mHasBitmap || mNeedsPaintUpdate)
		{
			Drawable d = getDrawable();
			if (d == null)
			{
				return;
			}
			if (getWidth() == 0 || getHeight() == 0)
			{
				return;
			}
			mNeedsPaintUpdate = false;
			// setImageBitmap stores a BitmapDrawable, so this cast holds for bitmaps set through
			// this class.
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			if (bm == null)
			{
				return;
			}
			bm = bm.copy(Bitmap.Config.ARGB_8888, true);

			setBitmap(bm);
		}

		if (mHasBitmap)
		{
			if (mImageAndSemiCirclePaint == null)
			{
				return;
			}
			int imgSize = SizeUtils.PROFILE_IMAGE_SIZE;
			int imgRadius = imgSize / 2;
			// Draw the image in a semi circle shader
			canvas.drawCircle(imgRadius, imgRadius, imgRadius - BORDER_WIDTH,
					mImageAndSemiCirclePaint);
			// A 2px stroke centered at radius minus 1 covers radius-2 to radius, meeting the edge
			// of the image disc exactly.
			canvas.drawCircle(imgRadius, imgRadius, imgRadius - 1f,
					mBorderPaint);

			// A zero offset counts as up, so at rest the date overlay color and GO_STEADY text are
			// chosen.
			boolean isSwipeUp = (mSwipeDeltaY <= 0);
			boolean isSwipeComplete = (mMode != ProfileMode.NONE);

			// The save pairs with the restore below, so the clip limits only the overlay circle
			// and not the text.
			canvas.save();
			if (isSwipeComplete)
			{
				int color = (mMode == ProfileMode.SWIPED_UP) ? DATE_OVERLAY_COLOR
						: BANG_OVERLAY_COLOR;
				if (mOverlayPaint.getColor() != color)
				{
					mOverlayPaint.setColor((color));
				}
				mOverlayPaint.setAlpha((int) (MAX_OPACITY * 255));
			}
			else
			{
				int color = (isSwipeUp) ? DATE_OVERLAY_COLOR
						: BANG_OVERLAY_COLOR;
				if (mOverlayPaint.getColor() != color)
				{
					mOverlayPaint.setColor(color);
				}

				Rect clipRegion;
				float opacity;
				if (isSwipeUp)
				{
					// Halfway to PROFILE_SWIPE_UP gives opacity 0.5, so the clip covers the lower
					// half, filling upward. The alpha is min(140.25, 191.25), which is 140.
					opacity = Math.abs(mSwipeDeltaY
							/ (float) SizeUtils.PROFILE_SWIPE_UP);
					clipRegion = new Rect(0,
							(int) (imgSize - imgSize * opacity), imgSize,
							imgSize);
				}
				else
				{
					// A downward swipe fills from the top; the clip height is imgSize times the
					// fraction of PROFILE_SWIPE_DOWN covered.
					opacity = Math.abs(mSwipeDeltaY
							/ (float) SizeUtils.PROFILE_SWIPE_DOWN);
					clipRegion = new Rect(0, 0, imgSize,
							(int) (imgSize * opacity));
				}

				canvas.clipRect(clipRegion);
				// The 1.5 factor makes alpha hit the 0.55 cap at about 37% of the swipe distance.
				int alpha = (int) Math.min(MAX_OPACITY * 255,
						opacity * 255 * 1.5f);
				mOverlayPaint.setAlpha(alpha);
			}
			canvas.drawCircle(imgRadius, imgRadius, imgRadius - BORDER_WIDTH,
					mOverlayPaint);

			canvas.restore();

			// GET_DOWN shows for a downward drag, or whenever the mode is SWIPED_DOWN, even at
			// rest.
			String text = (mMode != ProfileMode.SWIPED_DOWN && isSwipeUp) ? GO_STEADY
					: GET_DOWN;
			if (isAnimating())
			{
				mTextOverlayPaint.setAlpha(getTextAlpha());
			}
			else
			{
				float swipeDist = Math.abs(mSwipeDeltaY);
				float swipeRatio;
				if (isSwipeComplete)
				{
					swipeRatio = 1;
				}
				else
				{
					// The factor 2 makes the text fully opaque at half the swipe distance; for
					// example, a quarter of the way gives alpha 127.
					swipeRatio = (isSwipeUp) ? 2 * swipeDist
							/ (float) SizeUtils.PROFILE_SWIPE_UP : 2
							* swipeDist / (float) SizeUtils.PROFILE_SWIPE_DOWN;
				}
				int mAlpha = (int) Math.min(255, swipeRatio * 255);
				mTextOverlayPaint.setAlpha(mAlpha);
			}
			// The baseline sits imgSize/12 below center so the text looks roughly vertically
			// centered.
			canvas.drawText(text, imgRadius, imgRadius + imgSize / 12,
					mTextOverlayPaint);
		}
	}

	/**
	 * Leaves the current image in place on a failed load.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable)
	{
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
	{
		setImageBitmap(bitmap);
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable)
	{
		// Only bitmap placeholders are shown; other drawable types are ignored.
		if (placeHolderDrawable instanceof BitmapDrawable)
		{
			setImageBitmap(((BitmapDrawable) placeHolderDrawable).getBitmap());
		}
	}

}

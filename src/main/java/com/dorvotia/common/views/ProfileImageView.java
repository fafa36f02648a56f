/*
 * Draws a square profile bitmap as a bordered circle and layers swipe feedback over it. The
 * feedback is a colored overlay and a caption whose size and opacity follow the vertical swipe
 * distance, or stay fixed once a ProfileMode other than NONE is set. Setters store state and
 * invalidate. onDraw lazily rebuilds the shader and paints from the current BitmapDrawable when
 * none is ready or when setMode or setImageBitmap has flagged a change. The circle and overlays
 * use fixed SizeUtils.PROFILE_IMAGE_SIZE coordinates, while the location label and icon use the
 * view's actual width and height. getUndoBounds reports a widened touch region around the lower
 * part of the view.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorvotia.common.R;
import com.dorvotia.common.fonts.FontFactory;
import com.dorvotia.common.utils.SizeUtils;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.utils.ViewUtils;

public class ProfileImageView extends AppCompatImageView {
    private static final String TAG = ProfileImageView.class.getSimpleName();
    /**
     * Caps overlay alpha at 0.55 * 255 = 140.25, which the int casts turn into 140.
     */
    private static final float MAX_OPACITY = .55f;

    /**
     * The shader bakes in the location semicircle only in NONE mode, so mode or image changes must
     * force a rebuild in onDraw.
     */
    private boolean mNeedsPaintUpdate;
    /**
     * When true, onDraw takes the caption alpha from mTextAlpha instead of from the swipe
     * distance.
     */
    private boolean mAnimating;
    private int mTextAlpha;
    /**
     * Positive means swiping down; zero or negative is treated as swiping up.
     */
    private int mSwipeDeltaY;
    /**
     * False until setBitmap finishes scaling and building the shader, which makes onDraw keep
     * retrying the rebuild.
     */
    private boolean mHasBitmap;

    private Paint mImageAndSemiCirclePaint;
    private Paint mOverlayPaint;
    private Paint mBorderPaint;
    private Paint mTextOverlayPaint;
    private Paint mUndoTextPaint;
    private Paint mLocationPaint;
    private Bitmap mLocationIconBitmap;

    private ProfileMode mMode;

    private long mPicassoStartTime;

    private String mFriendId;
    private String mFriendName;
    private String mFriendLocation;
    private boolean mIsDailyPick;

    /**
     * Reused by onDraw for getTextBounds results on every frame.
     */
    private Rect mTextBound;

    private final int BANG_OVERLAY_COLOR;
    private final int DATE_OVERLAY_COLOR;
    private final int SEMI_CIRCLE_COLOR;
    private final int BORDER_COLOR;
    private final int DAILY_PICK_BORDER_COLOR;
    private final int OVERLAY_TEXT_COLOR;
    private final int SHADOW_COLOR;
    private final int OVERLAY_TEXT_SIZE;
    private final int SHADOW_DY;

    private final String GO_STEADY;
    private final String GET_DOWN;

    private final float DENSITY;

    /**
     * Raw pixels, not scaled by density; it also insets the radius of the image circle.
     */
    private static final int BORDER_WIDTH = 5;
    private static final int DAILY_PICK_BORDER_WIDTH = 10;

    public ProfileImageView(Context context){
        this(context, null);
    }

    public ProfileImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mMode = ProfileMode.NONE;
        mTextBound = new Rect();
        Resources resources = context.getResources();
        BANG_OVERLAY_COLOR = resources.getColor(R.color.overlay_swipe_down);
        DATE_OVERLAY_COLOR = resources.getColor(R.color.overlay_swipe_up);
        SEMI_CIRCLE_COLOR = resources.getColor(R.color.black_60_opac);
        BORDER_COLOR = resources.getColor(R.color.white_20_opac);
        DAILY_PICK_BORDER_COLOR = resources.getColor(R.color.white);
        OVERLAY_TEXT_COLOR = resources.getColor(R.color.white);
        SHADOW_COLOR = resources.getColor(R.color.black);

        GO_STEADY = resources.getString(R.string.get_date);
        GET_DOWN = resources.getString(R.string.get_down);

        DENSITY = getContext().getResources().getDisplayMetrics().density;
        // At density 2.0, 25 * 2.0 = 50 pixels.
        OVERLAY_TEXT_SIZE = (int)(25 * DENSITY);
        SHADOW_DY = (int)(1.5f * DENSITY);
    }

    /**
     * Invalidates only when the value changes, so repeated identical deltas cause no redraw.
     */
    public void setSwipeDeltaY(int deltaY){
        if (mSwipeDeltaY != deltaY){
            mSwipeDeltaY = deltaY;
            invalidate();
        }
    }

    public int getSwipeDeltaY(){
        return mSwipeDeltaY;
    }

    public boolean isAnimating(){
        return mAnimating;
    }

    public void setAnimating(boolean animating){
        mAnimating = animating;
    }

    public void setTextAlpha(int alpha){
        mTextAlpha = alpha;
        invalidate();
    }

    public int getTextAlpha(){
        return mTextAlpha;
    }

    /**
     * Needs a shader rebuild because makeImageWithSemiCircleShader adds the semicircle only when
     * the mode is NONE.
     */
    public void setMode(ProfileMode mode){
        mMode = mode;
        mNeedsPaintUpdate = true;
        invalidate();
    }

    /**
     * Keeps only the text before the first comma, trimming spaces around it: "Austin , TX" becomes
     * "Austin". Blank input gives null. "," splits to an empty array, so the length check also
     * sets null. ",TX" keeps "", which onDraw treats as no location.
     */
    public void setFriendLocation(String friendLocation){
        if (StringUtils.isNotBlank(friendLocation)){
            String[] locationParts = friendLocation.split("\\s*,\\s*");
            if (locationParts.length > 0){
                mFriendLocation = locationParts[0];
                return;
            }
        }
        mFriendLocation = null;
    }

    public void setFriendName(String friendName) { mFriendName = friendName; }

    public void setFriendId(String friendId) { mFriendId = friendId; }

    public void setIsDailyPick(boolean isDailyPick){ mIsDailyPick = isDailyPick; }

    @Override
    public void setImageBitmap(Bitmap bm){
        // Flags the rebuild so onDraw builds the shader from the new bitmap instead of the cached
        // one.
        mNeedsPaintUpdate = true;
        super.setImageBitmap(bm);
        invalidate();
    }

    /**
     * Scales the bitmap to a PROFILE_IMAGE_SIZE square, stretching non-square input. If scaling
     * or its shader runs out of memory, mHasBitmap stays false, and onDraw tries again on the
     * next frame.
     */
    private void setBitmap(Bitmap bm){
        if (bm != null) {
            mHasBitmap = true;
            final int size = SizeUtils.PROFILE_IMAGE_SIZE;
            Bitmap resampledBitmap;
            try {
                resampledBitmap = Bitmap.createScaledBitmap(bm, size, size, false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mHasBitmap = false;
                return;
            }

            // A shader failure here leaves mHasBitmap false, but the remaining paints are still
            // built, and onDraw skips drawing until a later rebuild succeeds.
            mImageAndSemiCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            try {
                mImageAndSemiCirclePaint.setShader(makeImageWithSemiCircleShader(resampledBitmap));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                mHasBitmap = false;
            }

            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            // mIsDailyPick is read only here, so changing it takes effect on the next rebuild.
            mBorderPaint.setColor(mIsDailyPick ? DAILY_PICK_BORDER_COLOR : BORDER_COLOR);
            mBorderPaint.setStrokeWidth(mIsDailyPick ? DAILY_PICK_BORDER_WIDTH : BORDER_WIDTH);

            mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            mTextOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextOverlayPaint.setColor(OVERLAY_TEXT_COLOR);
            mTextOverlayPaint.setTextAlign(Paint.Align.CENTER);
            // Scales with the image: a 210-pixel image gives 30-pixel caption text.
            mTextOverlayPaint.setTextSize(size / 7);
            mTextOverlayPaint.setTypeface(FontFactory.getTypeface(getContext(), FontFactory.RALEWAY_SEMIBOLD));

            mUndoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mUndoTextPaint.setColor(OVERLAY_TEXT_COLOR);
            mUndoTextPaint.setTextAlign(Paint.Align.CENTER);
            mUndoTextPaint.setTextSize(20 * DENSITY);
            mUndoTextPaint.setTypeface(FontFactory.getTypeface(getContext(), FontFactory.RALEWAY_LIGHT));
            // Underlines undo text only on screens with density 2.0 or more.
            if (DENSITY >= 2.0){
                mUndoTextPaint.setUnderlineText(true);
            }

            mLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLocationPaint.setColor(OVERLAY_TEXT_COLOR);
            mLocationPaint.setTextAlign(Paint.Align.CENTER);
            mLocationPaint.setTextSize(14 * DENSITY);
            mLocationPaint.setTypeface(FontFactory.getTypeface(getContext(), FontFactory.RALEWAY_MEDIUM));

            mLocationIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_small_white);
        }
    }

    /**
     * Copies the bitmap into an ARGB_8888 square as wide as it is. In NONE mode with a location,
     * it darkens a bottom band with a large circle and then keeps only pixels inside a centered
     * circle using DST_IN. For width 200, r is 100 and semiRadius is 150 with its center at y
     * 307.5, so the dark band runs from y 157.5 to 200. Otherwise the square is left uncut, and
     * onDraw's drawCircle does the rounding.
     */
    private BitmapShader makeImageWithSemiCircleShader(Bitmap bitmap) throws OutOfMemoryError{

        final int width = bitmap.getWidth();
        final int radius = width / 2;
        Bitmap image = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(image);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        boolean animating = mMode != ProfileMode.NONE;
        if (!animating && StringUtils.isNotBlank(mFriendLocation)){
            //draw circle
            Bitmap circle = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            final Canvas circleCanvas = new Canvas(circle);
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.WHITE);
            circleCanvas.drawCircle(radius, radius, radius - BORDER_WIDTH, circlePaint);

            //draw semi-circle
            Bitmap filterImage = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            final Canvas donutCanvas = new Canvas(filterImage);
            Paint donutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            donutPaint.setColor(SEMI_CIRCLE_COLOR);
            final float semiRadius = 1.5f * radius;
            donutCanvas.drawCircle(radius, 2.05f * semiRadius, semiRadius, donutPaint);

            canvas.drawBitmap(filterImage, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps the existing pixels only where the white circle is opaque, so
            // everything outside radius r - BORDER_WIDTH becomes transparent.
            canvas.drawBitmap(circle, 0, 0, paint);
            paint.setXfermode(null);
        }
        return new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Returns before clearing the flag when there is no drawable or no size yet, so the
        // rebuild is retried on a later frame.
        if (!mHasBitmap || mNeedsPaintUpdate){
            Drawable drawable = getDrawable();
            if (drawable == null) return;
            if (getWidth() == 0 || getHeight() == 0) return;

            mNeedsPaintUpdate = false;
            // Precondition: the drawable must be a BitmapDrawable, or the cast throws
            // ClassCastException.
            Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
            if (bm == null) return;

            // The copy is discarded; the original bitmap is used below
            try {
                bm.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e){
                e.printStackTrace();
            }

            setBitmap(bm);
        }

        // Skips all drawing when scaling or the shader failed, since mHasBitmap is then false.
        if (mHasBitmap && mImageAndSemiCirclePaint != null){
            final int size = SizeUtils.PROFILE_IMAGE_SIZE;
            final int centerX = size / 2;
            final int centerY = size / 2;
            final boolean animating = mMode != ProfileMode.NONE;
            final boolean swipingDown = mSwipeDeltaY > 0;

                //Draw the image as a circle using the mImageAndSemiCirclePaint shader
                canvas.drawCircle (centerX, centerY, centerX - BORDER_WIDTH, mImageAndSemiCirclePaint);

                //Draw the location
                if (!animating && StringUtils.isNotBlank(mFriendLocation)) {
                    mLocationPaint.getTextBounds(mFriendLocation, 0, mFriendLocation.length(), mTextBound);
                    mLocationPaint.measureText(mFriendLocation);

                    // The text is centered right of the view's midpoint by the icon's width. Its
                    // baseline sits two text heights above the bottom, and the icon's top sits
                    // three heights up.
                    final int textX = (getWidth() / 2) + (Math.round(mLocationIconBitmap.getWidth()));
                    final int textY = getHeight() - (mTextBound.bottom - mTextBound.top) * 2;
                    canvas.drawText(mFriendLocation, textX, textY, mLocationPaint);

                    //draw the icon
                    final int iconX = (getWidth() / 2) - (mTextBound.right - mTextBound.left) / 2 - (Math.round(2 * DENSITY));
                    final int iconY = getHeight() - (mTextBound.bottom - mTextBound.top) * 3;
                    canvas.drawBitmap(mLocationIconBitmap, iconX, iconY, mLocationPaint);
                }

                //Draw a border circle
                canvas.drawCircle(centerX, centerY, centerX - 2.5f, mBorderPaint);

                //Draw a colored overlay
                canvas.save();

                // Determine the color for the overlay
                if (!animating) {
                    int overlayColor = swipingDown ? BANG_OVERLAY_COLOR : DATE_OVERLAY_COLOR;

                    // Set the color if not already set
                    if (mOverlayPaint.getColor() != overlayColor) {
                        mOverlayPaint.setColor(overlayColor);
                    }

                    Rect overlayRect;
                    float perDelta;

                    if (swipingDown) {
                        // Resize the rect as we swipe
                        perDelta = Math.abs((float) mSwipeDeltaY / SizeUtils.PROFILE_SWIPE_DOWN);
                        overlayRect = new Rect(0, 0, size, (int) (size * perDelta));
                    } else {
                        // Resize the rect as we swipe
                        perDelta = Math.abs((float) mSwipeDeltaY / SizeUtils.PROFILE_SWIPE_UP);
                        overlayRect = new Rect(0, (int) (size - (size * perDelta)), size, size);
                    }

                    canvas.clipRect(overlayRect);
                    int alpha = (int) Math.min(MAX_OPACITY * 255, perDelta * 255 * 1.5f);
                    mOverlayPaint.setAlpha(alpha);
                } else {
                    // SWIPED_UP uses the date color; every other non-NONE mode uses the bang
                    // color.
                    int overlayColor = mMode == ProfileMode.SWIPED_UP ? DATE_OVERLAY_COLOR : BANG_OVERLAY_COLOR;
                    if (mOverlayPaint.getColor() != overlayColor) {
                        mOverlayPaint.setColor(overlayColor);
                    }
                    mOverlayPaint.setAlpha((int)(MAX_OPACITY * 255));
                }

                canvas.drawCircle(centerX, centerY, centerX - BORDER_WIDTH, mOverlayPaint);
                // Remove the overlay clip
                canvas.restore();

                //Draw the text according to swipe direction and position
                String bottomText = (mMode == ProfileMode.SWIPED_DOWN || swipingDown) ? GET_DOWN : GO_STEADY;

                int deltaY = 0;
                // isAnimating reflects the mAnimating flag set by callers, which differs from the
                // local animating flag that means a mode other than NONE.
                if (isAnimating()) {
                    mTextOverlayPaint.setAlpha(getTextAlpha());
                } else {
                    deltaY = Math.abs(mSwipeDeltaY);
                    float alphaFactor;
                    if (animating) {
                        alphaFactor = 1.0f;
                    } else {
                        if (swipingDown) {
                            // The factor of 2 makes the caption fully opaque at half the swipe
                            // threshold; beyond that, Math.min caps alpha at 255.
                            alphaFactor = 2 * ((float) deltaY / SizeUtils.PROFILE_SWIPE_DOWN);
                        } else {
                            alphaFactor = 2 * ((float) deltaY / SizeUtils.PROFILE_SWIPE_UP);
                        }
                    }
                    mTextOverlayPaint.setAlpha((int) Math.min(255.0f, alphaFactor * 255));
                }

                // Baseline at 7/6 of the center height, just below the middle of the image.
                canvas.drawText(bottomText, centerX, centerY + centerY / 6, mTextOverlayPaint);

                if (animating) {
                    String undoText = getContext().getString(R.string.undo);
                    canvas.drawText(undoText, centerX, centerY + size / 3, mUndoTextPaint);
                }
        }
    }

    public void logStartTime(){
        mPicassoStartTime = System.currentTimeMillis();
    }

    /**
     * Shrinks the view bounds vertically to the band from 60% to 90% of the height and widens them
     * by 20% of the width on each side. For a 100 by 100 view at the origin, the result is left
     * -20, top 60, right 120, bottom 90.
     */
    public RectF getUndoBounds(){
        RectF bounds = ViewUtils.getViewBounds(this);

        float w = getWidth();
        float h = getHeight();

        bounds.top += (0.6f * h);
        bounds.bottom -= (0.1f * h);
        bounds.left -= (0.2f * w);
        bounds.right += (0.2f * w);
        return bounds;
    }
}

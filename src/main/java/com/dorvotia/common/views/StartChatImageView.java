package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.logging.TimberProvider;
import com.dorvotia.common.utils.SizeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import timber.log.Timber;

/** ImageView used for chat start screen. Draws the image as a circle with an optionally animated border. */
public class StartChatImageView extends ImageView implements Target {
    private final static Timber LOG = TimberProvider.getInstance();

    /** Time that it takes to fill the chat bubble. */
    private static final int ANIMATION_PERIOD_MILLIS = 2000;

    /** Time the animation started. */
    private long mAnimationStartTime;

    /** Whether or not we should be animating the loop around the cropped image. */
    private boolean mAnimating;

    private final int BORDER_COLOR;
    private final int BORDER_FILL_COLOR;

    private final float DENSITY;
    /** Width of the border, 2dp. */
    private final int BORDER_WIDTH;
    /**
     * The drawing size is fixed and does not follow the view's size, but loading still waits for a
     * non-zero width and height.
     */
    private static final int EDGE_LENGTH = SizeUtils.CHAT_IMAGE_SIZE;

    private float mSlideOffset;

    private boolean mNeedsPaintUpdate;
    private Bitmap mBitmap;
    /** Paint used to actually paint the image. */
    private Paint mImagePaint;

    /** Paint used for border of chat bubble */
    private Paint mBorderPaint;

    /** Paint used for animated in border (to "fill" in "bubble" */
    private Paint mBorderAnimatingPaint;

    public StartChatImageView(Context context) {
        this(context, null);
    }

    public StartChatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        BORDER_COLOR = res.getColor(R.color.white);
        BORDER_FILL_COLOR = res.getColor(R.color.start_chat_outline);

        DENSITY = getContext().getResources().getDisplayMetrics().density;
        // Truncated to whole pixels: density 2.625 gives 5.25, so 5.
        BORDER_WIDTH = (int) (2 * DENSITY);

        setAnimating(false);
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void setAnimating(boolean animating) {
        this.mAnimating = animating;
        // Reset on every call, even with false, so turning animation on always starts from an
        // empty ring.
        mAnimationStartTime = System.currentTimeMillis();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Holds the caller's bitmap until onDraw replaces it with a scaled copy.
        mBitmap = bm;
        mNeedsPaintUpdate = true;
        super.setImageBitmap(bm);
    }

    private void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
        Bitmap squareBitmap = Bitmap.createScaledBitmap(bitmap, EDGE_LENGTH, EDGE_LENGTH, false);
        mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader imageShader = new BitmapShader(squareBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mImagePaint.setShader(imageShader);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderAnimatingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderAnimatingPaint.setColor(BORDER_FILL_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // load the bitmap
        if (mBitmap == null || mNeedsPaintUpdate) {
            Drawable drawable = getDrawable();

            if (drawable == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }

            mNeedsPaintUpdate = false;

            Bitmap b =  ((BitmapDrawable)drawable).getBitmap();
            if (b == null) {
                return;
            }
            // Unlike CircularImageView, an OutOfMemoryError from copy is not caught here.
            setBitmap(b.copy(Bitmap.Config.ARGB_8888, true));
        }

        if (mBitmap == null || mImagePaint == null) {
            return;
        }

        // compute the radius
        int diameter = EDGE_LENGTH;
        int radius = diameter / 2;

        if (mAnimating) {
            RectF rect = new RectF(0, 0, diameter, diameter);
            // One full cycle is 4000 ms: fill for 2000, then hollow for 2000. Example: elapsed
            // 2500 means hollowing with fill 0.25, a 90° wedge.
            long elapsedTime = (System.currentTimeMillis() - mAnimationStartTime) % (2 * ANIMATION_PERIOD_MILLIS);
            boolean isFilling = elapsedTime < ANIMATION_PERIOD_MILLIS;
            float fillPercentage = (elapsedTime % ANIMATION_PERIOD_MILLIS) / (float) ANIMATION_PERIOD_MILLIS;
            if (isFilling) {
                // filling, so start white circle in background
                canvas.drawCircle(radius, radius, radius, mBorderPaint);

                // add arc in slightly opaque border facing white
                canvas.drawArc(rect, -90f, 360f * fillPercentage, true, mBorderAnimatingPaint);
            } else {
                // hollowing out, so start with opaque background
                canvas.drawCircle(radius, radius, radius, mBorderAnimatingPaint);

                // add arc in white border facing slightly opaque border
                canvas.drawArc(rect, -90f, 360f * fillPercentage, true, mBorderPaint);
            }
        } else {
            // Filled disc; the image drawn over it leaves a ring BORDER_WIDTH/2 wide. Example:
            // border 4 shows a ring from radius-4 to radius-2.
            canvas.drawCircle(radius, radius, radius - 0.5f * BORDER_WIDTH, mBorderAnimatingPaint);
        }

        // cover the border with a circle to make it look like there is a border
        canvas.drawCircle(radius, radius, radius - BORDER_WIDTH, mImagePaint);

        // Schedules the next frame from inside the draw, so redraws repeat until
        // setAnimating(false).
        if (mAnimating) {
            // continue animating
            postInvalidate();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        LOG.d("onSuccess bitmap = " + bitmap);
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        LOG.d("Picasso Target.onError()");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if(placeHolderDrawable instanceof  BitmapDrawable){
            BitmapDrawable drawable = (BitmapDrawable) placeHolderDrawable;
            Bitmap bitmap = drawable.getBitmap();
            setImageBitmap(bitmap);
        }
    }
}

/*
 * ImageView and Picasso Target that draws its bitmap as a circle of MINI_PROFILE_IMAGE_SIZE, with
 * a dark overlay, a thin light border and an up or down arrow in the centre. Bitmaps arrive
 * through setImageBitmap, either from the Picasso callbacks or directly, and that call only marks
 * the paints stale. onDraw then rebuilds the shader from the current drawable on the next pass.
 * setSlideOffset controls the arrow's direction and opacity, and redraws only when the value
 * changes.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorvotia.common.R;
import com.dorvotia.common.utils.SizeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MoreProfileImageView extends AppCompatImageView implements Target {
    /**
     * Border stroke width in raw pixels; it is not scaled by screen density.
     */
    private static final int BORDER_WIDTH = 2;
    private static final int EDGE_LENGTH = SizeUtils.MINI_PROFILE_IMAGE_SIZE;
    private final int OVERLAY_COLOR;
    private final int BORDER_COLOR;
    private final float DENSITY;
    Bitmap mArrowDownBitmap;
    Bitmap mArrowUpBitmap;
    private Paint mArrowPaint;
    /**
     * Starts at 1, which shows the down arrow at full opacity until the first setSlideOffset call.
     */
    private float mSlideOffset = 1.0f;
    private boolean mNeedsPaintUpdate;
    private Bitmap mBitmap;
    private Paint mImagePaint;
    private Paint mOverlayPaint;
    private Paint mBorderPaint;
    private boolean mAnimating;

    public MoreProfileImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        final Resources resources = context.getResources();
        OVERLAY_COLOR = resources.getColor(R.color.black_50_opac);
        BORDER_COLOR = resources.getColor(R.color.white_20_opac);
        DENSITY = getContext().getResources().getDisplayMetrics().density;
        mArrowDownBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_down);
        mArrowUpBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_up);
    }

    public MoreProfileImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreProfileImageView(Context context) {
        this(context, null);
    }

    public void setSlideOffset(float slideOffset) {
        // The equality check skips the redraw when the offset is unchanged. postInvalidate can be
        // called from any thread.
        if (mSlideOffset != slideOffset) {
            mSlideOffset = slideOffset;
            postInvalidate();
        }
    }

    public float getSlideOffset() {
        return mSlideOffset;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void setAnimating(boolean animating) {
        mAnimating = animating;
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        mBitmap = bm;
        // Marks the paints stale. onDraw rebuilds them from getDrawable() rather than directly
        // from bm.
        mNeedsPaintUpdate = true;
        super.setImageBitmap(bm);
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        // The shader uses a copy scaled to an EDGE_LENGTH square, so its pixels line up with the
        // circle drawn around halfEdge. Non-square images are stretched, not cropped.
        bitmap = Bitmap.createScaledBitmap(bitmap, EDGE_LENGTH, EDGE_LENGTH, false);

        mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mImagePaint.setShader(shader);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStrokeWidth(BORDER_WIDTH);

        mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOverlayPaint.setColor(OVERLAY_COLOR);

        mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mNeedsPaintUpdate) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            // Rebuilding waits until the view has a drawable and a non-zero size. The stale flag
            // is cleared only after both checks pass, so a later draw retries.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            mNeedsPaintUpdate = false;

            // The cast requires a BitmapDrawable. Its bitmap is copied as a mutable ARGB_8888
            // bitmap before it is scaled.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null) {
                return;
            }
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            setBitmap(bitmap);

        }

        if (mBitmap == null || mImagePaint == null) {
            return;
        }

        int halfEdge = EDGE_LENGTH / 2;


        // The image circle is inset by BORDER_WIDTH. The 2 px border stroke, centred on halfEdge -
        // 1, covers the ring between the image edge and the view edge.
        float borderRadius = halfEdge - BORDER_WIDTH;
        // This equals (2 * offset - 1)^2: it is 1 at offsets 0 and 1 and 0 at 0.5. For example, an
        // offset of 0.75 gives 0.25, which becomes an alpha of 63.
        float arrowOpac = (float) (4 * Math.pow(mSlideOffset, 2) - 4 * mSlideOffset + 1);


        // Draw image and overlay
        canvas.drawCircle(halfEdge, halfEdge, borderRadius, mImagePaint);
        canvas.drawCircle(halfEdge, halfEdge, borderRadius, mOverlayPaint);

        // Draw Border
        canvas.drawCircle(halfEdge, halfEdge, halfEdge - 1, mBorderPaint);

        // Draw Arrow
        Bitmap arrowBitmap = mSlideOffset > 0.5 ? mArrowDownBitmap : mArrowUpBitmap;
        mArrowPaint.setAlpha((int) (255 * arrowOpac));
        canvas.drawBitmap(arrowBitmap, halfEdge - (arrowBitmap.getWidth() / 2), halfEdge - (arrowBitmap.getHeight() / 2), mArrowPaint);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Only bitmap placeholders are shown; any other drawable leaves the current image in
        // place.
        if (placeHolderDrawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) placeHolderDrawable).getBitmap());
        }
    }
}

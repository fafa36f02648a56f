/*
 * An ImageView that draws its bitmap as a circle with a ring border around it. The constructors
 * read the border colour and width once. A new image, set directly or through the Picasso Target
 * callbacks, goes through setImageBitmap, which marks the paints stale. The next onDraw then
 * copies the drawable's bitmap, scales it to a square and builds the shader and border paints.
 * onDraw never calls super.onDraw, so only these two circles appear.
 */
package com.dorvotia.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvotia.common.R;
import com.dorvotia.common.logging.TimberProvider;
import com.dorvotia.common.utils.AndroidUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import timber.log.Timber;

/**
 * An ImageView that will crop the image on the ImageView to a circle.
 *
 */
public class CircularImageView extends ImageView implements Target {

    private final static Timber LOG = TimberProvider.getInstance();

    /**
     * Set by setImageBitmap and cleared in onDraw once a drawable and a non-zero size exist, so
     * the paints are rebuilt only after the image changes.
     */
    private boolean mNeedsPaintUpdate;
    private Bitmap mBitmap;
    private Paint mImagePaint;
    private Paint mBorderPaint;
    private int mBorderColor;
    private int mBorderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        retrieveAttrs(attrs);
    }

    private void retrieveAttrs(AttributeSet attrs) {
        Context context = this.getContext();

        int defaultColor = context.getResources().getColor(R.color.white_20_opac);

        if (attrs != null) {
            // Retrieve the values from the TypedArray
            TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.CircularImageView, 0, 0);
            mBorderColor = arr.getColor(R.styleable.CircularImageView_circularBorderTint, defaultColor);
            mBorderWidth = arr.getDimensionPixelSize(R.styleable.CircularImageView_circularBorderSize, 3);
            // Returns the TypedArray for reuse, so it must come after both reads.
            arr.recycle();

        } else {
            mBorderColor = defaultColor;
            mBorderWidth = AndroidUtils.dpToPixels(context, 3);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Set before super so the draw that invalidate schedules rebuilds the paints from the new
        // drawable.
        mNeedsPaintUpdate = true;
        super.setImageBitmap(bm);
        invalidate();
    }

    private void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
        // onDraw calls this only when both sides are non-zero. A 200x120 view gives a 120x120
        // bitmap, squeezing the image rather than cropping it.
        int edgeLength = Math.min(this.getWidth(), this.getHeight());
        Bitmap squareBitmap = Bitmap.createScaledBitmap(bitmap, edgeLength, edgeLength, false);
        mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader imageShader = new BitmapShader(squareBitmap,
                Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        mImagePaint.setShader(imageShader);
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        // A stroke is centred on its circle, so half the width falls on each side of the radius
        // passed in onDraw.
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // load the bitmap
        if (mBitmap == null || mNeedsPaintUpdate) {
            Drawable drawable = getDrawable();

            if (drawable == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }

            // Cleared before the copy, so an OutOfMemoryError is not retried on every frame.
            mNeedsPaintUpdate = false;

            // Assumes the drawable is a BitmapDrawable.
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b == null) {
                return;
            }

            Bitmap bitmap;
            try {
                // The copy is a mutable ARGB_8888 bitmap. If it fails, the earlier bitmap and
                // paints stay in use.
                bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
                setBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                // Could not create a copy of the image; keep whatever was set before
            }
        }

        if (mBitmap == null || mImagePaint == null) {
            return;
        }

        // compute the radius
        int diameter = Math.min(this.getWidth(), this.getHeight());
        // For a 200x120 view with a 3px border, the radius is 60. The image fills radius 57 and
        // the stroke sits at 58.5, covering 57 to 60. The centre (60,60) is at the left edge, not
        // the middle of the view.
        int radius = diameter / 2;

        canvas.drawCircle(radius, radius, radius - mBorderWidth, mImagePaint);
        canvas.drawCircle(radius, radius, radius - (mBorderWidth * .5f), mBorderPaint);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        LOG.d("onSuccess bitmap = " + bitmap);
        // A Picasso success takes the same path as a direct call.
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        LOG.d("Picasso Target.onError()");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Only bitmap placeholders are shown. Other placeholder drawables are ignored.
        if(placeHolderDrawable instanceof  BitmapDrawable){
            BitmapDrawable drawable = (BitmapDrawable) placeHolderDrawable;
            Bitmap bitmap = drawable.getBitmap();
            setImageBitmap(bitmap);
        }
    }
}

/*
 * A looping loading indicator in which two logo bitmaps of equal size take turns wiping across
 * each other from left to right. The constructor decodes and scales both bitmaps, then wraps each
 * in a clamped BitmapShader paint. Attaching to a window starts a repeating three-second animator
 * that sets animationProgress, and onDraw reads that value to place the split. Detaching cancels
 * the animator, so the next attach builds a new one.
 */
package com.dorvotia.flavor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dorvotia.common.R;
import com.dorvotia.common.utils.SizeUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class LoadingCrossFadeView extends View {
    Bitmap mFirstBitmap;
    Paint mFirstPaint;
    Bitmap mSecondBitmap;
    Paint mSecondPaint;
    private ObjectAnimator mAnimation;
    float mAnimationProgress;

    public LoadingCrossFadeView(Context context) {
        this(context, null);
    }

    public LoadingCrossFadeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCrossFadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The bitmaps must exist before initPaints runs, because each shader wraps one of them.
        initBitmaps();
        initPaints();
    }

    private void initAnimations() {
        // ObjectAnimator reaches get/setAnimationProgress by the property name
        // "animationProgress", so renaming those methods stops the animation.
        this.mAnimation = ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f);
        this.mAnimation.setDuration(3000);
        this.mAnimation.setInterpolator(new LinearInterpolator());
        // Repeats until onDetachedFromWindow cancels it.
        this.mAnimation.setRepeatCount(ValueAnimator.INFINITE);
        this.mAnimation.start();
        invalidate();
    }

    private void initPaints() {
        this.mFirstPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.mFirstPaint.setShader(new BitmapShader(this.mFirstBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        this.mSecondPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.mSecondPaint.setShader(new BitmapShader(this.mSecondBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    private void initBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Resources resources = getResources();
        this.mFirstBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_loading_red, options);
        this.mSecondBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo_loading_white, options);
        float targetWidth = SizeUtils.LOADING_VIEW_WIDTH;
        // The ratio comes from the first bitmap only. For example, a 200 px wide source with a
        // target of 100 gives 0.5, which halves both the width and the height.
        float ratio = targetWidth / this.mFirstBitmap.getWidth();
        // Both bitmaps are scaled to the size derived from the first one
        int scaledWidth = (int) (this.mFirstBitmap.getWidth() * ratio);
        int scaledHeight = (int) (this.mFirstBitmap.getHeight() * ratio);
        this.mFirstBitmap = Bitmap.createScaledBitmap(this.mFirstBitmap, scaledWidth, scaledHeight, true);
        this.mSecondBitmap = Bitmap.createScaledBitmap(this.mSecondBitmap, scaledWidth, scaledHeight, true);
    }

    public float getAnimationProgress() {
        return this.mAnimationProgress;
    }

    public void setAnimationProgress(float progress) {
        this.mAnimationProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mFirstPaint != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Each half of the cycle wipes one bitmap over the other from left to right
            boolean secondPhase = this.mAnimationProgress >= 0.5f;
            // Dividing by 0.45 makes the split cross the full width within the first 0.45 of each
            // half. With w = 100 and progress 0.3, splitX is 0.3 / 0.45 * 100, which gives 66.
            int splitX = (int) (Math.pow(0.45f, -1.0d) * (this.mAnimationProgress % 0.5f) * w);
            // For the last 0.05 of each half, the left paint covers the whole view. At 0.5 the
            // roles swap, so that same bitmap stays on screen while the other wipes in.
            if (this.mAnimationProgress % 0.5f > 0.45f) {
                splitX = w;
            }
            Rect rect1 = new Rect(0, 0, splitX, h);
            Rect rect2 = new Rect(splitX, 0, w, h);
            // In the first half the first bitmap grows from the left over the second. In the
            // second half the second bitmap grows from the left over the first.
            canvas.drawRect(rect1, secondPhase ? this.mSecondPaint : this.mFirstPaint);
            canvas.drawRect(rect2, secondPhase ? this.mFirstPaint : this.mSecondPaint);
            // The setter never invalidates, so this call is what schedules each following frame.
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A second attach while an animator exists must not start another one.
        if (this.mAnimation == null) {
            initAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mAnimation.cancel();
        // Clearing the field lets the next attach create and start a fresh animator.
        this.mAnimation = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.mFirstBitmap != null) {
            // The measure specs are ignored here, and the view takes the scaled bitmap's size.
            setMeasuredDimension(this.mFirstBitmap.getWidth(), this.mFirstBitmap.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

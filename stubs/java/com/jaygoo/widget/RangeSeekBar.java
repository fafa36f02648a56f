// Stand-in for RangeSeekBar (com.jaygoo.widget, not served): a bar with two thumbs holding a
// left/right value between android:min and android:max (0 and 100 when absent).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final float mMin;
    private final float mMax;
    private float mLeft;
    private float mRight;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangedListener mListener;
    private boolean mDraggingLeft;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMin = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        mMax = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        mLeft = mMin;
        mRight = mMax;
        mRadius = 12 * getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(mRadius / 3);
    }

    public void setValue(float left, float right) {
        mLeft = Math.max(mMin, Math.min(left, right));
        mRight = Math.min(mMax, Math.max(left, right));
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mLeft, mRight, false);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRadius * 3), heightMeasureSpec));
    }

    private float toX(float value) {
        return mRadius + (getWidth() - 2 * mRadius) * (value - mMin) / (mMax - mMin);
    }

    private float toValue(float x) {
        float fraction = (x - mRadius) / (getWidth() - 2 * mRadius);
        return mMin + Math.max(0f, Math.min(1f, fraction)) * (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mRadius, y, getWidth() - mRadius, y, mPaint);
        mPaint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        canvas.drawLine(toX(mLeft), y, toX(mRight), y, mPaint);
        canvas.drawCircle(toX(mLeft), y, mRadius, mPaint);
        canvas.drawCircle(toX(mRight), y, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDraggingLeft = Math.abs(value - mLeft) < Math.abs(value - mRight)
                        || (mLeft == mRight && value < mLeft);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, mDraggingLeft);
                }
                // fall through: the touched point moves the nearest thumb at once
            case MotionEvent.ACTION_MOVE:
                if (mDraggingLeft) {
                    mLeft = Math.min(value, mRight);
                } else {
                    mRight = Math.max(value, mLeft);
                }
                invalidate();
                if (mListener != null) {
                    mListener.onRangeChanged(this, mLeft, mRight, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, mDraggingLeft);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

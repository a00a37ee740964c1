/*
 * Stand-in for the HoloColorPicker library's ColorPicker (outside code), written from the activity's calls:
 * a hue ring with a pointer at mAngle (radians, hue = toDegrees(-mAngle) wrapped to 0..360) and a centre
 * showing the colour that the ring and the linked bars give.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    /** Pointer angle in radians, screen coordinates (y down). */
    public float mAngle;
    /** Set on a press on the ring, and on its release; the activity clears them. */
    public boolean isTouched, isTouched_up;
    /** True from a press on the ring until its release. */
    public boolean mUserIsMovingPointer;

    private SaturationBar mSaturationBar;
    private ValueBar mValueBar;
    private boolean mShowOldCenterColor = true;
    private int mOldColor = Color.RED;
    private final int mPreferredSize, mPointerRadius, mRingThickness;
    private float mRadius;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Wheel size, pointer radius and ring thickness are fixed dp values here, and the attribute
     * set only goes to View, whereas the library's picker reads these sizes from layout
     * attributes.
     */
    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPreferredSize = Math.round(184 * density);
        mPointerRadius = Math.round(12 * density);
        mRingThickness = Math.round(16 * density);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingThickness);
    }

    public void setShowOldCenterColor(boolean show) {
        mShowOldCenterColor = show;
        invalidate();
    }

    public void addSaturationBar(SaturationBar bar) {
        mSaturationBar = bar;
        bar.mPicker = this;
        barChanged();
    }

    public void addValueBar(ValueBar bar) {
        mValueBar = bar;
        bar.mPicker = this;
        barChanged();
    }

    /** Moves the pointer to the colour's hue and the linked bars to its saturation and value. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mAngle = (float) -Math.toRadians(hsv[0]);
        // The library's setColor sets only the new centre colour and leaves the old one alone;
        // this stub also makes the given colour the old centre colour.
        mOldColor = color;
        if (mSaturationBar != null) mSaturationBar.position(Math.round(hsv[1] * mSaturationBar.mBarLength));
        if (mValueBar != null) mValueBar.position(Math.round((1 - hsv[2]) * mValueBar.mBarLength));
        barChanged();
    }

    private float hue() {
        float angle = (float) Math.toDegrees(-mAngle);
        return angle < 0 ? angle + 360 : angle;
    }

    private float saturation() {
        return mSaturationBar == null ? 1 : mSaturationBar.mSaturationPosition * mSaturationBar.mPosToSatFactor;
    }

    /** Repaints the bars for the ring's hue and the centre for the bars' values. */
    void barChanged() {
        float hue = hue(), saturation = saturation();
        if (mSaturationBar != null) {
            mSaturationBar.setColors(Color.WHITE, Color.HSVToColor(new float[]{hue, 1, 1}));
        }
        if (mValueBar != null) {
            mValueBar.setColors(Color.HSVToColor(new float[]{hue, saturation, 1}), Color.BLACK);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize(mPreferredSize, widthMeasureSpec), resolveSize(mPreferredSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRadius = Math.min(w, h) / 2f - mPointerRadius;
        // Clockwise on screen the hue falls, since hue = -angle.
        mRingPaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.MAGENTA, Color.BLUE,
                Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mRadius, mRingPaint);
        float value = mValueBar == null ? 1 : 1 - mValueBar.mPosToSatFactor * mValueBar.mValuePosition;
        float centre = mRadius - mRingThickness - mPointerRadius;
        mPaint.setColor(Color.HSVToColor(new float[]{hue(), saturation(), value}));
        canvas.drawCircle(cx, cy, centre, mPaint);
        if (mShowOldCenterColor) {
            mPaint.setColor(mOldColor);
            canvas.drawArc(new RectF(cx - centre, cy - centre, cx + centre, cy + centre), 90, 180, true, mPaint);
        }
        float px = cx + mRadius * (float) Math.cos(mAngle), py = cy + mRadius * (float) Math.sin(mAngle);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(px, py, mPointerRadius, mPaint);
        mPaint.setColor(Color.HSVToColor(new float[]{hue(), 1, 1}));
        canvas.drawCircle(px, py, mPointerRadius * 0.7f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f, y = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double distance = Math.hypot(x, y);
                // Presses off the ring are refused here. In the library, a press on the centre
                // while the old colour is shown sets the picker back to that old colour, which
                // this stub never does.
                if (Math.abs(distance - mRadius) > mRingThickness / 2f + mPointerRadius) return false;
                isTouched = true;
                mUserIsMovingPointer = true;
                mAngle = (float) Math.atan2(y, x);
                barChanged();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mUserIsMovingPointer) {
                    mAngle = (float) Math.atan2(y, x);
                    barChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUserIsMovingPointer = false;
                isTouched_up = true;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

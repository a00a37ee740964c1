/*
 * Stand-in for part of the HoloColorPicker library's views (outside code): the app uses a changed copy whose
 * members the served release lacks. Written from the activity's calls. This class is the shared bar with a
 * pointer behind SaturationBar and ValueBar.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

abstract class ColorBar extends View {

    /** 1 / bar length in pixels: turns a pointer offset into a fraction of the bar. */
    public float mPosToSatFactor;
    /** True from a press on the bar until its release. */
    public boolean mIsMovingPointer;
    /** Set on release; the activity clears it once it has sent the change. */
    public boolean mIsUpPointer;

    ColorPicker mPicker;
    int mBarLength;
    private final int mThickness, mPointerRadius;
    private int mStartColor = Color.WHITE, mEndColor = Color.BLACK;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sizes are fixed here at 240, 8 and 14 dp times density, and the attribute set only goes to
     * View. The library's bars read length, thickness, pointer radius and orientation from layout
     * attributes, so a vertical bar or a custom size is not honoured.
     */
    ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBarLength = Math.round(240 * density);
        mThickness = Math.round(8 * density);
        mPointerRadius = Math.round(14 * density);
        mPosToSatFactor = 1f / mBarLength;
    }

    /** The pointer offset along the bar, 0..mBarLength, kept in the subclass's own field. */
    abstract int position();

    abstract void position(int position);

    void setColors(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        shade();
        invalidate();
    }

    void moveTo(int position) {
        position(Math.max(0, Math.min(mBarLength, position)));
        invalidate();
        if (mPicker != null) mPicker.barChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mBarLength + 2 * mPointerRadius, widthMeasureSpec),
                resolveSize(2 * mPointerRadius, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int length = Math.max(1, w - 2 * mPointerRadius);
        if (length != mBarLength) {
            // Keeps the pointer at the same fraction of the bar, so the colour it gives stays.
            position(Math.round(position() * (float) length / mBarLength));
            mBarLength = length;
            mPosToSatFactor = 1f / length;
        }
        shade();
    }

    private void shade() {
        mBarPaint.setShader(new LinearGradient(mPointerRadius, 0, mPointerRadius + mBarLength, 0,
                mStartColor, mEndColor, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawRect(mPointerRadius, y - mThickness / 2f, mPointerRadius + mBarLength, y + mThickness / 2f,
                mBarPaint);
        float x = mPointerRadius + position();
        mPointerPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, y, mPointerRadius, mPointerPaint);
        mPointerPaint.setColor(mix(mStartColor, mEndColor, position() * mPosToSatFactor));
        canvas.drawCircle(x, y, mPointerRadius * 0.7f, mPointerPaint);
    }

    private static int mix(int a, int b, float t) {
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // A press anywhere on the view starts a drag, and moveTo clamps the offset. The
            // library's bars start a drag only when the press falls within the bar's length.
            case MotionEvent.ACTION_DOWN:
                mIsMovingPointer = true;
                moveTo(Math.round(event.getX()) - mPointerRadius);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsMovingPointer) moveTo(Math.round(event.getX()) - mPointerRadius);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsMovingPointer = false;
                mIsUpPointer = true;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

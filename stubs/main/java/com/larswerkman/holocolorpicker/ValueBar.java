/*
 * Stand-in for the HoloColorPicker library's ValueBar (outside code), written from the activity's calls:
 * value = 1 - mPosToSatFactor * mValuePosition, full brightness at the left end, black at the right.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ValueBar extends ColorBar {

    /** Pointer offset along the bar; value falls as it grows. */
    public int mValuePosition;

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int position() {
        return mValuePosition;
    }

    @Override
    void position(int position) {
        mValuePosition = position;
    }

    public void setValue(float value) {
        moveTo(Math.round((1 - value) * mBarLength));
    }

    /** Paints the bar from the first colour to the second, for a two-colour preview. */
    public void setColor_dual(int startColor, int endColor) {
        setColors(startColor, endColor);
    }
}

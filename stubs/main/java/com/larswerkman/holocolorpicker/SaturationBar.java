/*
 * Stand-in for the HoloColorPicker library's SaturationBar (outside code), written from the activity's calls:
 * saturation = mSaturationPosition * mPosToSatFactor, white at the left end, the picker's hue at the right.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the library's SaturationBar, this has no setSaturation or setColor, so in code only the
 * picker's setColor moves it.
 */
public class SaturationBar extends ColorBar {

    /** Pointer offset along the bar; saturation grows with it. */
    public int mSaturationPosition;

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSaturationPosition = mBarLength;
    }

    @Override
    int position() {
        return mSaturationPosition;
    }

    @Override
    void position(int position) {
        mSaturationPosition = position;
    }
}

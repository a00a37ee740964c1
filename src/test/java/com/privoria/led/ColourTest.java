/*
 * Checks that the colour the module shows follows the wheel, the value bar and the red, green and
 * blue buttons, and that the on/off toggle blanks it and then brings back the last colour.
 */
package com.privoria.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;

public class ColourTest extends AppTest {

    @Test
    public void dragOnWheelThenValueBarSendsThatColour() {
        connect();
        ColorPicker picker = view(R.id.picker);
        // c serves as both x and y of the centre, and r keeps the touches 12 px inside the edge so
        // they land on the wheel.
        float c = picker.getWidth() / 2f, r = c - 12;
        // Hue falls clockwise: right is 0, top 90, left 180.
        touch(picker, MotionEvent.ACTION_DOWN, c + r, c);
        // Moving through the top to the left ends the drag at hue 180, while saturation 0.5 and
        // value 0.8 stay as they were from STORED.
        touch(picker, MotionEvent.ACTION_MOVE, c, c - r);
        touch(picker, MotionEvent.ACTION_MOVE, c - r, c);
        touch(picker, MotionEvent.ACTION_UP, c - r, c);
        await(() -> near(Color.HSVToColor(new float[]{180, 0.5f, 0.8f}), module.currentColour));

        // Halfway along the value bar sets value 0.5, and hue and saturation stay.
        tapBar(view(R.id.valuebar), 0.5f);
        await(() -> near(Color.HSVToColor(new float[]{180, 0.5f, 0.5f}), module.currentColour));
        Button save = view(R.id.saveBtn);
        // The save button's background follows the colour sent.
        await(() -> background(save) == module.currentColour);
        assertNotEquals(module.currentColour, save.getCurrentTextColor());
    }

    /** Each channel within 1 of the expected: the bars hold whole pixel positions. */
    private static boolean near(int expected, int actual) {
        // Shifts of 0, 8, 16 and 24 cover blue, green, red and alpha.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 1) return false;
        }
        return true;
    }

    @Test
    public void redGreenBlueButtonsSendPureColourAtBarBrightness() {
        connect();
        tapBar(view(R.id.valuebar), 0.5f);
        await(() -> near(Color.HSVToColor(new float[]{210, 0.5f, 0.5f}), module.currentColour));
        view(R.id.redBtn).performClick();
        // Half value gives 0x7F in the chosen channel, and the alpha byte sent is 0.
        assertEquals(0x007F0000, module.currentColour);
        view(R.id.greenBtn).performClick();
        assertEquals(0x00007F00, module.currentColour);
        view(R.id.blueBtn).performClick();
        assertEquals(0x0000007F, module.currentColour);
    }

    @Test
    public void toggleOffSendsBlackAndOnRestoresLastColour() {
        connect();
        View toggle = view(R.id.toggleOnoffBtn);
        toggle.performClick();
        assertEquals(0, module.currentColour);
        assertEquals(View.INVISIBLE, view(R.id.inputLayout).getVisibility());
        toggle.performClick();
        // Toggling on resends the last colour, which is STORED here because nothing else was sent
        // after connect.
        assertEquals(STORED, module.currentColour);
        assertEquals(View.VISIBLE, view(R.id.inputLayout).getVisibility());
    }
}

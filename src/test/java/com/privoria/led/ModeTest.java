/*
 * Drives the spinner's modes. Random mode sends a four-byte mode packet, dual mode sends an
 * eight-byte packet for two channels, and a version 1 module gets a dialog instead of dual mode.
 * Seek bars are moved through their listener and the value bars by touch, and await covers sends
 * that happen on the activity's 10 ms sender.
 */
package com.privoria.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModeTest extends AppTest {

    /**
     * The byte -1, which the module's packets hold for 255.
     */
    private static final byte FULL = (byte) 255;

    /** A drag on a seek bar, as the user moves it to the given progress. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is called around setProgress as a real drag would call it, since the
        // activity may act only when tracking stops.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** Connects and sets the brightness to half in picker mode, which the module receives first. */
    private void connectAtHalfBrightness() {
        connect();
        tapBar(view(R.id.valuebar), 0.5f);
        // Half brightness moves the colour away from STORED, which shows that picker mode has sent
        // it.
        await(() -> module.currentColour != STORED);
    }

    @Test
    public void randomModeSendsPeriodAndBrightnessAgainWhenMoved() {
        connectAtHalfBrightness();
        select(1);
        assertEquals(View.VISIBLE, view(R.id.randomLayout).getVisibility());
        // Mode 0x22, save flag 0, period 20 and brightness 127, which is half of 255 rounded down.
        assertArrayEquals(new byte[]{0x22, 0, 20, 127}, module.mode);
        drag(view(R.id.seekTimer), 30);
        await(() -> module.mode[2] == 30);
        tapBar(view(R.id.valuebar), 0);
        // A tap at the start of the value bar gives full brightness, 255.
        await(() -> module.mode[3] == FULL);
        // The latest toast is still the connect one, so the mode changes raised no message.
        assertEquals(activity.getString(R.string.success_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toggleInRandomModeSendsBlackThenModePacket() {
        connectAtHalfBrightness();
        select(1);
        View toggle = view(R.id.toggleOnoffBtn);
        toggle.performClick();
        assertEquals(0, module.currentColour);
        assertEquals(View.INVISIBLE, view(R.id.randomLayout).getVisibility());
        // Cleared so the next check proves that toggling on resends the mode packet.
        module.mode = new byte[4];
        toggle.performClick();
        assertArrayEquals(new byte[]{0x22, 0, 20, 127}, module.mode);
        assertEquals(View.VISIBLE, view(R.id.randomLayout).getVisibility());
    }

    @Test
    public void dualModeSendsBothChannelsAndPresetsMoveHighlight() {
        connect();
        select(2);
        assertEquals(View.VISIBLE, view(R.id.ch2Layout).getVisibility());
        // Full brightness, channel 1 red, channel 2 green and period 20.
        assertArrayEquals(new byte[]{FULL, FULL, 0, 0, 0, FULL, 0, 20}, module.dual);

        Button red = view(R.id.btn_ch1_red), blue = view(R.id.btn_ch1_blue);
        blue.performClick();
        assertArrayEquals(new byte[]{FULL, 0, 0, FULL, 0, FULL, 0, 20}, module.dual);
        // The chosen preset gets an opaque background in its own colour with 0xFFF0F022 text. The
        // preset it replaces falls back to a 0x30 alpha tint of its colour, with that colour as
        // text.
        assertEquals(0xFF0000FF, background(blue));
        assertEquals(0xFFF0F022, blue.getCurrentTextColor());
        assertEquals(0x30FF0000, background(red));
        assertEquals(0xFFFF0000, red.getCurrentTextColor());

        Button pink = view(R.id.btn_ch2_pink), green = view(R.id.btn_ch2_green);
        pink.performClick();
        assertArrayEquals(new byte[]{FULL, 0, 0, FULL, FULL, 0, FULL, 20}, module.dual);
        assertEquals(0xFFFF00FF, background(pink));
        assertEquals(0x3000FF00, background(green));

        View dualBar = view(R.id.valuebar4);
        // Held down at the middle. The await before ACTION_UP shows the value goes out while the
        // finger is still on the bar, and it scales both the brightness and the ch1 blue byte to
        // 127.
        touch(dualBar, MotionEvent.ACTION_DOWN, 14 + dualBar.getWidth() / 2f - 14, 10);
        await(() -> module.dual[0] == 127 && module.dual[3] == 127);
        touch(dualBar, MotionEvent.ACTION_UP, 14 + dualBar.getWidth() / 2f - 14, 10);
        drag(view(R.id.seekTimer2), 30);
        await(() -> module.dual[7] == 30);

        // The channel 1 preview keeps changing on its own, so a later value differs from this
        // snapshot.
        int preview = activity.SIMULATION_COLOR_ch1;
        await(() -> activity.SIMULATION_COLOR_ch1 != preview);
    }

    @Test
    public void dualModeOnVersionOneShowsVersionDialogAndSendsNoDual() {
        module.version = 1;
        connect();
        select(2);
        assertEquals(activity.getString(R.string.module_msg), shadowOf(dialog()).getMessage().toString());
        assertTrue(dialog().isShowing());
        // Nothing was written to the dual characteristic, which stays all zero.
        assertArrayEquals(new byte[8], module.dual);
    }

    @Test
    public void tapOnDualBarReleasedBeforeTickIsSent() {
        connect();
        select(2);
        tapBar(view(R.id.valuebar4), 0.5f);
        // The release comes before any 10 ms tick, yet the new brightness still reaches the
        // module.
        await(() -> module.dual[0] == 127);
    }

    @Test
    public void versionDialogStaysUntilAnsweredSoItShowsAgain() {
        module.version = 1;
        connect();
        select(2);
        AlertDialog first = dialog();
        // Back does not dismiss the dialog; only a button does.
        first.onBackPressed();
        assertTrue(first.isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        select(0);
        select(2);
        // Selecting dual mode again shows a new dialog.
        assertNotEquals(first, dialog());
        assertTrue(dialog().isShowing());
    }
}

/*
 * Checks the save dialog. Yes writes a mode packet with the save flag, and the module then keeps
 * the current colour for the next connect. No writes nothing, and without a module bound the
 * button does nothing.
 */
package com.privoria.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SaveTest extends AppTest {

    @Test
    public void yesSendsSavePacketAndNextConnectReadsSavedColour() {
        connect();
        view(R.id.redBtn).performClick();
        view(R.id.saveBtn).performClick();
        assertEquals(activity.getString(R.string.save_state_msg), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Save packet: mode 0x11, save flag 0x01 and a third byte of 0x58.
        assertEquals(0x11, module.mode[0]);
        assertEquals(0x01, module.mode[1]);
        assertEquals(0x58, module.mode[2]);
        assertEquals(activity.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());
        int saved = module.currentColour;
        // The module stored the colour it was showing, the red from the button.
        assertEquals(saved, module.storedColour);

        controller.destroy();
        // Reconnecting reads back the saved colour and shows it.
        connect();
        await(() -> background(view(R.id.saveBtn)) == saved);
    }

    @Test
    public void noSendsNothing() {
        connect();
        view(R.id.saveBtn).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(new byte[4], module.mode);
        assertEquals(activity.getString(R.string.success_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutModuleBoundNothingHappens() {
        module.inRange = false;
        open();
        view(R.id.saveBtn).performClick();
        // The scan's progress dialog is still the latest dialog, so no save dialog opened.
        assertTrue(dialog() instanceof ProgressDialog);
    }
}

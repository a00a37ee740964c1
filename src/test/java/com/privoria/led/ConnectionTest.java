/*
 * Covers the connection's life: scanning with a progress dialog, the cases without Bluetooth or
 * with it off, the 2 s scan timeout and its reconnect dialog, failures after a link exists, and
 * what destroying the activity releases.
 */
package com.privoria.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.privoria.led.host.LedModule;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConnectionTest extends AppTest {

    @Test
    public void opensInPortraitAndScansWithProgressDialog() {
        // Out of range, the scan never finds the module, so the progress dialog stays up.
        module.inRange = false;
        open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Layout has run, so the picker has a size.
        assertTrue(view(R.id.picker).getWidth() > 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(activity.getString(R.string.Scanning), shadowOf((AlertDialog) progress).getMessage().toString());
        // The activity has an LE scan running.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withoutAdapterToastsAndFinishes() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();
        assertTrue(activity.isFinishing());
        // Compared with the literal message text.
        assertEquals("블루투스를 지원하지 않는 기기입니다", ShadowToast.getTextOfLatestToast());
        // Destroyed here so that the finishing activity also goes through its teardown.
        controller.destroy();
    }

    @Test
    public void adapterOffAsksToTurnItOn() {
        // With the adapter off, the activity asks for it to be enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void notFoundOffersReconnectAndYesScansAgain() {
        module.inRange = false;
        open();
        // The scan gives up at 2000 ms: there is nothing at 1900 ms, and the not-found toast and
        // reconnect dialog come 100 ms later.
        idle(1900);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(activity.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
        assertEquals(activity.getString(R.string.fail_reconnect), shadowOf(dialog()).getMessage().toString());
        module.inRange = true;
        // Yes starts a fresh scan with its progress dialog, and the module, back in range, is
        // found.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(progressShowing());
        awaitToast(R.string.success_connect);
    }

    @Test
    public void notFoundNoClosesTheApp() {
        module.inRange = false;
        open();
        idle(2000);
        // No gives a closing toast and finishes the activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("앱을 종료합니다", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringScanStopsItAndOffersNoReconnect() {
        module.inRange = false;
        open();
        // Destroying during the scan stops it and takes down the progress dialog, and the 2 s
        // timeout that follows shows no toast and no reconnect dialog.
        controller.destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertFalse(progressShowing());
        idle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void connectShowsStoredColourAndStartsSender() {
        connect();
        assertFalse(progressShowing());
        await(() -> background(view(R.id.saveBtn)) == STORED);
        // The 10 ms sender starts only once the module is connected.
        assertTrue(activity.timer_10ms != null);
        // The picker's wheel and bars give the stored colour back: picker mode sends what they hold.
        select(1);
        select(0);
        await(() -> module.currentColour == STORED && module.mode[0] == 0x11);
    }

    private void assertConnectFails() {
        // Shared end of every failed connect: a failure toast, no progress dialog, a reconnect
        // offer and no sender.
        awaitToast(R.string.fail_connect);
        assertFalse(progressShowing());
        assertEquals(activity.getString(R.string.fail_reconnect), shadowOf(dialog()).getMessage().toString());
        assertNull(activity.timer_10ms);
    }

    @Test
    public void droppedLinkStopsSenderAndOffersOneReconnect() {
        connect();
        // Two disconnects in a row must still lead to a single reconnect dialog.
        module.dropLink();
        module.dropLink();
        assertConnectFails();
        // ProgressDialog extends AlertDialog, so progress dialogs are filtered out of the count.
        long reconnects = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count();
        assertEquals(1, reconnects);
    }

    @Test
    public void missingLedServiceFailsConnect() {
        // Discovery then ends without the LED service, which fails the connect.
        module.hasLedService = false;
        open();
        assertConnectFails();
    }

    @Test
    public void unreadableStoredColourFailsConnect() {
        // The colour characteristic is not readable, so the stored-colour read fails.
        module.colourReadable = false;
        open();
        assertConnectFails();
    }

    @Test
    public void closingUnbindsClosesServiceAndStopsSender() {
        connect();
        controller.destroy();
        // Destroy unbinds the service once, closes the GATT connection, stops the sender and
        // unregisters every receiver.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LedModule.ADDRESS))
                .getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertNull(activity.timer_10ms);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}

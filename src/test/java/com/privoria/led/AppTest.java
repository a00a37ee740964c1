/*
 * Base of the app tests. Before each test it calls Start.host() and builds a fresh LedModule
 * holding STORED, and each test then opens the real activity with open() or connect(). The helpers
 * move the main looper's clock with idle, and await also sleeps in real time so the activity's own
 * sender thread can run. After each test the sender timer is cancelled.
 */
package com.privoria.led;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.privoria.led.host.LedModule;
import com.privoria.led.host.Start;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the real activity with the service binding served and the LED module stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Hue 210, saturation 0.5, value 0.8: bar positions that the picker's arithmetic gives back exactly. */
    static final int STORED = 0xFF6699CC;

    LedModule module;
    ActivityController<ColorpickerActivity> controller;
    ColorpickerActivity activity;

    @Before
    public void host() {
        Start.host();
        module = new LedModule(STORED);
    }

    @After
    public void stopSender() {
        // Cancelled here so the sender does not keep running into the next test.
        if (activity != null && activity.timer_10ms != null) activity.timer_10ms.cancel();
    }

    void open() {
        // setup() takes the activity through create, start, resume and visible, so binding and
        // scanning begin here.
        controller = Robolectric.buildActivity(ColorpickerActivity.class).setup();
        activity = controller.get();
    }

    void connect() {
        open();
        // Returns only once the success toast shows, and fails after 3 s otherwise.
        awaitToast(R.string.success_connect);
    }

    static void idle(long millis) {
        // Runs every task on the main looper that falls due within the next millis of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to 3 s for what the activity's 10 ms sender thread and the main looper bring about. */
    static void await(BooleanSupplier condition) {
        // Up to 300 rounds of 10 ms. The real sleep lets the sender thread run, and idle(10) keeps
        // the looper clock in step. The final assert fails the test when the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void awaitToast(int id) {
        await(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void select(int position) {
        ((Spinner) view(R.id.spinner_mode)).setSelection(position);
        // idle(0) runs the selection callback that the spinner posts to the looper.
        idle(0);
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap on a colour bar at the given fraction of its length (pointers are 14 dp, 1 dp = 1 px here). */
    static void tapBar(View bar, float fraction) {
        // Maps the fraction onto the span between the two pointer margins: on a 228 px bar, 0.5
        // gives 14 + 0.5 × 200 = 114.
        float x = 14 + fraction * (bar.getWidth() - 28);
        touch(bar, MotionEvent.ACTION_DOWN, x, 10);
        touch(bar, MotionEvent.ACTION_UP, x, 10);
    }

    /** The view's plain background colour, 0 while it still has its own drawable (before the first paint). */
    static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    static boolean progressShowing() {
        // True for any progress dialog shown during the test that is still up.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // Clicks the button of the latest alert dialog and then runs what the click posted.
        dialog().getButton(button).performClick();
        idle(0);
    }
}

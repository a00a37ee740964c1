/*
 * The start: runs the real ColorpickerActivity under Robolectric, the app's host here, and does only the host's
 * part: Bluetooth adapter on, the BluetoothLeService binding served, the LED module stand-in in range. It idles
 * until the module is connected, saves a PNG of the screen as target/screen.png and prints what the module holds.
 * Run it with: mvn test -Dtest=Start
 */
package com.privoria.led.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.privoria.led.BluetoothLeService;
import com.privoria.led.ColorpickerActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The host's part: adapter on and the service binding served. Returns the service the app will bind. */
    public static BluetoothLeService host() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return service;
    }

    @Test
    public void run() throws Exception {
        host();
        LedModule module = new LedModule(0xFF6699CC);
        ColorpickerActivity activity = Robolectric.buildActivity(ColorpickerActivity.class).setup().get();
        String connected = activity.getString(com.privoria.led.R.string.success_connect);
        for (int i = 0; i < 50 && !connected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
        System.out.println(module);
    }
}

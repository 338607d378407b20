package com.velratia.earjoy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velratia.earjoy.stub.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.Arrays;

import unnamed.DeviceConnectionManager;
import unnamed.DeviceRepository;

/**
 * The start command (see README), not one of the tests: starts the launcher activity, or the one
 * named by -Dstart.activity, the way the launcher does, with the backend stand-in running; with
 * -Dstart.agree=true it taps Agree in the consent dialog and goes on to the screen that opens; with
 * -Dstart.key=key,presses it presses that earbud key (DeviceRepository.pressKey); then prints the
 * texts on the screen (and in a dialog showing over it) and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        // Every data source gets a 500 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // any clip plays
        Context app = RuntimeEnvironment.getApplication();
        // The host's part: Robolectric's Bluetooth names a device only when told, and the find-earbuds popup shows the name.
        DeviceConnectionManager.Earbuds jl = DeviceConnectionManager.getInstance().getEarbuds();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(jl.bleAddress)).setName(jl.name);
        String key = System.getProperty("start.key", "");
        if (!key.isEmpty()) { // a user who has allowed the microphone
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WAKE_LOCK);
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        // The class comes from the intent's component; for the launch intent that is the launcher
        // activity.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible, as a real launch does.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A real sleep lets other threads, such as backend answers, post their work before the
        // looper runs it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        if (Boolean.getBoolean("start.agree")) {
            // Throws NullPointerException if no dialog with this button was shown.
            ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
            // Robolectric doesn't launch started activities, so the next one is built by hand from
            // its intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
            Thread.sleep(1500);
            // Two virtual seconds for the new screen's delayed steps.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        if (!key.isEmpty()) { // an earbud key pressed, as "key,presses"
            // Example: -Dstart.key=1,2 passes {1, 2}. A part that isn't an integer throws
            // NumberFormatException.
            DeviceRepository.getInstance().pressKey(Arrays.stream(key.split(",")).mapToInt(Integer::parseInt).toArray());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // The backend is stopped before printing, so the output shows only what arrived before
        // this point.
        backend.stop();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // A screen that was never laid out has zero size, and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ must already exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + type.getName() + " -> target/screen.png");
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

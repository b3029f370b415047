package com.zaldefen.ulifeplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;

import org.robolectric.Robolectric;

/**
 * Drives the app as a person would: started from MainActivity, its dialogs found by their tags.
 */
public class TestApp {
    public static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity start() {
        return start(new Intent());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /** The dialog shown under its class's name, or null. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F dialog(ActivityBase activity, Class<F> type) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f != null && f.isAdded() && !f.isRemoving() ? (F) f : null;
    }

    public static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    public static void type(Fragment dialog, int id, String text) {
        ((TextView) dialog.getView().findViewById(id)).setText(text);
        idle();
    }

    public static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}

package com.zaldefen.ulifeplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zaldefen.ulifeplus.activity.MainActivity;
import org.robolectric.shadows.ShadowToast;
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

    /** Runs the main looper, its clock moved on past the dialogs' delayed dismissals. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /** The dialog shown under the tag's class name, or null. */
    public static Fragment dialog(ActivityBase activity, Class<?> tag) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag.getSimpleName());
        return f != null && f.isAdded() && !f.isRemoving() ? f : null;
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

    /** Scans the code as the scanner would hand it back; the uid field afterwards. */
    public static String scan(Fragment step2, String code) {
        Activity activity = step2.getActivity();
        ShadowToast.reset();
        click(step2, R.id.btn_get_qrcode);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        idle();
        return text(step2, R.id.ed_devuid);
    }
}

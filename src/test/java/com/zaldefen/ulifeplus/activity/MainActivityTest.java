/*
 * Checks MainActivity's two buttons under Robolectric: add-device shows SetupStep1Dialog and about
 * shows ConfirmDialog.
 */
package com.zaldefen.ulifeplus.activity;

import static com.zaldefen.ulifeplus.TestApp.dialog;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestApp;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep1Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: `mvn -B clean test -Dtest=MainActivityTest` opens MainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void itsButtonsOpenSetupAndAbout() {
        MainActivity activity = TestApp.start();
        // performClick commits nothing by itself. TestApp.dialog idles the looper before looking
        // the fragment up by its class's simple name.
        activity.findViewById(R.id.btn_add_device).performClick();
        assertNotNull(dialog(activity, SetupStep1Dialog.class));
        // The about button is clicked while step 1 is open; both dialogs are checked by their own
        // tags.
        activity.findViewById(R.id.btn_about).performClick();
        assertNotNull(dialog(activity, ConfirmDialog.class));
    }
}

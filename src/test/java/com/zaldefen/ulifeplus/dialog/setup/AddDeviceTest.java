/*
 * Adds cameras through step 2 of a quick install (page 3) and checks both paths that answer it.
 * One is the HTTP answer of an AccountServer started before each test; the other is AncApi Bind
 * callbacks fed straight into SetupStep2Dialog. Results are read from the latest toast and from
 * row counts in the activity's "devices" table. The server is stopped after each test so the next
 * can start it on the same port.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import static com.zaldefen.ulifeplus.TestApp.click;
import static com.zaldefen.ulifeplus.TestApp.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestApp;
import com.zaldefen.ulifeplus.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private HttpServer mServer;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = AccountServer.start(AccountServer.PORT);
        mActivity = TestApp.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /** Step 2 of a quick install with the uid and name typed. */
    private SetupStep2Dialog<MainActivity> quickInstall(String user, String uid, String name) {
        Bundle args = new Bundle();
        args.putString("extra_user", user);
        args.putInt("extra_page", 3);
        args.putString("extra_uid", uid);
        args.putString("extra_devname", name);
        SetupStep2Dialog<MainActivity> step2 = SetupStep2Dialog.show(mActivity, args);
        TestApp.idle();
        ShadowToast.reset();
        return step2;
    }

    /**
     * Counts rows for the uid across every user, so a duplicate under any user shows up as more
     * than 1.
     */
    private long stored(String uid) {
        return DatabaseUtils.queryNumEntries(mActivity.getDbHelper().getReadableDatabase(), "devices", "uid = ?", new String[]{uid});
    }

    /**
     * Answers come from other threads, so this polls for any toast before comparing its text.
     */
    private void assertToast(int message) throws Exception {
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSharedCameraIsBoundAndStoredOnce() throws Exception {
        String uid = "QCAM0000000000000003";
        Fragment step2 = quickInstall("amy", "", "");
        // Quick install accepts the ",S,0" form and fills the uid field from it.
        TestApp.scan(step2, uid + ",S,0");
        TestApp.type(step2, R.id.ed_devname, "Hall");
        click(step2, R.id.btn_adddevice);
        TestApp.waitFor(() -> dialog(mActivity, SetupStep2Dialog.class) == null);
        assertTrue(mActivity.getDbHelper().hasUid("amy", uid));
        // The row belongs to the step's user "amy", not to the default "local".
        assertFalse(mActivity.getDbHelper().hasUid("local", uid));
        assertEquals("action_devlist_changed", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A second successful Bind for the same uid and user still leaves a single row.
        quickInstall("amy", uid, "Hall").onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(0));
        TestApp.idle();
        assertEquals(1, stored(uid));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        // The server answers this all-zeros uid as not found.
        click(quickInstall("amy", "QCAM0000000000000000", "Hall"), R.id.btn_adddevice);
        assertToast(R.string.um_device_not_found);

        String uid = "QCAM0000000000000008";
        click(quickInstall("amy", uid, "Hall"), R.id.btn_adddevice);
        // Amy's bind must reach the database before Bob tries the same uid.
        TestApp.waitFor(() -> stored(uid) == 1);
        click(quickInstall("bob", uid, "Hall"), R.id.btn_adddevice);
        // The uid is already bound to Amy, so Bob's bind is refused with bind_failed.
        assertToast(R.string.um_device_bind_failed);

        mServer.stop(0);
        // With the server stopped the request fails to connect, which shows msg_error and stores
        // nothing.
        click(quickInstall("amy", "QCAM0000000000000007", "Hall"), R.id.btn_adddevice);
        assertToast(R.string.msg_error);
        assertEquals(0, stored("QCAM0000000000000007"));
    }

    @Test
    public void cloudBindResultsAddOrExplain() throws Exception {
        // Each pair is a Bind result code and the message it must show.
        int[][] results = {{-265, R.string.um_device_not_found}, {-263, R.string.um_device_bind_failed},
                {-261, R.string.um_device_inused}, {-102, R.string.um_connect_timeout}};
        SetupStep2Dialog<MainActivity> step2 = quickInstall("amy", "QCAM0000000000000005", "Yard");
        for (int[] result : results) {
            step2.onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(result[0]));
            assertToast(result[1]);
            // Cleared so the next assertToast waits for a new toast instead of seeing this one.
            ShadowToast.reset();
        }
        // A callback for any api other than Bind shows nothing and stores nothing.
        step2.onAncApiCallback(AncApi.EAncApi.Unknown, new CommonRespParser(0));
        TestApp.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("QCAM0000000000000005"));

        // Result -260 is stored just as 0 is.
        step2.onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(-260));
        TestApp.idle();
        assertEquals(1, stored("QCAM0000000000000005"));
        quickInstall("amy", "QCAM0000000000000006", "Yard").onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(0));
        TestApp.idle();
        assertEquals(1, stored("QCAM0000000000000006"));

        // An empty device name, or an empty user on the next line, shows add_device_null and
        // nothing is stored.
        quickInstall("amy", "QCAM0000000000000004", "").onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(0));
        assertToast(R.string.add_device_null);
        quickInstall("", "QCAM0000000000000004", "Yard").onAncApiCallback(AncApi.EAncApi.Bind, new CommonRespParser(0));
        assertToast(R.string.add_device_null);
        assertEquals(0, stored("QCAM0000000000000004"));
    }
}

/*
 * The application object. It starts the P2P SDK and the account API once per process, and keeps
 * one connected camera per uid for the whole app.
 */
package com.zaldefen.ulifeplus;

import android.app.Application;
import android.goscam.media.ipc.TutkCamera;

import com.tutk.IOTC.IOTCAPIs;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;

import java.util.HashMap;
import java.util.Map;

public class AppLocal extends Application {
    // 设备出厂的默认密码
    private static final String DEFAULT_DEVICE_PASSWORD = "admin";
    /**
     * Guarded by the class lock of getIpCamera.
     */
    private static final Map<String, TutkCamera> sCameras = new HashMap<>();

    /**
     * Set by MainActivity from its launch intent.
     */
    private boolean mFromElife;

    @Override
    public void onCreate() {
        super.onCreate();
        IOTCAPIs.init();
        UlifeplusApi.init(getString(R.string.account_server));
    }

    public boolean isFromElife() {
        return mFromElife;
    }

    public void setFromElife(boolean fromElife) {
        mFromElife = fromElife;
    }

    /**
     * One camera per uid, connected on first use; null when the camera can't be reached.
     */
    public static synchronized TutkCamera getIpCamera(String uid) {
        TutkCamera camera = sCameras.get(uid);
        // connect() runs while the class lock is held, so callers asking for any other uid wait
        // until it returns.
        if (camera == null) {
            camera = new TutkCamera(uid, DEFAULT_DEVICE_PASSWORD);
            // A uid is stored only after connect() succeeds, so a camera that failed is tried
            // again on the next call.
            if (!camera.connect()) {
                return null;
            }
            sCameras.put(uid, camera);
        }
        return camera;
    }
}

/*
 * Connects to one camera by uid through the P2P SDK and passes the camera's control answers on to
 * listeners. connect() takes a session id, connects it to the uid, then opens an AV channel whose
 * index is kept in mAvIndex. Only when all three succeed does it start a daemon thread running
 * run(). Both that thread and setWifiParams send or receive on mAvIndex, so connect() has to
 * succeed before either can work. Listeners sit in a copy-on-write list, so they can be added or
 * removed while the receiver thread walks it.
 */
package android.goscam.media.ipc;

import android.goscam.dbg.dbg;
import android.goscam.media.OnMediaEventCallback;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A camera reached through the P2P SDK. Once connected, its own thread receives the camera's
 * control answers and hands each to the registered callbacks.
 */
public class TutkCamera implements Runnable {
    private static final String ACCOUNT = "admin";
    private static final int CONNECT_TIMEOUT_SEC = 10;
    private static final int RECEIVE_TIMEOUT_MS = 1000;

    private final String mUid;
    private final String mPassword;
    /**
     * A copy-on-write list lets run() iterate over the callbacks while other threads add or remove
     * them, with no lock and no ConcurrentModificationException.
     */
    private final List<OnMediaEventCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Stays -1 until connect() opens a channel. It is volatile because it is written on the
     * caller's thread and read by the receiver thread and by setWifiParams.
     */
    private volatile int mAvIndex = -1;

    public TutkCamera(String uid, String password) {
        mUid = uid;
        mPassword = password;
    }

    /**
     * Opens a session and its AV channel; false when the camera can't be reached.
     */
    public boolean connect() {
        int sid = IOTCAPIs.IOTC_Get_SessionID();
        if (sid < 0 || IOTCAPIs.IOTC_Connect_ByUID2(mUid, mPassword, sid) < 0) {
            dbg.w("connect failed: " + mUid, "sid=" + sid);
            return false;
        }
        // The account name is fixed, and the camera password is reused as the AV password. A
        // negative index means no channel, and then no receiver is started.
        mAvIndex = AVAPIs.avClientStart(sid, ACCOUNT, mPassword, CONNECT_TIMEOUT_SEC, new int[1], 0);
        if (mAvIndex < 0) {
            return false;
        }
        Thread receiver = new Thread(this, "TutkCamera-" + mUid);
        // As a daemon thread, the receiver never keeps the process alive by itself.
        receiver.setDaemon(true);
        receiver.start();
        return true;
    }

    public void addEventCallback(OnMediaEventCallback callback) {
        // A callback that is already in the list is not added again.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeEventCallback(OnMediaEventCallback callback) {
        mCallbacks.remove(callback);
    }

    public void setWifiParams(String ssid, String password) {
        byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password);
        AVAPIs.avSendIOCtrl(mAvIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, req, req.length);
    }

    @Override
    public void run() {
        int[] ioType = new int[1];
        byte[] buf = new byte[1024];
        while (true) {
            // Waits up to RECEIVE_TIMEOUT_MS for one control message. Its type goes into ioType[0]
            // and its bytes into buf, at most 1024 of them.
            int size = AVAPIs.avRecvIOCtrl(mAvIndex, ioType, buf, buf.length, RECEIVE_TIMEOUT_MS);
            // A timeout only means nothing arrived in that second, so the loop keeps waiting.
            if (size == AVAPIs.AV_ER_TIMEOUT) {
                continue;
            }
            if (size < 0) {
                dbg.e("avRecvIOCtrl: " + size, mUid);
                break;
            }
            // Only the Wi-Fi answer is parsed. Every other type reaches the callbacks with a null
            // resp and just its type number.
            AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp = null;
            if (ioType[0] == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP) {
                resp = new AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp(buf);
            }
            for (OnMediaEventCallback callback : mCallbacks) {
                callback.onP2PMediaEvent(mUid, ioType[0], resp);
            }
        }
    }
}

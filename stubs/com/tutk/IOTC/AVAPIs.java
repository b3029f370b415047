/* Stand-in for the TUTK P2P SDK's Java class of this name (the SDK can't be had here): only the members this app calls. */
package com.tutk.IOTC;

import java.util.Map;

import standin.Cameras;

/** The AV layer, run against the stand-in cameras of stubs/standin. */
public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    /** Version 2.1.0.0, packed a byte a part. */
    private static final int AV_VERSION = 0x02010000;

    private static String sLogPath;

    public static int AV_Set_Log_Path(String path, int maxSize) {
        sLogPath = path;
        Cameras.log(sLogPath, "AV log started");
        return 0;
    }

    public static int avInitialize(int maxChannels) {
        Cameras.log(sLogPath, "avInitialize " + maxChannels);
        return maxChannels;
    }

    public static int avGetAVApiVer() {
        return AV_VERSION;
    }

    /** The AV index of a client channel is its session id. */
    public static int avClientStart(int nSID, String account, String password, int timeoutSec, int[] servType, int channel) {
        return Cameras.session(nSID) != null ? nSID : AV_ER_INVALID_SID;
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        Cameras.Camera camera = Cameras.session(avIndex);
        if (camera == null) {
            return AV_ER_INVALID_SID;
        }
        Cameras.log(sLogPath, "ioctrl " + ioType + " to " + camera.uid);
        camera.ioctrl(ioType, data);
        return 0;
    }

    /** Waits up to timeoutMs for the camera's next answer; returns its size. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        Cameras.Camera camera = Cameras.session(avIndex);
        if (camera == null) {
            return AV_ER_INVALID_SID;
        }
        Map.Entry<Integer, byte[]> answer = camera.nextAnswer(timeoutMs);
        if (answer == null) {
            return AV_ER_TIMEOUT;
        }
        ioType[0] = answer.getKey();
        int size = Math.min(maxSize, answer.getValue().length);
        System.arraycopy(answer.getValue(), 0, buf, 0, size);
        return size;
    }
}

/* Stand-in for the P2P SDK's native library (it can't be had here): a Robolectric shadow,
 * registered in robolectric.properties, that runs the IOTCAPIs natives this app calls against
 * the stand-in cameras of Cameras. */
package standin;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_SearchDeviceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = IOTCAPIs.class, isInAndroidSdk = false)
public class ShadowIOTCAPIs {
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_CONNECT_REFUSED = -90;
    /** Version 1.10.2.3, packed a byte a part. */
    private static final int IOTC_VERSION = 0x010A0203;
    private static final int FIRST_PORT = 32100;

    private static volatile boolean sStarted;
    private static String sLogPath;
    private static final AtomicInteger sNextSession = new AtomicInteger();
    private static List<st_SearchDeviceInfo> sFound;

    @Implementation
    protected static int IOTC_Initialize2(int nUDPport) {
        sStarted = true;
        return 0;
    }

    @Implementation
    protected static void IOTC_Set_Log_Path(String path, int maxSize) {
        sLogPath = path;
        Cameras.log(sLogPath, "IOTC log started");
    }

    @Implementation
    protected static void IOTC_Get_Version(int[] iotcVers) {
        iotcVers[0] = IOTC_VERSION;
    }

    /** Takes a snapshot of the cameras on the network; the results report each of them once. */
    @Implementation
    protected static synchronized int IOTC_Search_Device_Start(int timeoutMs, int nHwVersion) {
        if (!sStarted) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        sFound = new ArrayList<>();
        int port = FIRST_PORT;
        for (Cameras.Camera camera : Cameras.list(true)) {
            sFound.add(new st_SearchDeviceInfo(camera.uid.getBytes(StandardCharsets.UTF_8), "127.0.0.1".getBytes(StandardCharsets.UTF_8), port++));
        }
        Cameras.log(sLogPath, "search found " + sFound.size());
        return 0;
    }

    /** The devices not reported yet; once all are, a negative count. */
    @Implementation
    protected static synchronized st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] nArraySize, int nEnableInvalidFilter) {
        if (sFound == null) {
            nArraySize[0] = -1;
            return null;
        }
        st_SearchDeviceInfo[] found = sFound.toArray(new st_SearchDeviceInfo[0]);
        sFound = null;
        nArraySize[0] = found.length;
        return found;
    }

    @Implementation
    protected static int IOTC_Get_SessionID() {
        return sStarted ? sNextSession.getAndIncrement() : IOTC_ER_NOT_INITIALIZED;
    }

    @Implementation
    protected static int IOTC_Connect_ByUID2(String uid, String pwd, int nSID) {
        boolean connected = Cameras.connect(nSID, uid, pwd);
        Cameras.log(sLogPath, "connect " + uid + (connected ? " ok" : " refused"));
        return connected ? nSID : IOTC_ER_CONNECT_REFUSED;
    }
}

/* Stand-in for the cameras (devices) that the P2P SDK reaches: they can't be had here. They are read
 * from stubs/cameras.txt, a line each: uid, password, and wired or wifi. A camera is on the network
 * when it is wired, or on Wi-Fi once it has been given an SSID and password. */
package standin;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Cameras {
    public static final String LIST_FILE = "stubs/cameras.txt";

    private static final Map<String, Camera> sCameras = load();
    private static final Map<Integer, Camera> sSessions = new ConcurrentHashMap<>();

    public static class Camera {
        public final String uid;
        final String password;
        final boolean wired;
        String ssid;
        String wifiPassword;
        private final BlockingQueue<Map.Entry<Integer, byte[]>> mAnswers = new LinkedBlockingQueue<>();

        Camera(String uid, String password, boolean wired) {
            this.uid = uid;
            this.password = password;
            this.wired = wired;
        }

        synchronized boolean isOnNetwork() {
            return wired || ssid != null;
        }

        /** Takes Wi-Fi settings: 0, or 1 when the SSID is empty or the password isn't 8 to 63 bytes, as WPA wants. */
        synchronized int setWifi(String ssid, String password) {
            int size = password.getBytes(StandardCharsets.UTF_8).length;
            if (ssid.isEmpty() || size < 8 || size > 63) {
                return 1;
            }
            this.ssid = ssid;
            this.wifiPassword = password;
            return 0;
        }

        /** Handles a control request; a set-wifi request is answered with its result. */
        public void ioctrl(int type, byte[] data) {
            if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ) {
                int ssidSize = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.SSID_SIZE;
                int result = setWifi(text(data, 0, ssidSize), text(data, ssidSize, data.length - ssidSize));
                mAnswers.add(new AbstractMap.SimpleEntry<>(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, new byte[]{(byte) result, 0, 0, 0}));
            }
        }

        /** The next answer: its type and payload. */
        public Map.Entry<Integer, byte[]> nextAnswer(int timeoutMs) {
            try {
                return mAnswers.poll(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    private static String text(byte[] data, int offset, int size) {
        int end = offset;
        while (end < offset + size && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static Map<String, Camera> load() {
        Map<String, Camera> cameras = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(LIST_FILE))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 3 && !f[0].startsWith("#")) {
                    cameras.put(f[0], new Camera(f[0], f[1], "wired".equals(f[2])));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return cameras;
    }

    public static Camera get(String uid) {
        return sCameras.get(uid);
    }

    /** The cameras that are on the network now, or those on Wi-Fi that have no settings yet. */
    static List<Camera> list(boolean onNetwork) {
        List<Camera> cameras = new ArrayList<>();
        for (Camera camera : sCameras.values()) {
            if (camera.isOnNetwork() == onNetwork) {
                cameras.add(camera);
            }
        }
        return cameras;
    }

    /** Opens a session to a camera on the network, given its password. */
    static boolean connect(int sid, String uid, String password) {
        Camera camera = sCameras.get(uid);
        if (camera == null || !camera.isOnNetwork() || !camera.password.equals(password)) {
            return false;
        }
        sSessions.put(sid, camera);
        return true;
    }

    public static Camera session(int sid) {
        return sSessions.get(sid);
    }

    /** Appends a line to a log file; nothing while no path is set. */
    public static void log(String path, String line) {
        if (path == null) {
            return;
        }
        try (Writer out = new FileWriter(path, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            // a log line that can't be written is dropped
        }
    }
}

/* Stand-in for the TUTK P2P SDK's Java class of this name (the SDK can't be had here): only the members this app calls. */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

/** Control message types and their payloads. */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 834;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 835;

    public static class SMsgAVIoctrlBaseResp {
    }

    /** Payload: the SSID in 32 bytes, then the password in 64, each cut to its size or NUL-padded. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static final int SSID_SIZE = 32;
        public static final int PASSWORD_SIZE = 64;

        public static byte[] parseContent(String ssid, String password) {
            byte[] data = new byte[SSID_SIZE + PASSWORD_SIZE];
            byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
            byte[] p = password.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(s, 0, data, 0, Math.min(s.length, SSID_SIZE));
            System.arraycopy(p, 0, data, SSID_SIZE, Math.min(p.length, PASSWORD_SIZE));
            return data;
        }
    }

    /** Payload: the result in its first byte, 0 for success. */
    public static class SMsgAVIoctrlSetWifiResp extends SMsgAVIoctrlBaseResp {
        public final int result;

        public SMsgAVIoctrlSetWifiResp(byte[] data) {
            result = data[0];
        }
    }
}

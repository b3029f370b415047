/* Stand-in for the TUTK P2P SDK's Java class of this name (the SDK can't be had here): only the members this app calls. */
package com.tutk.IOTC;

/** One device found by a LAN search. */
public class st_SearchDeviceInfo {
    public byte[] UID;
    public byte[] IP;
    public int port;

    public st_SearchDeviceInfo(byte[] uid, byte[] ip, int port) {
        this.UID = uid;
        this.IP = ip;
        this.port = port;
    }
}

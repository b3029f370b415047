package android.goscam.qrcode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A camera's QR code text: either the bare 20-character device id, or "ID,KIND,CAPABILITY" where
 * KIND holds the letters F (factory code), S (sharing code) and E (Elife code), and CAPABILITY is
 * a decimal number of CAP_ flags, with the smart Wi-Fi module in the bits above the eighth.
 */
public class QRCodec {
    public static final int CAP_ETHERNET = 1;
    public static final int CAP_SMART_WIFI = 2;
    public static final int CAP_SCAN_QR_WIFI = 4;

    private static final Pattern FORMAT = Pattern.compile("([A-Za-z0-9]{20})(?:,([FSE]*),(\\d+))?");

    public final String szDevID;
    public int capability;
    private final String mKind;

    private QRCodec(String devId, String kind, int capability) {
        this.szDevID = devId;
        this.mKind = kind;
        this.capability = capability;
    }

    /**
     * The code read from text, or null when the text is of neither form.
     */
    public static QRCodec newRecognizedQRC(String text) {
        Matcher m = FORMAT.matcher(text);
        if (!m.matches()) {
            return null;
        }
        if (m.group(2) == null) {
            return new QRCodec(text, "", 0);
        }
        try {
            return new QRCodec(m.group(1), m.group(2), Integer.parseInt(m.group(3)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean hasEthernetSlot() {
        return (capability & CAP_ETHERNET) != 0;
    }

    public boolean hasSmartWifi() {
        return (capability & CAP_SMART_WIFI) != 0;
    }

    public boolean hasScanQrConWifi() {
        return (capability & CAP_SCAN_QR_WIFI) != 0;
    }

    public int getSmartWifiModule() {
        return capability >> 8;
    }

    public boolean isFactoryProduction() {
        return mKind.indexOf('F') >= 0;
    }

    public boolean isIPCSharing() {
        return mKind.indexOf('S') >= 0;
    }

    public boolean isElife() {
        return mKind.indexOf('E') >= 0;
    }

    public void rawIDToWiFiConfig() {
        capability |= CAP_SMART_WIFI;
    }

    public void rawIDToLanConfig() {
        capability |= CAP_ETHERNET;
    }

    public void rawIDToQRConfig() {
        capability |= CAP_SCAN_QR_WIFI;
    }
}

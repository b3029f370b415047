/* Stand-in for the maker's cloud API (it can't be had here): only the members this app calls.
 * It keeps the callbacks registered for its results. */
package android.goscam.anc;

import android.goscam.anc.json.CommonRespParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AncApi {
    public enum EAncApi {
        Unknown(0), Bind(1);

        public final int CODE;

        EAncApi(int code) {
            CODE = code;
        }
    }

    public interface IAncApiCallback {
        void onAncApiCallback(EAncApi eAncApi, CommonRespParser commonRespParser);
    }

    private static final List<IAncApiCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addCallback(IAncApiCallback callback) {
        sCallbacks.add(callback);
    }

    public static void removeCallback(IAncApiCallback callback) {
        sCallbacks.remove(callback);
    }
}

/*
 * Sends account-server requests as HTTP GETs and hands the parsed answers back on the main thread.
 * init builds the single instance that getInstance returns, which is null until init has run; each
 * later init replaces it. addDev encodes its query, fetches it on a new thread through get, parses
 * the body as JSON into a BindDevResp, then posts the outcome through the main-looper handler. The
 * callback gets onSuccess with the answer, or onFailed with the text of an IOException or
 * JSONException.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The account server's API: each request runs on a background thread and answers on the main
 * thread.
 */
public class UlifeplusApi {
    /**
     * Applies to both connecting and reading: 10 × 1000 = 10000 ms each.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static UlifeplusApi sInstance;

    private final String mServer;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UlifeplusApi(String server) {
        mServer = server;
    }

    /**
     * Sets the server's address, from the app's settings, at start.
     */
    public static synchronized void init(String server) {
        sInstance = new UlifeplusApi(server);
    }

    public static synchronized UlifeplusApi getInstance() {
        return sInstance;
    }

    /**
     * Binds a device to the account: onSuccess gets a BindDevResp, onFailed the reason when the
     * server can't be reached.
     */
    public void addDev(final String devId, final boolean shared, final String devName, final RequestCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of these ends up set: resp when the request and the parse both
                // succeed, failure when either throws.
                BindDevResp resp = null;
                String failure = null;
                try {
                    // Each text value is URL-encoded as UTF-8, so a name "Hall 1" is sent as
                    // "Hall+1"; shared is appended as true or false.
                    resp = new BindDevResp(new JSONObject(get("addDev?devId=" + URLEncoder.encode(devId, "UTF-8")
                            + "&devName=" + URLEncoder.encode(devName, "UTF-8") + "&shared=" + shared)));
                } catch (IOException | JSONException e) {
                    failure = e.toString();
                }
                // Copied into finals so the posted runnable can read them.
                final BindDevResp answer = resp;
                final String reason = failure;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer means one of the caught exceptions happened, so reason
                        // holds its text.
                        if (answer != null) {
                            callBack.onSuccess(answer);
                        } else {
                            callBack.onFailed(reason);
                        }
                    }
                });
            }
        }).start();
    }

    private String get(String path) throws IOException {
        // The path is appended directly to the server string, so that string must already end
        // where the path begins.
        HttpURLConnection conn = (HttpURLConnection) new URL(mServer + path).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. getInputStream throws IOException on HTTP error statuses, which reaches
        // addDev's catch.
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } finally {
            // In finally, so the connection is released on failure as well as success.
            conn.disconnect();
        }
    }
}

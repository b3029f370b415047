package com.zaldefen.ulifeplus.dialog.setup;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_SearchDeviceInfo;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

import java.nio.charset.StandardCharsets;

import standin.SmartConfigSender;

/**
 * Step 4 for a camera with smart config, and for LAN install (page 2, where the camera is wired
 * and nothing is sent): sends the Wi-Fi settings, then looks for the camera's uid on the LAN and
 * adds the camera once it is found.
 */
public class SetupStep4SmartCfgDialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener, Runnable {
    private static final int SEARCH_TIMEOUT_MS = 60 * 1000;
    private static final int POLL_INTERVAL_MS = 1000;

    private TextView mTxtState;
    private View mBtnRetry;

    public static <T extends ActivityBase> SetupStep4SmartCfgDialog<T> show(T activity, Bundle args) {
        SetupStep4SmartCfgDialog<T> d = new SetupStep4SmartCfgDialog<>();
        d.setArguments(args);
        d.show(activity.getSupportFragmentManager(), SetupStep4SmartCfgDialog.class.getSimpleName());
        return d;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxtState = (TextView) view.findViewById(R.id.txt_smartcfg_state);
        mBtnRetry = view.findViewById(R.id.btn_retry);
        mBtnRetry.setOnClickListener(this);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startConfig();
    }

    private void startConfig() {
        mTxtState.setText(R.string.smartcfg_searching);
        mBtnRetry.setVisibility(View.GONE);
        if (mPage != 2) {
            SmartConfigSender.send(mSSID, mPassword, mSmartCfgModule);
        }
        new Thread(this).start();
    }

    /**
     * Searches the LAN off the main thread, then adds the camera or shows the failure.
     */
    @Override
    public void run() {
        final boolean found = searchLan();
        send(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (found) {
                    addCameraImpl();
                } else {
                    mTxtState.setText(R.string.smartcfg_not_found);
                    mBtnRetry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean searchLan() {
        int[] count = new int[1];
        IOTCAPIs.IOTC_Search_Device_Start(SEARCH_TIMEOUT_MS, 0);
        // Polled once a second until the camera shows up or the search reports a negative count.
        while (true) {
            st_SearchDeviceInfo[] devices = IOTCAPIs.IOTC_Search_Device_Result(count, 0);
            if (count[0] < 0) {
                return false;
            }
            for (int i = 0; i < count[0]; i++) {
                if (mP2PUid.equals(new String(devices[i].UID, StandardCharsets.UTF_8).trim())) {
                    IOTCAPIs.IOTC_Search_Device_Stop();
                    return true;
                }
            }
            SystemClock.sleep(POLL_INTERVAL_MS);
        }
    }

    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        if (v.getId() == R.id.btn_retry) {
            startConfig();
        } else {
            showPreviousStep();
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup04_smartcfg;
    }
}

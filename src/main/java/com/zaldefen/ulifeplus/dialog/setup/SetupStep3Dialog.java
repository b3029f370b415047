/*
 * Collects the Wi-Fi name and password, then either moves the device-adding flow on to the next
 * step or sends the credentials straight to a camera over P2P. The SSID field cannot be edited, so
 * its value comes from the phone's current connection, read in onResume; the pick-Wi-Fi button
 * opens the system settings, and coming back refreshes the name. A single text watcher checks both
 * fields together and enables Next. When mForSetupWifiPurpose is set, Next sends the values to the
 * camera and onP2PMediaEvent handles the answer. Otherwise Next opens the QR-code step or the
 * smart-config step. On startup, run() checks location permission and GPS.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.goscam.dbg.dbg;
import android.goscam.media.OnMediaEventCallback;
import android.goscam.media.ipc.TutkCamera;
import android.goscam.utils.WifiAdmin;
import android.goscam.utils.WifiUtils;
import android.goscam.view.CoverView;
import android.goscam.view.ViewsUtils;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.utils.PermissionUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public class SetupStep3Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener, TextWatcher, OnMediaEventCallback, Runnable
{
    public static final int ADD_TYPE_HISILICON = 0;
    public static final int ADD_TYPE_AMBARELLA = 1;
    protected int mAddType = ADD_TYPE_HISILICON;

    protected TextView mTxtTitle;

    protected ImageView mImgGuide;
    protected ImageButton mBtnPickWifi;
    protected EditText mEtSSID;
    protected EditText mEtPassword;
    protected CoverView mCoverView;

    protected TextView mTxtPasswdLen;
    protected Button mBtnNext;


    protected ImageButton mBtnTogglePassword;
    protected TutkCamera mIpCamera;

    /**
     * Builds the dialog, attaches the given arguments and shows it, using the class's simple name
     * as the fragment tag.
     */
    public static <T extends ActivityBase> SetupStep3Dialog<T> show(T activity, Bundle args)
    {
        SetupStep3Dialog<T> d = new SetupStep3Dialog<>();
        d.setArguments(args);
        d.show(activity.getSupportFragmentManager(), SetupStep3Dialog.class.getSimpleName());
        return d;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        dbg.e("york, SetupStep3Dialog onViewCreated");

        // Takes the smaller screen side so the guide image is sized for portrait even when the
        // device is in landscape.
        Point screenSize = ViewsUtils.getRealSize(getContext());
        int screenWidth = Math.min(screenSize.x, screenSize.y);      // portrait

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.findViewById(R.id.img_setup02).getLayoutParams();
        // The guide image fills the width minus a 12dip margin on each side. Its height keeps a
        // 600:347 ratio, using integer division. For example, a width of 1056 gives 1056*347/600 =
        // 610.
        params.width = screenWidth - this.getResources().getDimensionPixelSize(R.dimen._12dip) * 2;
        params.height = (params.width * 347) / 600;             // 600x347

        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        mTxtTitle = (TextView) view.findViewById(R.id.txt_device_info);
        mTxtTitle.setText(getString(R.string.setup02_title));

        mImgGuide = (ImageView) view.findViewById(R.id.img_setup02);
        mBtnPickWifi = (ImageButton) view.findViewById(R.id.btn_pickwifi);
        mEtSSID = (EditText) view.findViewById(R.id.ed_ssid);
        mEtPassword = (EditText) view.findViewById(R.id.ed_password);
        mCoverView = (CoverView) view.findViewById(R.id.coverview);
        // The SSID can only be changed by joining another network, through the pick-Wi-Fi button.
        mEtSSID.setEnabled(false);

        mTxtPasswdLen = (TextView) view.findViewById(R.id.txt_password_length);
        mTxtPasswdLen.setText("0");
        mTxtPasswdLen.setTextColor(Color.GRAY);
        mBtnTogglePassword = (ImageButton) view.findViewById(R.id.btn_toggle_password);

        // Both fields share this watcher, so afterTextChanged re-checks both values whenever
        // either one changes.
        mEtSSID.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
        mBtnTogglePassword.setOnClickListener(this);
        view.findViewById(R.id.btn_pickwifi).setOnClickListener(this);

        mBtnNext = (Button) view.findViewById(R.id.btn_next_step);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Restores the values held in the base-class fields. onResume runs later and replaces the
        // SSID with the current connection.
        mEtSSID.setText(mSSID);
        mEtPassword.setText(mPassword);

        // Posting defers run() until after the current message, so the permission and GPS check
        // happens once the dialog is set up.
        getHandler().post(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        WifiAdmin wAdmin = new WifiAdmin(getContext());
        // Reads the SSID of the connected network without its surrounding quotes. It falls back to
        // null when there is no Wi-Fi info.
        String ssid = wAdmin.getWifiInfo() != null ? WifiUtils.removeDoubleQuotes(wAdmin.getWifiInfo().getSSID()) : null;

        mEtSSID.setText(ssid);


        // The camera is looked up by its P2P UID. If it is not found, mIpCamera stays null, and
        // Next then shows a device-offline toast instead of sending.
        if (mForSetupWifiPurpose)
        {
            mIpCamera = AppLocal.getIpCamera(mP2PUid);
            if (mIpCamera != null)
                mIpCamera.addEventCallback(this);
        }

        if (mForSetupWifiPurpose)
        {
            // In Wi-Fi-change mode the guide image is hidden. The SSID field and the pick button
            // lose their below-image rule and are centred vertically instead.
            mImgGuide.setVisibility(View.GONE);
            mTxtTitle.setText(getString(R.string.device_wifi_set));

            RelativeLayout.LayoutParams ssidParams = (RelativeLayout.LayoutParams) mEtSSID.getLayoutParams();
            ViewsUtils.removeRule(ssidParams, RelativeLayout.BELOW);
            ssidParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mEtSSID.setLayoutParams(ssidParams);

            RelativeLayout.LayoutParams btn = (RelativeLayout.LayoutParams) mBtnPickWifi.getLayoutParams();
            ViewsUtils.removeRule(btn, RelativeLayout.BELOW);
            btn.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mBtnPickWifi.setLayoutParams(btn);

        }
    }


    @Override
    public void afterTextChanged(Editable s)
    {
        String pwd = mEtPassword.getText().toString();
        String ssid = mEtSSID.getText().toString();

        int len = pwd.length();
        mTxtPasswdLen.setText(String.valueOf(len));
        // A password longer than 63 characters is cut to 63. Calling setText re-enters this method
        // with a length of 63, so the counter stays red. For example, pasting 70 characters shows
        // a toast and leaves 63.
        if (len > 63)
        {
            mTxtPasswdLen.setTextColor(Color.RED);
            toast(R.string.wifi_password_too_long);
            mEtPassword.setText(pwd.substring(0, 63));
            // Puts the cursor at the end of the shortened password.
            mEtPassword.setSelection(mEtPassword.getText().length());
        }
        else if (len == 63)
        {
            mTxtPasswdLen.setText(String.valueOf(63));
            mTxtPasswdLen.setTextColor(Color.RED);
        }
        else
        {
            mTxtPasswdLen.setText(String.valueOf(len));
            mTxtPasswdLen.setTextColor(Color.GRAY);
        }


        // Next is enabled only when an SSID is present and the password has at least 8 characters.
        // A 7-character password keeps it disabled.
        if (!TextUtils.isEmpty(ssid) && (len >= 8))
            mBtnNext.setEnabled(true);
        else
            mBtnNext.setEnabled(false);
    }

    @Override
    @LayoutRes
    protected int getLayoutResource()
    {
        return R.layout.dialog_setup03;
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Copies the current field values into the base-class fields before the base class handles
        // the saved state.
        mSSID = mEtSSID.getText().toString();
        mPassword = mEtPassword.getText().toString();
        super.onSaveInstanceState(outState);
    }

    /**
     * Tracks whether the password is shown in plain text. onClick flips it.
     */
    private boolean mPasswordVisible = false;

    @Override
    public void onClick(View v)
    {
        // Clicks are ignored while the dialog is finishing.
        if (isFinishing())
            return;

        getBaseActivity().hideSoftInput();
        // Every branch uses the latest field values and the arguments rebuilt from them, including
        // going back to step 2.
        mSSID = mEtSSID.getText().toString();
        mPassword = mEtPassword.getText().toString();
        Bundle args = getArgsAndUpdateWifiInfo(mSSID, mPassword);

        switch (v.getId())
        {
            case R.id.btn_backspace:
                // In Wi-Fi-change mode there is no earlier step to go back to, so the dialog only
                // closes.
                if (!mForSetupWifiPurpose)
                    SetupStep2Dialog.show(getBaseActivity(), args);
                dismissDelayed();
                break;

            case R.id.btn_next_step:
                if (mForSetupWifiPurpose)
                {
                    if (mIpCamera == null)
                    {
                        toast(getString(R.string.device_offline));
                        return;
                    }
                    // The cover stays until the set-wifi response hides it.
                    mCoverView.showLoading();
                    mIpCamera.setWifiParams(mSSID, mPassword);
                }
                else
                {
                    // Devices without smart config go to the QR-code step. All others go to the
                    // smart-config step.
                    if (!mHasSmartConfig)
                    {
                        SetupStep4ScanQRCodeDialog.show(getBaseActivity(), args);
                        dismissDelayed();
                        return;
                    }
                    SetupStep4SmartCfgDialog.show(getBaseActivity(), args);
                    dismissDelayed();
                }
                break;

            case R.id.btn_pickwifi:
                // The extras ask the system Wi-Fi screen to show its button bar. When the user
                // returns, onResume refreshes the SSID.
                Intent iWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                iWifi.putExtra("extra_prefs_show_button_bar", true);
                iWifi.putExtra("wifi_enable_next_on_connect", true);
                startActivity(iWifi);
                break;

            case R.id.btn_toggle_password:
                mPasswordVisible = !mPasswordVisible;
                mBtnTogglePassword.setBackgroundResource(mPasswordVisible ? R.drawable.slt_password_visible : R.drawable.slt_password_invisible);
                if (mPasswordVisible)
                {
                    // Changing the input type switches between masked and plain text. Setting the
                    // selection afterwards keeps the cursor at the end of the password.
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mBtnTogglePassword.setBackgroundResource(R.drawable.slt_password_visible);
                }
                else
                {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnTogglePassword.setBackgroundResource(R.drawable.slt_password_invisible);
                }
                mEtPassword.setSelection(mEtPassword.getText().length());
                break;
        }
    }

    @Override
    public void onP2PMediaEvent(String uid, int MsgType, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... objects)
    {
        // Only set-Wi-Fi responses are handled here. All other message types are ignored.
        if (MsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP)
        {
            // The answer is always cast to the set-wifi response type.
            final AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp wifiResp = (AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp) resp;
            // The UI work is passed to send(...) and not run directly inside this callback.
            send(new Runnable()
            {
                @Override
                public void run()
                {
                    mCoverView.hide();
                    // A result of 0 counts as success: it reports RESULT_OK and closes the dialog.
                    // Any other value leaves the dialog open with the entered values, so the user
                    // can try again.
                    if (wifiResp.result == 0)
                    {
                        toast(getString(R.string.set_success));
                        send(Activity.RESULT_OK);
                        dismissDelayed();
                    }
                    else
                    {
                        toast(getString(R.string.set_fail));
                    }
                }
            });
        }
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops later text changes and camera answers from reaching the dialog after the view is gone.
        mEtSSID.removeTextChangedListener(this);
        mEtPassword.removeTextChangedListener(this);
        // mIpCamera is non-null only if onResume found the camera.
        if (mIpCamera != null)
            mIpCamera.removeEventCallback(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void onNewAudioFrame(String uid, AVFrame frame)
    {
    }

    @Override
    public void onNewVideoFrame(String uid, AVFrame frame)
    {
    }


    @Override
    public void run()
    {
        // The check runs only when SDK_INT is greater than O. Android 8.0 itself is excluded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
        {
            //动态权限申请
            PermissionUtil.verifyLocationPermissions(getActivity());

            LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // If the GPS provider is off, a dialog that cannot be cancelled is shown.
            if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Notice");
                alertDialog.setMessage(R.string.location_permission_tip);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Confirming the notice sends the user back to step 2 with no arguments
                        // and closes this dialog.
                        SetupStep2Dialog.show(getBaseActivity(), null);
                        dismissDelayed();
                    }
                });
                alertDialog.show();
            }
        }
    }
}

package com.zaldefen.ulifeplus.dialog.setup;

import android.app.Activity;
import android.content.Intent;
import android.goscam.anc.AncApi;
import android.goscam.anc.json.CommonRespParser;
import android.goscam.dbg.dbg;
import android.goscam.qrcode.QRCodec;
import android.goscam.utils.StringUtils;
import android.goscam.view.NonSpecCharEditText;
import android.goscam.view.ViewsUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.CaptureActivity;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.ulifeplusmanage.UlifeplusApi;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.RequestCallBack;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.response.BindDevResp;

/**
 * Second setup step: takes a device uid (typed or scanned) and a name, checks a scanned code
 * against the install mode from step 1, then goes to the matching next step or adds the device.
 */
public class SetupStep2Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener, ActivityBase.OnActivityResultListener, TextWatcher, AncApi.IAncApiCallback {
    private static final int REQ_SCAN_QR_CODE = 1;

    private TextView mTvTip;
    private NonSpecCharEditText mEdQrCode;  //uid
    private NonSpecCharEditText mEdDevName; //设备名字
    private Button mBtnAddDev;

    private QRCodec mQrCodec;
    private String mDevid;
    private int mAbility = 0;


    /**
     * A null bundle becomes an empty one, and a missing "extra_page" defaults to 1, normal
     * install.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ActivityBase> SetupStep2Dialog<T> show(T activity, Bundle args) {

        if (args == null) {
            args = new Bundle();
        }

        if (!args.containsKey("extra_page")) {
            args.putInt("extra_page", 1);
        }

        SetupStep2Dialog dialog = new SetupStep2Dialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), SetupStep2Dialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.txt_device_info)).setText(getString(R.string.add_device));

        Point point = ViewsUtils.getRealSize(getContext());
        int minWH = Math.min(point.x, point.y);
        View iv = view.findViewById(R.id.img_setup04);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Width is two thirds of the shorter screen side and height keeps a 600:347 ratio. For
        // example, 1080 gives 720 x 416 (720 * 347 / 600 = 416.4, truncated).
        lp.width = minWH * 2 / 3;
        lp.height = lp.width * 347 / 600;

        mEdQrCode = (NonSpecCharEditText) view.findViewById(R.id.ed_devuid);
        mEdDevName = (NonSpecCharEditText) view.findViewById(R.id.ed_devname);
        // Both fields drive updateBtnState, so the add button tracks their content.
        mEdQrCode.addTextChangedListener(this);
        mEdDevName.addTextChangedListener(this);

        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        view.findViewById(R.id.btn_get_qrcode).setOnClickListener(this);
        mBtnAddDev = (Button) view.findViewById(R.id.btn_adddevice);
        mBtnAddDev.setOnClickListener(this);
        updateBtnState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeCallback in onDestroy.
        AncApi.addCallback(this);

        // Scan results can arrive through this activity listener as well as through
        // onActivityResult; both lead to recognizeQRCode.
        getBaseActivity().setOnActivityResultListener(this);
        ((TextView) getView().findViewById(R.id.txt_device_info)).setText(getString(getTitleResource()));
        // Restores the values copied out in onSaveInstanceState.
        mEdQrCode.setText(mP2PUid);
        mEdDevName.setText(mDevName);
    }

    @Override
    public void onDestroy() {
        mEdQrCode.removeTextChangedListener(this);
        mEdDevName.removeTextChangedListener(this);
        mQrCodec = null;
        // Detaches from the activity so results no longer reach a destroyed dialog.
        getBaseActivity().setOnActivityResultListener(null);
        super.onDestroy();

        AncApi.removeCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Field text is copied into mP2PUid and mDevName before super; onActivityCreated writes it
        // back.
        mP2PUid = mEdQrCode.getText().toString();
        mDevName = mEdDevName.getText().toString();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        dbg.i("resultCode=" + resultCode, "requestCode=" + requestCode);
        // Only a successful result for REQ_SCAN_QR_CODE is handled. An empty "codedContent" shows
        // the scan error toast.
        if (Activity.RESULT_OK != resultCode || REQ_SCAN_QR_CODE != requestCode) {
            return;
        }

        String qrContents = intent.getStringExtra("codedContent");
        if (TextUtils.isEmpty(qrContents)) {
            toast(R.string.setup_qrcscan_error);
            return;
        }
        Log.d("devlog", "content=" + qrContents);
        if (null == mEdQrCode) {
            return;
        }

        recognizeQRCode(qrContents);
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent intent) {
        dbg.i("resultCode=" + resultCode, "requestCode=" + requestCode);
        // Same checks as onActivityResult, for results delivered through the activity listener.
        if (Activity.RESULT_OK != resultCode || REQ_SCAN_QR_CODE != requestCode) {
            return;
        }

        String qrContents = intent.getStringExtra("codedContent");
        if (TextUtils.isEmpty(qrContents)) {
            toast(R.string.setup_qrcscan_error);
            return;
        }
        if (null == mEdQrCode) {
            return;
        }

        recognizeQRCode(qrContents);
    }

    /**
     * Checks a scanned code against mIntentFromPage. On success it fills the uid field and may
     * switch mPage. Any rejection shows strId and leaves mPage and the uid field unchanged.
     */
    private void recognizeQRCode(String qrtext) {
        dbg.i("qrtext=" + qrtext);
        if (qrtext == null) {
            return;
        }
        int page = this.mIntentFromPage;
        boolean errorQRCode = true;
        int strId = R.string.setup_qrcscan_error;
        this.mQrCodec = QRCodec.newRecognizedQRC(qrtext);
        if (this.mQrCodec != null) {
            // True when the code holds nothing but the device id.
            boolean qrRawID = this.mQrCodec.szDevID.equals(qrtext);

            // mQrCodec and these flags are set before validation, so they keep the scanned values
            // even when the code is rejected.
            this.mHasEthernetSlot = this.mQrCodec.hasEthernetSlot();
            this.mHasSmartConfig = this.mQrCodec.hasSmartWifi();
            this.mSmartCfgModule = this.mQrCodec.getSmartWifiModule();
            errorQRCode = false;
            switch (this.mIntentFromPage) {
                // Normal install: a bare id becomes a Wi-Fi config with smart config forced on. A
                // factory code without smart Wi-Fi moves on as page 4 (Wi-Fi config by QR code).
                // Any other code is rejected.
                case 1:
                    if (qrRawID) {
                        this.mQrCodec.rawIDToWiFiConfig(); //把 QRCodec 字符串 变成 WifiConfig 类
                        this.mHasSmartConfig = true;
                        dbg.i("裸UID直接允许直接安装");
                        break;
                    } else if (this.mQrCodec.isFactoryProduction()) { // 是否为出厂
                        if (!this.mHasSmartConfig) {
                            dbg.i("无线安装, 且不支持Smart, 使用二维码进行WiFi配置");
                            page = 4;
                        }
                        break;
                    }
                    dbg.i("普通安装不能使用非出厂二维码:");
                    errorQRCode = true;

                    break;
                // Quick install accepts only a sharing code.
                case 3:
                    if (qrRawID) {
                        dbg.i("裸UID不直接允许直接安装");
                        errorQRCode = true;
                    } else if (this.mQrCodec.isIPCSharing()) {  // 是否分享
                        break;
                    } else {
                        dbg.i("分享功能必须使用分享的二维码");
                        errorQRCode = true;
                    }
                    break;
                // LAN install: a bare id becomes a LAN config, and a factory code needs an
                // Ethernet slot. Other codes are rejected.
                case 2:
                    if (qrRawID) {
                        this.mQrCodec.rawIDToLanConfig();
                        dbg.i("裸UID直接允许直接安装");
                    } else if (this.mQrCodec.isFactoryProduction()) {
                        if (!this.mHasEthernetSlot) {
                            errorQRCode = true;
                            dbg.i("不支持有线, 且使用有线安装");
                            break;
                        }
                    } else {
                        dbg.i("局域网安装不能使用非出厂二维码:");
                        errorQRCode = true;
                    }
                    break;
                // Page 4 accepts only a factory code; the bare-id branch still ends rejected after
                // conversion.
                case 4:
                    if (qrRawID) {
                        this.mQrCodec.rawIDToQRConfig(); // 用Rawid, 生成推荐的设配置
                        dbg.i("裸UID直接允许直接安装");
                        errorQRCode = true;
                    } else if (this.mQrCodec.isFactoryProduction()) {
                        if (this.mQrCodec.hasScanQrConWifi()) {
                            this.mQrCodec.rawIDToQRConfig(); // 扫描二维码连Wi-Fi
                        }
                    } else {
                        errorQRCode = true;

                        dbg.i("普通安装不能使用非出厂二维码:");
                    }
                    break;
                // Any other page value rejects the code.
                default:
                    errorQRCode = true;
                    break;
            }

            // Runs after the page checks and can only reject. With isFromElife set, only Elife
            // codes pass; otherwise an Elife code is refused with elife_start_error.
            if (this.mAppLocal.isFromElife()) {
                if (!this.mQrCodec.isElife()) {
                    errorQRCode = true;
                    strId = R.string.setup_qrcscan_error;
                    dbg.i("彩易生活跳转, 不支持非彩易二维码");
                }
            } else if (this.mQrCodec.isElife()) {
                errorQRCode = true;

                strId = R.string.elife_start_error;
                dbg.i("公版二维码, 不支持彩易二维码");
            }
            dbg.i(this.mQrCodec, "qrc: smartwifi=" + this.mHasSmartConfig, "eth=" + this.mHasEthernetSlot, "cap=" + this.mQrCodec.capability, "mIntentFromPage=" + this.mIntentFromPage, "mSmartCfgModule=" + this.mSmartCfgModule, "errorQRCode" + errorQRCode);

            // mAbility keeps the capability of the last accepted code and is passed on as
            // "extra_ability".
            if (!errorQRCode) {
                this.mAbility = this.mQrCodec.capability;
            }
        }
        if ((errorQRCode) || (this.mQrCodec == null)) {
            toast(strId);
            return;
        }
        // page equals mIntentFromPage unless normal install switched it to 4.
        this.mPage = page;

        // Setting the text fires afterTextChanged, which enables the add button when a name is
        // also present.
        this.mEdQrCode.setText(this.mQrCodec.szDevID);
    }


    @Override
    public void onClick(View view) {
        getBaseActivity().hideSoftInput();
        // Built from the current field text before branching, so every next step receives what is
        // typed now.
        Bundle args = getArgumentsAndUpdateDevInfo(mEdQrCode.getText().toString(), mEdDevName.getText().toString());
        switch (view.getId()) {
            case R.id.btn_backspace: {
                SetupStep1Dialog.show(getBaseActivity(), mUser);
                dismissDelayed();
                break;
            }

            case R.id.btn_get_qrcode: { //扫描二维码
                if (mEdQrCode != null) {
                    // Clearing the uid disables the add button until a new code is accepted.
                    mEdQrCode.setText(null);
                }

                Intent intent = new Intent(getBaseActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQ_SCAN_QR_CODE);
                break;
            }

            case R.id.btn_adddevice: {     //添加设备
                args.putInt("extra_ability", mAbility);
                // mPage 2 goes to smart config. Page 3 adds directly, or binds first when
                // hasUserManager is set. Page 4 and anything else go to SetupStep3Dialog.
                switch (this.mPage) {
                    case 2:
                        SetupStep4SmartCfgDialog.show(getBaseActivity(), args);
                        dismissDelayed();
                        break;
                    case 3:
                        if (!getResources().getBoolean(R.bool.hasUserManager)) {
                            addCameraImpl();

                        } else {
                            callAncBind();
                        }
                        break;
                    case 4:
                        SetupStep3Dialog.show(getBaseActivity(), args);
                        dismissDelayed();
                        break;
                    default:
                        SetupStep3Dialog.show(getBaseActivity(), args);
                        dismissDelayed();
                }
                break;
            }

            default:
                break;
        }

    }


    private void callAncBind() {
        getBaseActivity().showLoadingAWhile();
        try {
            // Server bind; result codes 13 and 14 both report the device as not found. Exceptions
            // thrown by the call are only logged.
            UlifeplusApi.getInstance().addDev(mP2PUid, false, mDevName, new RequestCallBack() {
                @Override
                public void onSuccess(Object o) {
                    if (null == o) {
                        return;
                    }
                    BindDevResp resp = (BindDevResp) o;
                    if (resp.getResultCode() == 0) {
                        getBaseActivity().stopLoading();
                        addCameraImpl();
                    } else if (resp.getResultCode() == 14 || resp.getResultCode() == 13) {
                        getBaseActivity().showMessage(R.string.um_device_not_found);
                    } else {
                        getBaseActivity().showMessage(R.string.um_device_bind_failed);
                    }
                }

                @Override
                public void onFailed(String s) {
                    getBaseActivity().showMessage(R.string.msg_error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAncApiCallback(AncApi.EAncApi eAncApi, CommonRespParser commonRespParser) {
        // The callback may arrive off the UI thread, so the result is handled through
        // runOnUiThread. A null parser maps to -101, which handleAncBindResult does not match, so
        // nothing is shown.
        final int ancApiCode = (eAncApi == null) ? AncApi.EAncApi.Unknown.CODE : eAncApi.CODE;
        final int ancRetCode = (commonRespParser == null) ? -101 : commonRespParser.getDataType();
        dbg.d(eAncApi, commonRespParser);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAncBindResult(ancApiCode, ancRetCode);
            }
        });
    }

    private void handleAncBindResult(int ancApiCode, int ret) {
        // Only Bind results are handled; all other API results are ignored.
        if (ancApiCode != AncApi.EAncApi.Bind.CODE) {
            return;
        }

        switch (ret) {
            case -265:
                getBaseActivity().showMessage(R.string.um_device_not_found);
                break;
            case -263:
                getBaseActivity().showMessage(R.string.um_device_bind_failed);
                break;
            // 0 and -260 both count as bound and go on to add the device locally.
            case 0:
            case -260:
                getBaseActivity().stopLoading();
                addCameraImpl();
                break;
            case -261:
                getBaseActivity().showMessage(R.string.um_device_inused);
                break;
            case -102:

                getBaseActivity().showMessage(R.string.um_connect_timeout);

                break;
            // No message is shown for this code or for unlisted codes.
            case -104:

                break;
            default:
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup02;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateBtnState();
    }

    private void updateBtnState() {
        // Guards against calls made before the button is looked up in onViewCreated.
        if (mBtnAddDev == null) {
            return;
        }

        String uid = mEdQrCode.getText().toString();
        String name = mEdDevName.getText().toString();
        // Add stays disabled while either the uid or the name is empty.
        if (StringUtils.hasEmptyArgs(uid, name)) {
            mBtnAddDev.setEnabled(false);
        } else {
            mBtnAddDev.setEnabled(true);
        }
    }
}

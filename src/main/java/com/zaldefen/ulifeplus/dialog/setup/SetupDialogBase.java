/*
 * Base for the setup step dialogs. On create it reads the setup state into fields, from the saved
 * state when there is one and otherwise from the arguments. Whenever state is saved or a step
 * hands off, it writes those fields back over a copy of the arguments. Subclasses change one group
 * of fields through a getArgs… helper and pass the Bundle it returns to the next step. The page
 * picks the step title and where Back goes, and addCameraImpl stores the camera for the current
 * user in the local database.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.content.Intent;
import android.goscam.utils.StringUtils;
import android.os.Bundle;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;
import com.zaldefen.ulifeplus.db.DbHelper;

/**
 * The setup steps' shared state. It travels from step to step in one Bundle; "extra_page" fills
 * both mIntentFromPage and mPage.
 */
public abstract class SetupDialogBase<T extends ActivityBase> extends DialogBase<T> {
    protected AppLocal mAppLocal;
    protected String mUser;
    protected int mIntentFromPage;
    protected int mPage;
    protected String mP2PUid;
    protected String mDevName;
    protected String mSSID;
    protected String mPassword;
    protected boolean mForSetupWifiPurpose;
    protected boolean mHasSmartConfig;
    protected boolean mHasEthernetSlot;
    protected int mSmartCfgModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppLocal = (AppLocal) getActivity().getApplication();
        // Saved state comes first, so a recreated dialog resumes with the fields it had last, not
        // the ones it was first shown with.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        mUser = args.getString("extra_user");
        // Only mPage is moved later, by getArgsAndUpdatePage, so in this class mIntentFromPage
        // keeps the page this dialog was entered on.
        mIntentFromPage = mPage = args.getInt("extra_page");
        mP2PUid = args.getString("extra_uid");
        mDevName = args.getString("extra_devname");
        mSSID = args.getString("extra_ssid");
        mPassword = args.getString("extra_password");
        mForSetupWifiPurpose = args.getBoolean("extra_setup_wifi");
        mHasSmartConfig = args.getBoolean("extra_smart_config");
        mHasEthernetSlot = args.getBoolean("extra_ethernet");
        mSmartCfgModule = args.getInt("extra_smart_module");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Because getArgs starts from a copy of the arguments, keys this class never reads are
        // saved too, not just its own fields.
        outState.putAll(getArgs());
    }

    /**
     * The arguments this dialog got, with every field written over them under its key.
     */
    private Bundle getArgs() {
        // Copying leaves this dialog's own arguments untouched, and keeps any keys other steps put
        // there.
        Bundle args = new Bundle(getArguments());
        args.putString("extra_user", mUser);
        args.putInt("extra_page", mPage);
        args.putString("extra_uid", mP2PUid);
        args.putString("extra_devname", mDevName);
        args.putString("extra_ssid", mSSID);
        args.putString("extra_password", mPassword);
        args.putBoolean("extra_setup_wifi", mForSetupWifiPurpose);
        args.putBoolean("extra_smart_config", mHasSmartConfig);
        args.putBoolean("extra_ethernet", mHasEthernetSlot);
        args.putInt("extra_smart_module", mSmartCfgModule);
        return args;
    }

    /**
     * The page is set before getArgs, so the returned Bundle carries it; this dialog's title and
     * Back target follow the new page as well.
     */
    protected Bundle getArgsAndUpdatePage(int page) {
        mPage = page;
        return getArgs();
    }

    protected Bundle getArgumentsAndUpdateDevInfo(String uid, String name) {
        mP2PUid = uid;
        mDevName = name;
        return getArgs();
    }

    protected Bundle getArgsAndUpdateWifiInfo(String ssid, String password) {
        mSSID = ssid;
        mPassword = password;
        return getArgs();
    }

    /**
     * Step 2's title by its page: 2 LAN install, 3 quick install, else normal install.
     */
    protected int getTitleResource() {
        switch (mPage) {
            case 2:
                return R.string.install_lan;
            case 3:
                return R.string.install_quick;
            default:
                return R.string.install_normal;
        }
    }

    /**
     * Back from step 4: to step 2 on page 2 (LAN install), else to step 3.
     */
    protected void showPreviousStep() {
        // The fields as they stand now go to the previous step, so what was typed here is kept
        // when going back.
        Bundle args = getArgs();
        if (mPage == 2) {
            SetupStep2Dialog.show(getBaseActivity(), args);
        } else {
            SetupStep3Dialog.show(getBaseActivity(), args);
        }
        // The other step is shown first, and only then is this one dismissed.
        dismissDelayed();
    }

    protected void addCameraImpl() {
        final DbHelper dbHelper = getBaseActivity().getDbHelper();

        // With user, uid or name empty, this stops with a toast and the dialog stays open.
        if (StringUtils.hasEmptyArgs(mUser, mP2PUid, mDevName)) {
            toast(R.string.add_device_null);
            return;
        }

        //先判断该设备是不是已经存在于指定用户的数据库中
        boolean hasUid = dbHelper.hasUid(mUser, mP2PUid);
        // A uid the user already has is not added twice; the device list is still told to refresh,
        // and the dialog closes.
        if (hasUid) {
            getContext().sendBroadcast(new Intent("action_devlist_changed"));
            toast(formatString(R.string.add_device_exist, mP2PUid));
            dismiss();
            return;
        }

        dbHelper.addDevice(mUser, mP2PUid, mDevName, null);

        // 添加完毕,刷新列表
        getContext().sendBroadcast(new Intent("action_devlist_changed"));
        toast(formatString(R.string.add_device_exist, mP2PUid));
        dismiss();
    }
}

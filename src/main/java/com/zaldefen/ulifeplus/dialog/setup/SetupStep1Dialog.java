package com.zaldefen.ulifeplus.dialog.setup;

import android.goscam.view.ViewsUtils;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

/**
 * First setup step: picks one of three install modes and passes a page number on to
 * SetupStep2Dialog.
 */
public class SetupStep1Dialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener {

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color._d6cecc);
    }

    /**
     * The user travels in the arguments under "extra_user", the same key onSaveInstanceState
     * writes.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ActivityBase> SetupStep1Dialog<T> show(T activity, String user) {
        Bundle args = new Bundle();
        args.putString("extra_user", user);
        SetupStep1Dialog dialog = new SetupStep1Dialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), SetupStep1Dialog.class.getSimpleName());
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean is_zaldefen = getResources().getBoolean(R.bool.is_zaldefen_app);


        // Image height follows the shorter side of the real screen size, so rotation does not
        // change it. Multiplying before dividing keeps integer precision.
        Point point = ViewsUtils.getRealSize(getContext());
        int minWH = Math.min(point.x, point.y);
        ImageView iv = (ImageView) view.findViewById(R.id.img_setup01);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        if (is_zaldefen) {
            // For example, 1080 gives 1080 * 484 / 720 = 726.
            lp.height = minWH * 484 / 720;
            Glide.with(getBaseActivity()).load(R.drawable.install_setup01_zaldefen).into(iv);

        } else {
            // For example, 1080 gives 1080 * 792 / 1187 = 720 (855360 / 1187, truncated).
            lp.height = minWH * 792 / 1187;
            Glide.with(getBaseActivity()).load(R.drawable.install_setup01_idexnext).into(iv);
        }


        view.findViewById(R.id.btn_setup01_install).setOnClickListener(this);
        view.findViewById(R.id.btn_setup01_quickinstall).setOnClickListener(this);
        view.findViewById(R.id.btn_setup01_install_lan).setOnClickListener(this);

        boolean isFromElife = ((AppLocal) getBaseActivity().getApplication()).isFromElife();
        // When isFromElife is set, the quick install entry and its icon are hidden.
        if (isFromElife) {
            view.findViewById(R.id.img_setup01_icon02).setVisibility(View.GONE);
            view.findViewById(R.id.btn_setup01_quickinstall).setVisibility(View.GONE);
        }

        // Builds with is_qilive_app set hide the LAN install entry and its icon.
        if (getResources().getBoolean(R.bool.is_qilive_app)) {
            view.findViewById(R.id.img_setup01_icon03).setVisibility(View.GONE);
            view.findViewById(R.id.btn_setup01_install_lan).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that show() uses for the arguments.
        outState.putString("extra_user", mUser);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Page 1 is normal install, 3 is quick install and 2 is LAN install; SetupStep2Dialog
            // branches on these numbers. The next dialog is shown before this one is dismissed.
            case R.id.btn_setup01_install: { //点击了--添加设备普通安装
                SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(1));
                dismissDelayed();
                break;
            }

            case R.id.btn_setup01_quickinstall: { //点击了--添加设备快速安装
                SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(3));
                dismissDelayed();
                break;
            }

            case R.id.btn_setup01_install_lan: { //点击了--添加设备局域网安装
                SetupStep2Dialog.show(getBaseActivity(), getArgsAndUpdatePage(2));
                dismissDelayed();
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup01;
    }

}

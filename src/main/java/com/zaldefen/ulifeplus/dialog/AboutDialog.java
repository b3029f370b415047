package com.zaldefen.ulifeplus.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.base.DialogBase;

public class AboutDialog<T extends ActivityBase> extends DialogBase<T> implements View.OnClickListener {


    /**
     * Builds the dialog from the given arguments and shows it at once, so the returned instance is
     * already attached to the activity's fragment manager.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ActivityBase> AboutDialog<T> show(T activity, Bundle args) {
        AboutDialog dialog = AboutDialog.newInstance(args);
        dialog.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
        return dialog;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ActivityBase> AboutDialog<T> newInstance(Bundle args) {
        AboutDialog dialog = new AboutDialog();
        dialog.setArguments(args);
        return (AboutDialog<T>) dialog;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        view.findViewById(R.id.tv_qilive_website).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while the dialog is finishing are ignored.
        if (isFinishing()) return;

        switch (view.getId()) {
            case R.id.btn_backspace:
                dismiss();
                break;
            case R.id.tv_qilive_website:
                // Opens the address in the http_qilive_com string resource with a generic VIEW
                // intent, so any app that handles that URI can take it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(getString(R.string.http_qilive_com));
                intent.setData(contentUrl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_about;
    }

}

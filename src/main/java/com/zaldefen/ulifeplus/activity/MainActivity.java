/*
 * The home screen. Add device opens the first setup step for the current user; the other button
 * opens the about dialog.
 */
package com.zaldefen.ulifeplus.activity;

import android.os.Bundle;
import android.view.View;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;
import com.zaldefen.ulifeplus.dialog.AboutDialog;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep1Dialog;

public class MainActivity extends ActivityBase implements View.OnClickListener {
    private String mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The user comes from the launch intent. Without it, the local-user string is used, so the
        // setup steps always get a user.
        mUser = getIntent().getStringExtra("extra_user");
        if (mUser == null) {
            mUser = getString(R.string.local_user);
        }
        ((AppLocal) getApplication()).setFromElife(getIntent().getBooleanExtra("extra_from_elife", false));
        findViewById(R.id.btn_add_device).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_device) {
            SetupStep1Dialog.show(this, mUser);
        } else {
            AboutDialog.show(this, null);
        }
    }
}

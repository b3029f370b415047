/*
 * Base class for full-screen dialog fragments. Each subclass names its layout, and this class
 * inflates it and applies a no-title light theme and an optional status-bar colour. It also ties
 * the dialog to its ActivityBase and supplies one main-thread Handler shared by every dialog, used
 * for delayed dismissal and for posting work to the UI thread. isFinishing() turns true the moment
 * dismissDelayed() runs, so click handlers can ignore taps during the 300 ms before the dialog
 * goes.
 */
package com.zaldefen.ulifeplus.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class DialogBase<T extends ActivityBase> extends DialogFragment {
    private static final long DISMISS_DELAY_MS = 300;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private boolean mDismissing;

    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * The colour of the dialog window's status bar; 0 leaves it as the theme has it.
     */
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, when the dialog's window exists. A value of 0 means the subclass
        // chose no colour.
        if (getStatusBarColor() != 0) {
            getDialog().getWindow().setStatusBarColor(getStatusBarColor());
        }
    }

    public Context getContext() {
        return getActivity();
    }

    @SuppressWarnings("unchecked")
    public T getBaseActivity() {
        // The cast is not checked here, so the wrong activity type fails with ClassCastException
        // wherever the result is used as T.
        return (T) getActivity();
    }

    public boolean isFinishing() {
        return mDismissing || getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Dismisses a moment later, so the next step shows before this one goes.
     */
    public void dismissDelayed() {
        mDismissing = true;
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is no longer attached when the delay ends, dismiss is skipped.
                if (getFragmentManager() != null) {
                    dismiss();
                }
            }
        }, DISMISS_DELAY_MS);
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    public void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public Handler getHandler() {
        return sHandler;
    }

    public void send(Runnable runnable) {
        // Runs the runnable later on the main thread, so work finished on a background thread can
        // touch views.
        sHandler.post(runnable);
    }

    /**
     * Hands the result code to the target fragment that the opener set, if any.
     */
    public void send(int resultCode) {
        Fragment target = getTargetFragment();
        if (target != null) {
            // The intent passed is always null, so the target receives only the request and result
            // codes.
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}

/*
 * Base activity that gives subclasses and their dialogs a timed loading dialog, toasts,
 * soft-keyboard hiding, a lazily created database helper and one forwarded activity-result
 * listener. The loading dialog and its timeout runnable are kept as a pair. Showing loading and
 * stopping it both cancel the pending timeout first, so at most one loading dialog and one timeout
 * exist at a time.
 */
package com.zaldefen.ulifeplus.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.db.DbHelper;

public class ActivityBase extends FragmentActivity {
    private static final long LOADING_TIMEOUT_MS = 15 * 1000;

    public interface OnActivityResultListener {
        void onBaseActivityResult(int requestCode, int resultCode, Intent intent);
    }

    private final Handler mHandler = new Handler();
    /**
     * A single shared runnable, so removeCallbacks can cancel exactly the timeout that
     * showLoadingAWhile posted.
     */
    private final Runnable mStopLoading = new Runnable() {
        @Override
        public void run() {
            stopLoading();
        }
    };
    private ProgressDialog mLoading;
    private DbHelper mDbHelper;
    private OnActivityResultListener mOnActivityResultListener;

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers whichever field in this window has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Shows a loading indicator that hides itself after LOADING_TIMEOUT_MS.
     */
    public void showLoadingAWhile() {
        // Dismisses any loading dialog already showing and cancels its timeout, so a second call
        // restarts the 15-second clock.
        stopLoading();
        mLoading = ProgressDialog.show(this, null, getString(R.string.loading));
        mHandler.postDelayed(mStopLoading, LOADING_TIMEOUT_MS);
    }

    public void stopLoading() {
        mHandler.removeCallbacks(mStopLoading);
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    public void showMessage(int resId) {
        // A message always ends any loading in progress.
        stopLoading();
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public DbHelper getDbHelper() {
        // Created on first use and kept for the life of the activity.
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(this);
        }
        return mDbHelper;
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        // Only one listener is held: a new one replaces the last, and null turns forwarding off.
        mOnActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onBaseActivityResult(requestCode, resultCode, data);
        }
    }
}

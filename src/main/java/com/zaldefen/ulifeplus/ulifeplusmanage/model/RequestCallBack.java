package com.zaldefen.ulifeplus.ulifeplusmanage.model;

/**
 * The answer of an account server request, on the main thread.
 */
public interface RequestCallBack {
    void onSuccess(Object o);

    void onFailed(String s);
}

package com.zaldefen.ulifeplus.ulifeplusmanage.model.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's answer to a bind: {"resultCode": N}, 0 when bound.
 */
public class BindDevResp {
    private final int resultCode;

    public BindDevResp(JSONObject json) throws JSONException {
        resultCode = json.getInt("resultCode");
    }

    public int getResultCode() {
        return resultCode;
    }
}

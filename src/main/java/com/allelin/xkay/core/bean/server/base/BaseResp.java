/*
 * Base of every reply type; subclasses pass it the whole reply and read their own keys from it.
 */
package com.allelin.xkay.core.bean.server.base;

import org.json.JSONObject;

/**
 * A server reply: "success" and, when it failed, the "reason". A reply without "success" failed.
 */
public class BaseResp {

    private final boolean success;
    private final String reason;

    public BaseResp(JSONObject json) {
        success = json.optBoolean("success");
        // reason is empty text, never null, when absent.
        reason = json.optString("reason");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }
}

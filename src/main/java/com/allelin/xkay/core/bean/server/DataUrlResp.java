/*
 * Wraps the updateInfo reply, reading just success and reason; the reason-only constructor makes a
 * failed reply without any network call.
 */
package com.allelin.xkay.core.bean.server;

import com.allelin.xkay.core.bean.server.base.BaseResp;

import org.json.JSONObject;

import java.util.Collections;

public class DataUrlResp extends BaseResp {

    public DataUrlResp(JSONObject json) {
        super(json);
    }

    /**
     * A failed reply that says why.
     */
    public DataUrlResp(String reason) {
        super(new JSONObject(Collections.singletonMap("reason", reason)));
    }
}

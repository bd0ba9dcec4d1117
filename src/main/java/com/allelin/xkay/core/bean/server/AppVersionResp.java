/*
 * Wraps the getAppVersionName reply, from which only success and reason are read.
 */
package com.allelin.xkay.core.bean.server;

import com.allelin.xkay.core.bean.server.base.BaseResp;

import org.json.JSONObject;

public class AppVersionResp extends BaseResp {

    public AppVersionResp(JSONObject json) {
        super(json);
    }
}

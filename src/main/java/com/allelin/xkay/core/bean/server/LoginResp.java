/*
 * Parses the login reply and builds the operator from its "vender" object.
 */
package com.allelin.xkay.core.bean.server;

import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.bean.server.base.BaseResp;

import org.json.JSONObject;

/**
 * The reply to a login: the operator, when the phone and password matched.
 */
public class LoginResp extends BaseResp {

    private Vender vender;

    public LoginResp(JSONObject json) {
        super(json);
        JSONObject vender = json.optJSONObject("vender");
        // vender stays null without that object; inside it, a missing name or phone becomes empty
        // text and missing points become 0.
        if (vender != null) {
            this.vender = new Vender(vender.optString("name"), vender.optString("phone"), vender.optInt("points"));
        }
    }

    public Vender getVender() {
        return vender;
    }
}

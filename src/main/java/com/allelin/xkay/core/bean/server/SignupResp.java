/*
 * Reads points from the top level of the signup reply; it is 0 when absent, including on every
 * network failure.
 */
package com.allelin.xkay.core.bean.server;

import com.allelin.xkay.core.bean.server.base.BaseResp;

import org.json.JSONObject;

/**
 * The reply to a sign-in: the operator's new points total.
 */
public class SignupResp extends BaseResp {

    private final int points;

    public SignupResp(JSONObject json) {
        super(json);
        points = json.optInt("points");
    }

    public int getPoints() {
        return points;
    }
}

/*
 * Maps each server call to a form POST on APP_SERVER_URL plus the call's name, then wraps the
 * parsed JSON in the matching reply type. All calls share post, which turns every failure, from
 * connecting to parsing, into a JSON object holding just a reason, so the reply's success reads
 * false. Calls that take a Vender send its phone to name the operator.
 */
package com.allelin.xkay.core.net;

import com.allelin.xkay.core.bean.Vender;
import com.allelin.xkay.core.bean.server.AppVersionResp;
import com.allelin.xkay.core.bean.server.DataUrlResp;
import com.allelin.xkay.core.bean.server.GetOrderByIdResp;
import com.allelin.xkay.core.bean.server.LoginResp;
import com.allelin.xkay.core.bean.server.SignupResp;
import com.allelin.xkay.core.bean.server.base.BaseResp;
import com.allelin.xkay.utils.Constant;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

/**
 * The server's calls. Each blocks, so it is made on a worker thread, and returns a reply that is
 * never null: a call that fails, the network included, gives a failed reply with its reason.
 */
public class Domain {

    public static LoginResp login(String phone, String password) {
        return new LoginResp(post("login", "phone", phone, "password", password));
    }

    public static GetOrderByIdResp getOrderById(Vender vender, String orderId) {
        // vender must not be null: its phone is read before post's try, so a null operator throws
        // instead of giving a failed reply.
        return new GetOrderByIdResp(post("getOrderById", "phone", vender.getPhone(), "orderId", orderId));
    }

    public static BaseResp changeOrderStatus(Vender vender, String orderId, String statusId) {
        return new BaseResp(post("changeOrderStatus", "phone", vender.getPhone(), "orderId", orderId,
                "statusId", statusId));
    }

    /**
     * pl is the order's pressureLow, ph its pressureHigh, sp its sugarPlasma and se its sugarEmpty.
     */
    public static BaseResp uploadHealthData(String customerPhone, String pgdId, double pl, double ph,
                                            double sp, double se) {
        // Each value is sent as Java prints it, e.g. 120 becomes "120.0" and 5.6 stays "5.6".
        return new BaseResp(post("uploadHealthData", "customerPhone", customerPhone, "pgdId", pgdId,
                "pl", String.valueOf(pl), "ph", String.valueOf(ph), "sp", String.valueOf(sp),
                "se", String.valueOf(se)));
    }

    public static SignupResp signup(Vender vender) {
        return new SignupResp(post("signup", "phone", vender.getPhone()));
    }

    public static DataUrlResp updateInfo(Vender vender, boolean full) {
        return new DataUrlResp(post("updateInfo", "phone", vender.getPhone(), "full", String.valueOf(full)));
    }

    public static AppVersionResp getAppVersionName() {
        // No parameters, so the body is empty, but it is still a POST.
        return new AppVersionResp(post("getAppVersionName"));
    }

    /**
     * Posts the name and value pairs as a form to the path and reads the JSON reply.
     */
    private static JSONObject post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // params alternate name then value; e.g. ("phone", "138", "password", "a b") builds
            // phone=138&password=a+b, since values are URL-encoded and names are not.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(Constant.APP_SERVER_URL + path).openConnection();
            // At most 5 s to connect and 10 s waiting on a read before the call fails.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws and so becomes a failed reply.
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject reply = new JSONObject(in.next());
            in.close();
            return reply;
        } catch (Exception e) {
            // The reason is a fixed prefix followed by the exception's message, whatever the
            // cause, parse errors included.
            return new JSONObject(Collections.singletonMap("reason", "网络连接失败：" + e.getMessage()));
        }
    }
}

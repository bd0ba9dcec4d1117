/*
 * Backend stand-in: a small working replacement of the app's server, which can't be had here.
 * It serves every call of com.allelin.xkay.core.net.Domain on http://localhost:18089/ (the app's
 * Constant.APP_SERVER_URL) from the data file stubs/backend.properties, and keeps the changes that
 * the calls make in memory until it stops. Each call is a form POST to /<call> answered with JSON:
 * "success", "reason" when it failed, and the call's own data. Its answers carry a Date header,
 * which the app reads as the network time.
 *
 * Start it from the project's root: java stubs/BackendStub.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class BackendStub {

    static final int PORT = 18089;
    /** The fields of an order, in the order that the data file lists them. */
    static final String[] ORDER_FIELDS = {"orderNum", "vendeeName", "vendeePhone", "vendeePhone2", "productName",
            "timeStart", "timeEnd", "address", "note", "period", "statusId", "statusDes", "estimate",
            "estimateLevel", "pressureLow", "pressureHigh", "sugarEmpty", "sugarPlasma"};
    static final Map<String, String> STATUS_DES = Map.of("2", "已受理", "3", "作业中",
            "4", "工作完成，等待客户评价", "6", "已完成");

    /** phone -> {password, name, points} */
    static final Map<String, String[]> operators = new HashMap<>();
    /** id -> field -> value */
    static final Map<String, Map<String, String>> orders = new HashMap<>();
    static String version;

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/backend.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        version = data.getProperty("version");
        for (String key : data.stringPropertyNames()) {
            String[] values = data.getProperty(key).split("\\|", -1);
            if (key.startsWith("operator.")) {
                operators.put(key.substring(9), values);
            } else if (key.startsWith("order.")) {
                Map<String, String> order = new LinkedHashMap<>();
                order.put("id", key.substring(6));
                for (int i = 0; i < ORDER_FIELDS.length; i++) {
                    order.put(ORDER_FIELDS[i], values[i]);
                }
                orders.put(key.substring(6), order);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
        System.out.println("Backend stand-in on http://localhost:" + PORT + "/ with " + operators.size()
                + " operators and " + orders.size() + " orders");
    }

    /** Calls are answered one at a time, on the server's one thread. */
    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String reply = answer(exchange.getRequestURI().getPath().substring(1), params);
        byte[] bytes = (reply == null ? "{\"success\":false,\"reason\":\"没有这个接口\"}" : reply)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String call, Map<String, String> params) {
        switch (call) {
            case "login": {
                String[] operator = operators.get(params.get("phone"));
                if (operator == null) {
                    return fail("该手机号没有注册");
                }
                if (!operator[0].equals(params.get("password"))) {
                    return fail("密码错误");
                }
                return ok("\"vender\":" + vender(params.get("phone")));
            }
            case "getAppVersionName":
                return ok("\"versionName\":" + quote(version));
            case "uploadHealthData": {
                Map<String, String> order = orders.get(params.get("pgdId"));
                if (order == null) {
                    return fail("订单不存在");
                }
                order.put("pressureLow", params.get("pl"));
                order.put("pressureHigh", params.get("ph"));
                order.put("sugarPlasma", params.get("sp"));
                order.put("sugarEmpty", params.get("se"));
                return ok(null);
            }
        }
        // The other calls are the operator's own.
        String[] operator = operators.get(params.get("phone"));
        if (operator == null) {
            return fail("服务人员不存在");
        }
        switch (call) {
            case "signup":
                operator[2] = String.valueOf(Integer.parseInt(operator[2]) + 2);
                return ok("\"points\":" + operator[2]);
            case "updateInfo":
                System.out.println("updateInfo " + params);
                return ok(null);
        }
        Map<String, String> order = orders.get(params.get("orderId"));
        if (order == null) {
            return fail("订单不存在");
        }
        switch (call) {
            case "getOrderById":
                return ok("\"order\":" + object(order));
            case "changeOrderStatus": {
                String des = STATUS_DES.get(params.get("statusId"));
                if (des == null) {
                    return fail("未知的订单状态");
                }
                order.put("statusId", params.get("statusId"));
                order.put("statusDes", des);
                return ok(null);
            }
        }
        return null;
    }

    static String vender(String phone) {
        String[] operator = operators.get(phone);
        return object(Map.of("phone", phone, "name", operator[1], "points", operator[2]));
    }

    static String ok(String data) {
        return "{\"success\":true" + (data == null ? "" : "," + data) + "}";
    }

    static String fail(String reason) {
        return "{\"success\":false,\"reason\":" + quote(reason) + "}";
    }

    /** A JSON object of text values; the app reads numbers from them. */
    static String object(Map<String, String> fields) {
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(json.length() == 0 ? "{" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return json.append('}').toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Wraps the getOrderById reply and the order it carries.
 */
package com.allelin.xkay.core.bean.server;

import com.allelin.xkay.core.bean.Order;
import com.allelin.xkay.core.bean.server.base.BaseResp;

import org.json.JSONObject;

public class GetOrderByIdResp extends BaseResp {

    private Order order;

    public GetOrderByIdResp(JSONObject json) {
        super(json);
        JSONObject order = json.optJSONObject("order");
        // order stays null when the reply has no "order" object, as in Domain's network-failure
        // replies.
        if (order != null) {
            this.order = new Order(order);
        }
    }

    public Order getOrder() {
        return order;
    }
}

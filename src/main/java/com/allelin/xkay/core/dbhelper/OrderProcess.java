/*
 * Plain holder of three OrderDao columns: order_id keys the row, order_state is the stage, and
 * start_pic is text; queryById fills all three, addOrder writes the first two.
 */
package com.allelin.xkay.core.dbhelper;

/**
 * The local progress of an order: a row of OrderDao's table.
 */
public class OrderProcess {

    private String order_id;
    private int order_state;
    private String start_pic;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public String getStart_pic() {
        return start_pic;
    }

    public void setStart_pic(String start_pic) {
        this.start_pic = start_pic;
    }
}

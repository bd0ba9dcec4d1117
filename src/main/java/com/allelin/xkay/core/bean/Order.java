/*
 * Parses one order object from a server reply into fields that keep their values, with only the
 * start time, end time and status id settable afterwards. Text fields read as empty text when the
 * reply lacks them, and numbers read as 0, so a missing key gives a blank field rather than an
 * error. GetOrderByIdResp builds it from the reply's "order" object.
 */
package com.allelin.xkay.core.bean;

import org.json.JSONObject;

/**
 * An order as the server sends it. Times are epoch milliseconds and period is in milliseconds.
 */
public class Order {

    private String id;
    private String orderNum;
    private String vendeeName;
    private String vendeePhone;
    private String vendeePhone2;
    private String productName;
    private long timeStart;
    private long timeEnd;
    private String address;
    private String note;
    private long period;
    private String statusId;
    private String statusDes;
    private String estimate;
    private int estimateLevel;
    private double pressureLow;
    private double pressureHigh;
    private double sugarEmpty;
    private double sugarPlasma;

    /**
     * Each key is read on its own; a missing or mistyped key never throws, it just falls back.
     */
    public Order(JSONObject json) {
        id = json.optString("id");
        orderNum = json.optString("orderNum");
        vendeeName = json.optString("vendeeName");
        vendeePhone = json.optString("vendeePhone");
        vendeePhone2 = json.optString("vendeePhone2");
        productName = json.optString("productName");
        timeStart = json.optLong("timeStart");
        timeEnd = json.optLong("timeEnd");
        address = json.optString("address");
        note = json.optString("note");
        period = json.optLong("period");
        // Unlike the other text fields, statusId falls back to null, not empty text, so code
        // reading getStatusId must handle null when the reply omits it.
        statusId = json.optString("statusId", null);
        statusDes = json.optString("statusDes");
        estimate = json.optString("estimate");
        // estimateLevel is 0 when absent, the same value an explicit 0 gives, so the two can't be
        // told apart.
        estimateLevel = json.optInt("estimateLevel");
        // The health values default to 0 as well, so a reading the server never sent shows as 0.0.
        pressureLow = json.optDouble("pressureLow", 0);
        pressureHigh = json.optDouble("pressureHigh", 0);
        sugarEmpty = json.optDouble("sugarEmpty", 0);
        sugarPlasma = json.optDouble("sugarPlasma", 0);
    }

    public String getId() {
        return id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getVendeeName() {
        return vendeeName;
    }

    public String getVendeePhone() {
        return vendeePhone;
    }

    public String getVendeePhone2() {
        return vendeePhone2;
    }

    public String getProductName() {
        return productName;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public long getPeriod() {
        return period;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public String getEstimate() {
        return estimate;
    }

    public int getEstimateLevel() {
        return estimateLevel;
    }

    public double getPressureLow() {
        return pressureLow;
    }

    public double getPressureHigh() {
        return pressureHigh;
    }

    public double getSugarEmpty() {
        return sugarEmpty;
    }

    public double getSugarPlasma() {
        return sugarPlasma;
    }
}

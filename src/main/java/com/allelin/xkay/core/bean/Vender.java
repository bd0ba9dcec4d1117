/*
 * Holds the operator's name and phone, fixed at construction, and a points total, the one field
 * that can change later through setPoints.
 */
package com.allelin.xkay.core.bean;

/**
 * A service worker, the operator of the app.
 */
public class Vender {

    private String name;
    private String phone;
    private int points;

    public Vender(String name, String phone, int points) {
        this.name = name;
        this.phone = phone;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}

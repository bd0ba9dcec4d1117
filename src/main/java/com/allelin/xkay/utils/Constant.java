/*
 * Server address constants; Domain and TimeUtil build each URL by appending a path to
 * APP_SERVER_URL, so its trailing slash must stay.
 */
package com.allelin.xkay.utils;

public class Constant {

    /**
     * The server's base address, with the slash that the paths after it leave out. It points at
     * this machine, where the backend stand-in of stubs/ serves.
     */
    public static final String APP_SERVER_URL = "http://localhost:18089/";

    /**
     * Where the app is downloaded, after APP_SERVER_URL.
     */
    public static final String UPDATE_URL = "download/xkay.apk";
}

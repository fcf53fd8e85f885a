/*
 * Application subclass that holds one shared KJHttp instance, created at startup, and an in-memory
 * cookie string read and written through its getter and setter.
 */
package com.fenvovan.xyahgov.application;

import android.app.Application;

import org.kymjs.kjframe.KJHttp;

public class CustomApplication extends Application {
    private String cookie;
    public KJHttp kjHttp;


    @Override
    public void onCreate() {
        super.onCreate();

        kjHttp = new KJHttp();
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}

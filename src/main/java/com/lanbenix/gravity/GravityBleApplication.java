/*
 * Application subclass whose onCreate only calls the framework's onCreate.
 */
package com.lanbenix.gravity;

import android.app.Application;

/**
 * Application扩展
 */
public class GravityBleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Initializes ActiveAndroid with the application context once, when the app process starts.
 */
package com.net.sordy.activity;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //数据库初始化
        ActiveAndroid.initialize(this);
    }
}

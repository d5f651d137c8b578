/*
 * Keeps the running Application in the static INSTANCE and initialises Joda-Time for Android at
 * startup.
 */
package com.rentefen.skeletonwatchface;

import android.app.Application;

import net.danlew.android.joda.JodaTimeAndroid;

public class App extends Application
{
    static public App INSTANCE;

    @Override
    public void onCreate()
    {
        super.onCreate();

        INSTANCE = this;

        JodaTimeAndroid.init(this);
    }
}

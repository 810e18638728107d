package com.lorbeza.melterex;

import com.lorbeza.melterex.notification.remote.RemoteNotificationManager;

/**
 * The game's application. SECONDARY_DEX is the class loader that holds the com.lorbeza.dex
 * classes; in this build they are compiled with the app, so it is the app's own class loader.
 */
public class GameEngineApplication extends com.lorbeza.gameengine.Application
{
    public static ClassLoader SECONDARY_DEX;

    @Override
    public void onCreate()
    {
        super.onCreate();
        SECONDARY_DEX = getClassLoader();
        RemoteNotificationManager.initialize(this);
    }
}

package com.lorbeza.gameengine;

/**
 * Receives the lifecycle steps of the GameActivity that it was added to.
 */
public interface IActivityStateListener
{
    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}

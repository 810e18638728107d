package com.lorbeza.gameengine;

import android.content.Intent;

/**
 * Receives the activity results of the request code that it was added for.
 */
public interface IActivityResultCallback
{
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

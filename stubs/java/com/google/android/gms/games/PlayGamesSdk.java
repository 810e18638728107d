// Stand-in for the start of the Play Games v2 SDK (play-services-games-v2); this one has nothing to start.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {}
}

// Stand-in for the Unity engine's player (a host, not rebuilt here): only the member the project reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that shows the player; the engine sets it. */
    public static Activity currentActivity;
}

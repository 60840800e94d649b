// Stand-in for the Unity live-wallpaper plug-in (a host, not served here): holds the context that
// its wallpaper service or activity hands it.
package com.justzht.unity.lwp;

import android.content.Context;

public class LiveWallpaperManager {
    private static final LiveWallpaperManager INSTANCE = new LiveWallpaperManager();
    private Context context;

    public static LiveWallpaperManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean hasContext() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }
}

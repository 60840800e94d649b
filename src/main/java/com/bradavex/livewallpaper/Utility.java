/*
 * Launches system screens from a live wallpaper: opening a URI, sharing text through a chooser,
 * and showing the Play in-app review. OpenUriIntent and Share use the Context held by
 * LiveWallpaperManager and do nothing when it has none, while isActivity and startReview rely on
 * UnityPlayer.currentActivity instead. The review runs as two chained asynchronous tasks, first
 * fetching a ReviewInfo and then launching the flow with it.
 */
package com.bradavex.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.justzht.unity.lwp.LiveWallpaperManager;
import com.unity3d.player.UnityPlayer;

class Utility extends AppCompatActivity {

    private static final String TAG = "UTILITY";

    public Utility() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void OpenUriIntent(String urlOpen) {
        if (LiveWallpaperManager.getInstance().hasContext() == true) {
            Context customContext = LiveWallpaperManager.getInstance().getContext();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // Android requires this flag when startActivity is called from a Context that is not
            // an Activity, and a wallpaper's Context need not be one.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(urlOpen));
            customContext.startActivity(browserIntent);
        }
    }

    public static void Share(String title, String url) {
        if (LiveWallpaperManager.getInstance().hasContext() == true) {
            Context customContext = LiveWallpaperManager.getInstance().getContext();
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_SUBJECT, title);
            // The shared text is the given url, then "\r\t", then a store link built from the
            // package name, so package com.example gives ...details?id=com.example.
            intentShare.putExtra(Intent.EXTRA_TEXT, url + "\r\thttps://play.google.com/store/apps/details?id=" + customContext.getPackageName());
            Intent intent = Intent.createChooser(intentShare, "SHARE IT:");
            // The chooser is the intent actually started, so it needs the new-task flag as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customContext.startActivity(intent);
        }
    }

    public static boolean isActivity() {
        Log.d(TAG, "IS ACTIVE : " + (UnityPlayer.currentActivity != null));
        return (UnityPlayer.currentActivity != null);
    }

    public static void startReview() {
        // Both creating the manager and launching the flow need an Activity, so with none the
        // method returns without a request.
        if (UnityPlayer.currentActivity == null) return;
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The flow can only be launched with the ReviewInfo from a successful request.
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The review flow has finished.
                    Log.d(TAG, "REV COMPLIT");
                });
            } else {
                // There was some problem, continue regardless of the result.
                Log.d(TAG, "REV ERROR");
            }
        });
    }
}

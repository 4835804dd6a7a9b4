/*
 * Static unlock and counting rules, backed by the ystool SharedPreferences file. init must run
 * first: it loads the counters into the static fields. Every method except getIsFreeVideo and
 * isWifi uses sPrefs.
 */
package org.galdetor.bedtimestory.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.galdetor.bedtimestory.tool.api.model.StoryModel;

//解锁与计数规则，保存在 SharedPreferences 中
public class YSTool {

    public static int video_clicktimes;
    public static int playTimes;
    public static boolean isCommented;

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("ystool", Context.MODE_PRIVATE);
        video_clicktimes = sPrefs.getInt("video_clicktimes", 0);
        playTimes = sPrefs.getInt("playTimes", 0);
        isCommented = sPrefs.getBoolean("isCommented", false);
    }

    /**
     * Writes only the stored value. The static field keeps its old value until the next init.
     */
    public static void setVideoClickTimes(int times) {
        sPrefs.edit().putInt("video_clicktimes", times).apply();
    }

    public static void setPlayTimes(int times) {
        sPrefs.edit().putInt("playTimes", times).apply();
    }

    public static void setIsCommented(boolean commented) {
        isCommented = commented;
        sPrefs.edit().putBoolean("isCommented", commented).apply();
    }

    public static boolean getIsFreeVideo(StoryModel story) {
        return story.free;
    }

    public static void setVideoCanOpen(StoryModel story) {
        sPrefs.edit().putBoolean("opened_" + story.id, true).apply();
    }

    public static boolean canOpenVideo(StoryModel story) {
        // A story opens if the user has rated, the story is free, fewer than 3 plays are recorded,
        // or its id was unlocked before. For example, with playTimes 3 and opened_4 saved, story 4
        // opens but a locked story 2 does not.
        return isCommented || getIsFreeVideo(story) || playTimes < 3 || sPrefs.getBoolean("opened_" + story.id, false);
    }

    public static boolean getIsWarningPlayNotWifi() {
        // Both warnings default to on when nothing is stored.
        return sPrefs.getBoolean("warning_play", true);
    }

    public static boolean getIsWarningDownloadNotWifi() {
        return sPrefs.getBoolean("warning_download", true);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives false, the same as a mobile connection.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

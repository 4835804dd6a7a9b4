/*
 * Opens this app's store page. The next return to the foreground after enterBackground unlocks
 * everything through YSTool.setIsCommented. enterForeground clears the flag, so each background
 * entry unlocks at most once.
 */
package org.galdetor.bedtimestory.tool.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.galdetor.bedtimestory.tool.YSTool;

//去应用市场评论，回来后解锁
public class CommentManager {

    private static final CommentManager sInstance = new CommentManager();

    private boolean mInBackground;

    public static CommentManager getInstance() {
        return sInstance;
    }

    public void goToMarkt(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void enterBackground() {
        mInBackground = true;
    }

    public void enterForeground() {
        if (mInBackground) {
            mInBackground = false;
            YSTool.setIsCommented(true);
        }
    }
}

/*
 * Maps each story to the cache file video/<id>.mp4 under the app files folder; a story counts as
 * cached when that file exists. init must run first, because with mDir null the files resolve
 * against the working folder.
 */
package org.galdetor.bedtimestory.tool.manager;

import android.content.Context;

import java.io.File;

import org.galdetor.bedtimestory.tool.api.model.StoryModel;

//视频缓存
public class VideoManager {

    private static final VideoManager sInstance = new VideoManager();

    private File mDir;

    public static VideoManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mDir = new File(context.getFilesDir(), "video");
        mDir.mkdirs();
    }

    public File getFile(StoryModel story) {
        return new File(mDir, story.id + ".mp4");
    }

    public boolean isCached(StoryModel story) {
        return getFile(story).exists();
    }
}

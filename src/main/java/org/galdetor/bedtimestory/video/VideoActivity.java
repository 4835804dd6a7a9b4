/*
 * Plays the story that another screen stored in ParamsManager.willPlayModel, in a VideoView
 * created in code. It plays the cached file when VideoManager finds one, and otherwise the video's
 * address under BWSApi.BASE_URL.
 */
package org.galdetor.bedtimestory.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import org.galdetor.bedtimestory.common.ParamsManager;
import org.galdetor.bedtimestory.tool.api.BWSApi;
import org.galdetor.bedtimestory.tool.api.model.StoryModel;
import org.galdetor.bedtimestory.tool.manager.VideoManager;

//播放 ParamsManager.willPlayModel：已缓存播放本地文件，否则播放服务器地址
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This field must be set before the activity starts; the intent carries no story.
        StoryModel story = ParamsManager.getInstance().willPlayModel;
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        VideoManager manager = VideoManager.getInstance();
        videoView.setVideoPath(manager.isCached(story) ? manager.getFile(story).getPath() : BWSApi.BASE_URL + story.video);
        videoView.start();
    }
}

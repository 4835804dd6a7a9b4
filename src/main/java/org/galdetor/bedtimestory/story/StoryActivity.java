/*
 * Entry screen that loads shared state before any list work: YSTool reads its saved counters and
 * VideoManager sets its cache folder, then StoryFragment is added. The download container and ring
 * are public fields so the fragment can show progress.
 */
package org.galdetor.bedtimestory.story;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.galdetor.bedtimestory.R;
import org.galdetor.bedtimestory.tool.YSTool;
import org.galdetor.bedtimestory.tool.manager.VideoManager;

//启动界面，下载进度控件供 StoryFragment 使用
public class StoryActivity extends Activity {

    public RelativeLayout mDownloadContainer;
    public DonutProgress mDownloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        mDownloadContainer = findViewById(R.id.download_container);
        mDownloadProgress = findViewById(R.id.download_progress);
        YSTool.init(this);
        VideoManager.getInstance().init(this);
        // On recreation the framework restores the fragment itself, so adding one again would
        // stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.story_container, StoryFragment.newInstance()).commit();
        }
    }
}

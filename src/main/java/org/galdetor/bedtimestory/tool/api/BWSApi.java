/*
 * Client for the story server: it fetches the story list one page at a time and downloads a
 * story's video into the VideoManager cache. Both run on a new background thread and call their
 * listener on that thread. Download progress instead goes through the given Handler. BASE_URL is a
 * public mutable field read at each call, so changing it redirects later requests.
 */
package org.galdetor.bedtimestory.tool.api;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.galdetor.bedtimestory.tool.api.model.StoryModel;
import org.galdetor.bedtimestory.tool.http.YZLNetwork;
import org.galdetor.bedtimestory.tool.manager.VideoManager;

//故事服务器接口
public class BWSApi {

    public static String BASE_URL = "http://localhost:8080/";

    public interface DownloadListner {
        void onProgress(int progress);

        void onComplete();

        void onFailure();
    }

    //取得 after 之后的一页故事，after 为 null 时取第一页
    public static void getStoryList(StoryModel after, final YZLNetwork.Callback callback) {
        // Paging is by id: after story 5 the request is stories?after=5.
        String url = BASE_URL + "stories" + (after == null ? "" : "?after=" + after.id);
        YZLNetwork.get(url, new YZLNetwork.Callback() {
            @Override
            public void onFailure(IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(Object responseData) {
                List<StoryModel> list = new ArrayList<>();
                try {
                    // A missing key or a wrong type fails the whole page instead of skipping one
                    // story. The callback then gets an IOException that wraps the JSONException.
                    JSONArray array = new JSONArray((String) responseData);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        StoryModel story = new StoryModel();
                        story.id = o.getInt("id");
                        story.title = o.getString("title");
                        story.video = o.getString("video");
                        story.free = o.getBoolean("free");
                        list.add(story);
                    }
                } catch (JSONException e) {
                    callback.onFailure(new IOException(e));
                    return;
                }
                // An empty JSON array still succeeds, with an empty list.
                callback.onSuccess(list);
            }
        });
    }

    //下载到缓存文件，完成前写在 .part 中
    public static void downloadStory(final StoryModel story, final DownloadListner listener, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = VideoManager.getInstance().getFile(story);
                // Writing to the .part file keeps the real file absent until the download is
                // complete. VideoManager.isCached checks only whether that file exists, so it
                // never sees a partial video.
                File part = new File(file.getPath() + ".part");
                try {
                    URLConnection conn = new URL(BASE_URL + story.video).openConnection();
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // Posts message 1 with arg1 set to the percent done; for example, 2048
                            // of 8192 bytes gives 25.
                            handler.obtainMessage(1, (int) (done * 100 / total), 0).sendToTarget();
                        }
                    }
                    // A short download or a failed rename counts as failure, so the catch below
                    // deletes the partial file.
                    if (done != total || !part.renameTo(file)) {
                        throw new IOException("incomplete " + story.video);
                    }
                } catch (IOException e) {
                    part.delete();
                    listener.onFailure();
                    return;
                }
                // Runs on this worker thread and does not set the story's isCached flag.
                listener.onComplete();
            }
        }).start();
    }
}

/*
 * Robolectric tests that run StoryActivity against a local StoryServer serving stubs/data. They
 * check paging, play gating, downloads and the rating unlock through the views the fragment
 * builds. Helpers walk the view tree from story_container and wait for background threads by
 * sleeping, then running the main looper. played() rebuilds the started VideoActivity from its
 * intent to read which path it plays.
 */
package org.galdetor.bedtimestory.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.gc.materialdesign.widgets.Dialog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.galdetor.bedtimestory.R;
import org.galdetor.bedtimestory.tool.YSTool;
import org.galdetor.bedtimestory.tool.api.BWSApi;
import org.galdetor.bedtimestory.video.VideoActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storyserver.StoryServer;

//StoryActivity in Robolectric against the story server serving stubs/data
@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

    HttpServer mServer;
    ActivityController<StoryActivity> mController;
    StoryActivity mActivity;
    Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back for BASE_URL.
        mServer = StoryServer.start(0, new File("stubs/data"));
        BWSApi.BASE_URL = "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void firstPageListsTitlesAndCachedStories() throws Exception {
        // An empty file is enough, since caching is decided by the file existing; so story 2 shows
        // as cached.
        cache(2).getParentFile().mkdirs();
        cache(2).createNewFile();
        start();
        System.out.println(text(list()));
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("小兔子乖乖 下载 ", text(row(0)));
        assertEquals("三只小猪 已缓存 ", text(row(1)));
        // Child 1 of the page is the ProgressBar, hidden once the first page has arrived.
        assertEquals(View.INVISIBLE, page().getChildAt(1).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsMoreUntilAnEmptyPage() throws Exception {
        start();
        int port = mServer.getAddress().getPort();
        // With the server down, the load-more fails and the list keeps only the first 5 stories.
        mServer.stop(0);
        list().scrollBy(0, 10000);
        settle(500);
        assertEquals(5, list().getAdapter().getItemCount());
        // Restarting on the same port keeps BASE_URL valid.
        mServer = StoryServer.start(port, new File("stubs/data"));
        // Scrolling up and then down fires a new scroll change at the bottom, which triggers
        // load-more again.
        scrollToEnd();
        // The second page adds 2 stories, giving 7; the page after that is empty.
        waitFor(() -> list().getAdapter().getItemCount() == 7);
        scrollToEnd();
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        scrollToEnd();
        settle(500);
        // Once the empty page has been seen, further scrolls load nothing, so the toast appears
        // only once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void playsAfterTheWifiWarningWithAnAdAtEvenClicks() throws Exception {
        cache(2).getParentFile().mkdirs();
        cache(2).createNewFile();
        start();
        // Until wifi() is called the active network is not Wifi, so an uncached row warns first,
        // and cancelling starts nothing.
        row(0).performClick();
        assertTrue(shown().contains("当前网络环境不是Wifi，您确定要前往播放吗？"));
        dialog().getButtonCancel().performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        row(0).performClick();
        dialog().getButtonAccept().performClick();
        // Accepting plays story 1 from the server; this is click 1.
        assertEquals(BWSApi.BASE_URL + "video/1.mp4", played());
        // click count 2: the ad instead of the play
        Dialog last = dialog();
        row(0).performClick();
        // The latest dialog is unchanged and no activity started: the ad took this click.
        assertSame(last, dialog());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // cached: no warning, the file plays
        row(1).performClick();
        assertEquals(cache(2).getPath(), played());
        // count 4: the ad loaded again after it closed
        row(1).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // On Wifi no warning appears, and the play starts at once.
        wifi();
        row(2).performClick();
        assertEquals(BWSApi.BASE_URL + "video/3.mp4", played());
        // free plays don't count; counts are saved
        assertEquals(1, YSTool.playTimes);
        // Zeroing the fields and restarting shows that init reloads them from preferences. The
        // clicks add up to 6: three on row 0, two on row 1 and one on row 2.
        YSTool.video_clicktimes = YSTool.playTimes = 0;
        start();
        assertEquals(6, YSTool.video_clicktimes);
        assertEquals(1, YSTool.playTimes);
    }

    @Test
    public void downloadFollowsProgressThenCachesTheStory() throws Exception {
        start();
        // Row 1 is story 2. Off Wifi its button asks first, and accepting shows the download ring.
        row(1).findViewById(R.id.button).performClick();
        dialog().getButtonAccept().performClick();
        assertEquals(View.VISIBLE, mActivity.mDownloadContainer.getVisibility());
        // the ring's cover takes the tap: no click counts
        int[] at = new int[2];
        row(3).findViewById(R.id.button).getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the button's spot, sent through the activity, so the view
            // covering it can take the touch.
            mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
        }
        // Waits for the worker thread to finish and the row to rebind.
        waitFor(() -> text(row(1)).contains("已缓存"));
        assertEquals(View.INVISIBLE, mActivity.mDownloadContainer.getVisibility());
        assertEquals("100%", mActivity.mDownloadProgress.getText().toString());
        // The cached file must match the served bytes exactly, which shows the .part rename kept
        // the whole download.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/video/2.mp4").toPath()),
                Files.readAllBytes(cache(2).toPath()));
        // The download itself counts as one play.
        assertEquals(1, YSTool.playTimes);
        // a cached row's button does nothing
        row(1).findViewById(R.id.button).performClick();
        // The count stays at 1, from the first download tap.
        assertEquals(1, YSTool.video_clicktimes);
        // a failed download caches nothing
        mServer.stop(0);
        // On Wifi the download starts without a dialog, against the stopped server.
        wifi();
        row(3).findViewById(R.id.button).performClick();
        settle(500);
        // A failed download leaves no cache file, hides the ring and keeps the 下载 label.
        assertFalse(cache(4).exists());
        assertEquals(View.INVISIBLE, mActivity.mDownloadContainer.getVisibility());
        assertEquals("小红帽 下载 ", text(row(3)));
    }

    @Test
    public void ratingUnlocksEveryStoryForGood() throws Exception {
        // Three saved plays use up the free plays, while story 4 counts as unlocked before.
        // commit() writes synchronously, before the activity reads the values.
        mApp.getSharedPreferences("ystool", Context.MODE_PRIVATE).edit().putInt("playTimes", 3).putBoolean("opened_4", true).commit();
        wifi();
        start();
        // Story 2 is locked, so tapping it asks for a rating.
        row(1).performClick();
        Dialog dialog = dialog();
        assertTrue(shown().contains("当前视频需要解锁，五星好评立即解锁所有儿歌视频！！"));
        dialog.getButtonCancel().performClick();
        assertFalse(dialog.isShowing());
        // Pausing and resuming without a visit to the store must not unlock; no new dialog
        // appears.
        mController.pause().resume();
        assertSame(dialog, dialog());
        // opened before: still plays
        row(3).performClick();
        assertEquals(BWSApi.BASE_URL + "video/4.mp4", played());
        row(1).findViewById(R.id.button).performClick();
        // The download button on a locked story asks again, with a new dialog.
        assertNotSame(dialog, dialog());
        dialog().getButtonAccept().performClick();
        Intent market = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.galdetor.bedtimestory", market.getDataString());
        // The first return from the store unlocks and shows the congratulation dialog. The second
        // return shows nothing new.
        mController.pause().resume();
        dialog = dialog();
        assertTrue(shown().contains("恭喜您，您已解锁所有儿歌，现在可以随意观看了。"));
        mController.pause().resume();
        assertSame(dialog, dialog());
        // Clearing the field and restarting shows that isCommented is reloaded from preferences,
        // so story 2 now plays.
        YSTool.isCommented = false;
        start();
        row(1).performClick();
        assertEquals(BWSApi.BASE_URL + "video/2.mp4", played());
    }

    /**
     * Builds the activity through its whole startup and waits until the first page's rows are laid
     * out.
     */
    void start() throws Exception {
        mController = Robolectric.buildActivity(StoryActivity.class).setup();
        mActivity = mController.get();
        waitFor(() -> list().getChildCount() > 0);
    }

    /**
     * The fragment's root FrameLayout, which is the first child of story_container.
     */
    ViewGroup page() {
        return (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.story_container)).getChildAt(0);
    }

    RecyclerView list() {
        // Child 0 of the page is the refresh layout, and its child 0 is the RecyclerView.
        return (RecyclerView) ((ViewGroup) page().getChildAt(0)).getChildAt(0);
    }

    void scrollToEnd() {
        list().scrollBy(0, -10000);
        list().scrollBy(0, 10000);
    }

    View row(int position) {
        // Only rows that are laid out have a holder; a position that is off screen gives null
        // here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    Dialog dialog() {
        // The latest shown dialog; comparing it by identity tells whether a new dialog appeared.
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    String shown() {
        return text(dialog().getWindow().getDecorView());
    }

    //the path the started VideoActivity plays
    String played() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The activity's content is the VideoView set in onCreate, and its shadow records the path
        // given to it.
        return shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getVideoPath();
    }

    File cache(int id) {
        // Mirrors VideoManager's path under the app files folder.
        return new File(mApp.getFilesDir(), "video/" + id + ".mp4");
    }

    void wifi() {
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the Wifi network the active one, so YSTool.isWifi returns true.
        shadowOf(manager).setActiveNetworkInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 300 times, 20 ms apart (about 6 seconds), and then fails if the condition is
        // still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle(20);
        }
        assertTrue(condition.getAsBoolean());
        // One more settle lets work posted after the condition's last change run.
        settle(20);
    }

    //lets background work finish and runs what it posted
    static void settle(long millis) throws Exception {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    //all the text a view shows
    static String text(View view) {
        if (view instanceof TextView) {
            // Each text gets a trailing space, so a row reads as title, space, label, space.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Walks the children depth first, in order; a view that is neither a TextView nor a
        // ViewGroup gives empty text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}

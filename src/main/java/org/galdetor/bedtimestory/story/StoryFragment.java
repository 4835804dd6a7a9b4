/*
 * Shows a paged list of stories in a recycler view, lets a tap on an item play the story and its
 * button download it, and gates both behind an unlock check and an interstitial ad that is tried
 * on even, non-zero click counts. Pages come from BWSApi.getStoryList, starting from the model
 * held in ParamsManager and then from the last loaded story on each auto load-more. Each page is
 * marked cached against VideoManager before it is appended to datas. Playback is handed to
 * VideoActivity through ParamsManager.willPlayModel. Downloads report progress through a Handler
 * and end through the DownloadListner callbacks, which drive the host activity's progress ring.
 * Click and play counters live in static YSTool fields and are persisted after every change.
 */
package org.galdetor.bedtimestory.story;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.Dialog;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

import org.galdetor.bedtimestory.R;
import org.galdetor.bedtimestory.common.ParamsManager;
import org.galdetor.bedtimestory.common.RecyclerViewFragment;
import org.galdetor.bedtimestory.common.TestRecyclerViewAdapter;
import org.galdetor.bedtimestory.tool.YSTool;
import org.galdetor.bedtimestory.tool.api.BWSApi;
import org.galdetor.bedtimestory.tool.api.model.StoryModel;
import org.galdetor.bedtimestory.tool.http.YZLNetwork;
import org.galdetor.bedtimestory.tool.manager.CommentManager;
import org.galdetor.bedtimestory.tool.manager.VideoManager;
import org.galdetor.bedtimestory.video.VideoActivity;

/**
 * Story list page; it also serves as the download listener for every download it starts, so only
 * one set of callbacks exists per fragment.
 */
public class StoryFragment extends RecyclerViewFragment implements BWSApi.DownloadListner {

    static final String TAG = "story.storyfragment";

    //广告
    private InterstitialAd mInterstitialAd;

    /**
     * Factory used by the host; returns a fresh fragment with no arguments.
     */
    public static RecyclerViewFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //取得宿主界面的下载进度控件
    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // The cast requires the host to be a StoryActivity; the download ring and its container
        // belong to that activity and are only borrowed here for the download callbacks.
        StoryActivity typedActivity = (StoryActivity) getActivity();
        mDownloadContainer = typedActivity.mDownloadContainer;
        mDownloadProgress = typedActivity.mDownloadProgress;
    }


    /**
     * 初始化界面
     * 为recycerview 添加refreshview
     * 获得数据，传入model
     * 设置点击事件（播放、下载）
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // With auto load-more on, reaching the bottom fires onLoadMore, which requests the page
        // after the last story already shown.
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

                if (datas.size() > 0) {
                    StoryModel model;
                    // The tail of datas may hold a non-story item, in which case the entry before
                    // it is taken as the last story.
                    if (datas.get(datas.size() - 1) instanceof StoryModel) {
                        model = (StoryModel) datas.get(datas.size() - 1);
                    } else {
                        model = (StoryModel) datas.get(datas.size() - 2);
                    }

                    getData(model);
                } else {
                    // With nothing loaded there is no story to page from, so the load-more spinner
                    // is just stopped on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.finishLoadmore();
                        }
                    });
                }
            }
        });

        //model 赋值
        StoryModel model = ParamsManager.getInstance().storyModel;
        //数据赋值,取得数据后完成初始化
        getData(model);

        //点击事件
        mAdapter.setOnItemClickLitener(new TestRecyclerViewAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, final int position) {
                final StoryModel story = (StoryModel) datas.get(position);
//                播放的时候，判断我们的点击次数是否为双数
//                如果是单数 不插屏，如果是双数插屏
                if (!YSTool.canOpenVideo(story)) {
                    commentDialog();
                    return;
                }

                boolean show = false;

                // Every even, non-zero count tries the ad first. Example: counts 0 and 1 play and
                // become 1 and 2; at 2 a loaded ad is shown, the count becomes 3 and nothing
                // plays. If no ad is loaded, the count stays 2 and playback goes on, so the next
                // click tries the ad again.
                if (YSTool.video_clicktimes % 2 == 0 && YSTool.video_clicktimes > 0) {
                    show = true;
                    if (showInterstitial()) {
                        YSTool.video_clicktimes ++;
                        YSTool.setVideoClickTimes(YSTool.video_clicktimes);
                        return;
                    }


                }

                // show is true only when the ad was tried and not loaded; the count is then left
                // unchanged so the next click tries the ad again.
                if (!show) {
                    YSTool.video_clicktimes ++;
                    YSTool.setVideoClickTimes(YSTool.video_clicktimes);
                }


                //弹出新的界面，进行视频播放
                if (!story.getIsCached() && YSTool.getIsWarningPlayNotWifi() && !YSTool.isWifi(getContext())) {
                    Dialog dialog = new Dialog(getActivity(), "提示", "当前网络环境不是Wifi，您确定要前往播放吗？");
                    dialog.addCancelButton("取消");

                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Free videos do not add to playTimes, but setVideoCanOpen is called
                            // for every story that is played.
                            if (!YSTool.getIsFreeVideo(story)) {
                                YSTool.playTimes ++;
                            }
                            YSTool.setVideoCanOpen(story);
                            YSTool.setPlayTimes(YSTool.playTimes);



                            // VideoActivity reads the story to play from ParamsManager rather than
                            // from the intent, so willPlayModel must be set before startActivity;
                            // isHistory false marks a play from this list.
                            ParamsManager.getInstance().isHistory = false;
                            ParamsManager.getInstance().willPlayModel = story;
                            Intent intent = new Intent(getContext(), VideoActivity.class);
                            StoryFragment.this.startActivity(intent);
                        }
                    });
                    dialog.show();

                    // The accept button is restyled after show(); the dialog's buttons are fetched
                    // and changed only once it is on screen.
                    ButtonFlat acceptBtn = dialog.getButtonAccept();
                    acceptBtn.setText("确定");
                    acceptBtn.getTextView().setTextColor(getResources().getColor(R.color.green));

                } else {

                    if (!YSTool.getIsFreeVideo(story)) {
                        YSTool.playTimes ++;
                    }
                    YSTool.setVideoCanOpen(story);
                    YSTool.setPlayTimes(YSTool.playTimes);

                    ParamsManager.getInstance().isHistory = false;
                    ParamsManager.getInstance().willPlayModel = story;
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    StoryFragment.this.startActivity(intent);
                }
            }

            @Override
            public void onButtonClick(View view, final int position) {
                final StoryModel story = (StoryModel) datas.get(position);
                //已缓存时不做处理，否则下载
                if (story.getIsCached()) {

                } else {
                    if (!YSTool.canOpenVideo(story)) {
                        commentDialog();

                        return;
                    }

                    boolean show = false;

                    // Same even-count ad rule as onItemClick; a shown ad uses up this press and no
                    // download starts.
                    if (YSTool.video_clicktimes % 2 == 0 && YSTool.video_clicktimes > 0) {
                        show = true;
                        if (showInterstitial()) {
                            YSTool.video_clicktimes ++;
                            YSTool.setVideoClickTimes(YSTool.video_clicktimes);
                            return;
                        }


                    }

                    if (!show) {
                        YSTool.video_clicktimes ++;
                        YSTool.setVideoClickTimes(YSTool.video_clicktimes);
                    }

                    // Unlike playback, this warning does not depend on the cache state, since
                    // cached stories never reach this point.
                    if (YSTool.getIsWarningDownloadNotWifi() && !YSTool.isWifi(getContext())) {
                        Dialog dialog = new Dialog(getActivity(), "提示", "当前网络环境不是Wifi，您确定要下载该视频吗？");
                        dialog.addCancelButton("取消");
                        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!YSTool.getIsFreeVideo(story)) {
                                    YSTool.playTimes ++;
                                }
                                YSTool.setVideoCanOpen(story);
                                YSTool.setPlayTimes(YSTool.playTimes);

                                // Only the most recent download is remembered. The ring's cover
                                // takes taps until it ends.
                                downloadStory = story;
                                mDownloadContainer.setVisibility(View.VISIBLE);
                                // The ring is reset to zero for each new download, because the
                                // container is reused across downloads.
                                mDownloadProgress.setProgress(0);

                                //进行下载
                                //下载进度
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 1:
                                                mDownloadProgress.setProgress(msg.arg1);
                                                break;
                                            case 2:
                                                break;
                                            default:
                                                break;
                                        }
                                        super.handleMessage(msg);
                                    }
                                };

                                // Completion and failure come back through onComplete and
                                // onFailure on this fragment.
                                BWSApi.downloadStory(story, StoryFragment.this, handler);

                            }
                        });
                        dialog.show();

                        ButtonFlat acceptBtn = dialog.getButtonAccept();
                        acceptBtn.setText("确定");
                        acceptBtn.getTextView().setTextColor(getResources().getColor(R.color.green));

                    } else {

                        if (!YSTool.getIsFreeVideo(story)) {
                            YSTool.playTimes ++;
                        }
                        YSTool.setVideoCanOpen(story);
                        YSTool.setPlayTimes(YSTool.playTimes);

                        // Same steps as the accept path of the Wi-Fi dialog, run at once when no
                        // warning is needed.
                        downloadStory = story;
                        mDownloadContainer.setVisibility(View.VISIBLE);
                        mDownloadProgress.setProgress(0);

                        //进行下载
                        //下载进度
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 1:
                                        mDownloadProgress.setProgress(msg.arg1);
                                        break;
                                    case 2:
                                        break;
                                    default:
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        };

                        BWSApi.downloadStory(story, StoryFragment.this, handler);
                    }


                }
            }
        });

        initAd();
    }

    /**
     * 联网获得数据,并更新界面
     * @param model 要传入的model
     */
    void getData(StoryModel model) {
        // Both callbacks check getActivity first, so a reply that arrives after the fragment has
        // been detached is dropped, and the views are changed only on the UI thread.
        BWSApi.getStoryList(model, new YZLNetwork.Callback() {

            @Override
            public void onFailure(IOException e) {
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The load-more spinner is stopped on failure too; otherwise it would
                            // keep spinning and datas would stay as it was.
                            mRefreshLayout.finishLoadmore();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final Object responseData) {
                if (getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            List stories = (List) responseData;

                            mRefreshLayout.finishLoadmore();

                            // An empty page ends paging: load-more is turned off for the rest of
                            // this fragment's life and a no-more-data toast is shown.
                            if (stories.size() == 0) {
                                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                                mRefreshLayout.setEnableLoadmore(false);
                            } else {
                                //计算是否已经缓存
                                caculateIsCached(stories);
                                datas.addAll(stories);
                                mRefreshView.setVisibility(View.INVISIBLE);
                                // The whole accumulated list is handed to the adapter again, not
                                // just the new page.
                                mAdapter.setItems(datas);
                            }


                        }
                    });
                }

            }
        });

    }

    //点击评论对话框
    void commentDialog() {

        Dialog dialog = new Dialog(getActivity(), "提示", "当前视频需要解锁，五星好评立即解锁所有儿歌视频！！");
        dialog.addCancelButton("残忍拒绝");

        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enterBackground is called before leaving for the store; onResumeLazy calls
                // enterForeground on return, which is where the comment state can change.
                CommentManager.getInstance().enterBackground();
                CommentManager.getInstance().goToMarkt(getActivity());

            }
        });
        dialog.show();

        ButtonFlat acceptBtn = dialog.getButtonAccept();
        acceptBtn.setText("立即前往");
        acceptBtn.getTextView().setTextColor(getResources().getColor(R.color.green));

        ButtonFlat cancelBtn = dialog.getButtonCancel();
        cancelBtn.getTextView().setTextColor(getResources().getColor(R.color.lightGray));
    }


    /**
     * Shown by onResumeLazy when returning from the store turns YSTool.isCommented from false to
     * true; the accept button only closes the dialog.
     */
    void commentSuccessDialog() {
        Dialog dialog = new Dialog(getActivity(), "提示", "恭喜您，您已解锁所有儿歌，现在可以随意观看了。");

        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();

        ButtonFlat acceptBtn = dialog.getButtonAccept();
        acceptBtn.setText("去看儿歌");
        acceptBtn.getTextView().setTextColor(getResources().getColor(R.color.green));
    }

    //计算当前所有story model是否缓存
    void caculateIsCached(List lst) {
        // The raw list is cast to StoryModel items; each flag is set in place on the same objects
        // that are then appended to datas.
        for (StoryModel story : (List<StoryModel>)lst) {
            story.setIsCached(VideoManager.getInstance().isCached(story));
        }
    }

    /**
     * The story of the last started download; onComplete marks it cached and refreshes its row.
     */
    private StoryModel downloadStory;
    /**
     * Both views come from StoryActivity in onFragmentStartLazy and are null until then.
     */
    private RelativeLayout mDownloadContainer;
    private DonutProgress mDownloadProgress;
    /**
     * Left empty: the ring is driven by the Handler's what 1 messages instead.
     */
    @Override
    public void onProgress(int progress) {

    }

    //完成下载
    @Override
    public void onComplete() {

        if (getActivity()!=null) {


            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // indexOf finds the row by the same object that was stored when the download
                    // began.
                    downloadStory.setIsCached(true);
                    mAdapter.notifyItemChanged(datas.indexOf(downloadStory));
                    // Hiding the container frees the screen again; a failed download does the same
                    // in onFailure without changing the cache flag.
                    mDownloadContainer.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    //下载失败，隐藏进度
    @Override
    public void onFailure() {
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mDownloadContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();

        // Umeng page tracking; each start here is paired with the end in onPauseLazy.
        MobclickAgent.onPageStart("故事页");

        // The flag is read before enterForeground so that a change made during that call can be
        // detected and shown once.
        boolean isCommented = YSTool.isCommented;

        CommentManager.getInstance().enterForeground();

        if (!isCommented && YSTool.isCommented) {
            commentSuccessDialog();
        }


    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();

        MobclickAgent.onPageEnd("故事页");
    }


    //广告



    void initAd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");


        // addTestDevice marks that device as a test device in the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

// Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
        // Each ad is used up once shown, so closing it loads the next one, ready for a later even
        // click; a failed load is only logged and later clicks fall back to normal playback or
        // download.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("storyfragment", "ad load fail");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("storyfragment", "ad load success");
            }
        });

    }

    /**
     * Returns true only when the ad exists and has finished loading; callers treat false as no ad
     * and carry on with the click.
     */
    private boolean showInterstitial() {
        // Show the ad if it's ready.
        boolean shown = false;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            shown = true;
        }

        return shown;
    }

}

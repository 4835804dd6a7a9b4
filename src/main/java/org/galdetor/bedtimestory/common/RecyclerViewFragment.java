/*
 * Base list screen that builds its view in code: a RecyclerView inside a TwinklingRefreshLayout,
 * under a centred ProgressBar, both in a FrameLayout. Subclasses fill the shared datas list and
 * override the lazy hooks. Each hook runs from the matching lifecycle method, after the
 * framework's own callback.
 */
package org.galdetor.bedtimestory.common;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

//列表页的基类：刷新布局包着 RecyclerView，首页数据到达前显示 mRefreshView
public class RecyclerViewFragment extends Fragment {

    protected List<Object> datas = new ArrayList<>();
    protected TestRecyclerViewAdapter mAdapter;
    protected TwinklingRefreshLayout mRefreshLayout;
    protected View mRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new TestRecyclerViewAdapter();
        // The adapter keeps this same list object. Adding to datas and notifying mAdapter shows
        // new rows without another setItems call.
        mAdapter.setItems(datas);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = new TwinklingRefreshLayout(getActivity());
        mRefreshLayout.addView(recyclerView);
        mRefreshView = new ProgressBar(getActivity());
        FrameLayout view = new FrameLayout(getActivity());
        // The refresh layout is added first and the progress view second, so the progress view
        // draws on top and is child 1 of the root.
        view.addView(mRefreshLayout);
        view.addView(mRefreshView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs only after every field is set, so a subclass can use mAdapter, mRefreshLayout and
        // mRefreshView here.
        onCreateViewLazy(savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        onFragmentStartLazy();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLazy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseLazy();
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }
}

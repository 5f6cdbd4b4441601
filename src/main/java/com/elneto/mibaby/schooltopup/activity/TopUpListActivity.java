/*
 * Shows the top-up history in a RecyclerView with pull-to-refresh and load-more. onCreate wraps
 * the refresh layout in a MiLoading holder and shows its loading state. It then sends the initial
 * load, refresh gestures and load-more gestures to TopUpListPresenter, which answers through the
 * ITopUpListView callbacks. refreshView passes a first page to addDatas and loadMoreData passes
 * further pages to addMoreDatas. showEmptyView and showNoMoreData end the matching gesture.
 */
package com.elneto.mibaby.schooltopup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.MiLoading;
import com.elneto.mibaby.schooltopup.adapter.SchoolTopUpAdapter;
import com.elneto.mibaby.schooltopup.model.TopupBean;
import com.elneto.mibaby.schooltopup.presenter.TopUpListPresenter;
import com.elneto.mibaby.schooltopup.view.ITopUpListView;
import com.elneto.mibaby.schooltopup.view.MiDoHomeWorkHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 校讯通充值记录页面
 */
public class TopUpListActivity extends BabyActivity implements ITopUpListView {

    public RecyclerView recyclerView;
    public SchoolTopUpAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public TopUpListPresenter presenter;
    public MiLoading.Holder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_list);
        presenter = new TopUpListPresenter(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The holder wraps the refresh layout so that the loading, empty and success states are
        // shown in its place. It must exist before showLoadingView, which is called on the next
        // line.
        holder = MiLoading.getDefault().wrap(refreshLayout);
        showLoadingView();
        refreshLayout.setRefreshHeader(new MiDoHomeWorkHeaderView(TopUpListActivity.this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh and the initial load both call loadData, so the first page always
                // arrives through refreshView.
                presenter.loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                presenter.loadMoreData();
            }
        });
        // The adapter is attached before the first loadData below, so the presenter's callbacks
        // always find an adapter to fill.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new SchoolTopUpAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        presenter.loadData();

    }

    @Override
    public void showLoadingView() {
        holder.showLoading();
    }

    @Override
    public void refreshView(List<TopupBean> list) {
        adapter.addDatas(list);
        holder.showLoadSuccess();
        // Ends a pull-to-refresh in progress. On the initial load no pull is running.
        refreshLayout.finishRefresh();
        // Called after the adapter's data has changed so that all rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMoreData(List<TopupBean> list) {
        adapter.addMoreDatas(list);
        refreshLayout.finishLoadMore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String toastContent) {
        Toast.makeText(this, toastContent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoMoreData() {
        // The load-more gesture has to be finished here as well, or its footer keeps showing as
        // loading. The toast appears every time there is no further page.
        refreshLayout.finishLoadMore();
        Toast.makeText(TopUpListActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showEmptyView() {
        // Switches to the empty state and ends the refresh spinner, but does not end a load-more
        // in progress.
        holder.showEmpty();
        refreshLayout.finishRefresh();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Starts this screen with no extras, because the list gets all its data through the presenter.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TopUpListActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Display operations the list presenter calls: refreshView with a refreshed page, loadMoreData
 * with each further page, plus empty, no-more and toast states.
 */
package com.elneto.mibaby.schooltopup.view;

import com.elneto.mibaby.schooltopup.model.TopupBean;

import java.util.List;

/**
 * 显示接口
 **/

public interface ITopUpListView {


    void showToast(String toast);

    void showEmptyView();

    void showNoMoreData();

    void loadMoreData(List<TopupBean> loadBeans);

    void refreshView(List<TopupBean> topupBeans);

    void showLoadingView();
}

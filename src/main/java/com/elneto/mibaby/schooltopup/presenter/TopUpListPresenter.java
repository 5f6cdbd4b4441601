/*
 * Connects the top-up list view to a TopUpListModel it creates itself. loadData asks the model for
 * a fresh page and loadMoreData for the next one, each passing an anonymous ITopupListCallback
 * that forwards only the outcomes relevant to that request. A failed refresh shows the empty view
 * and then the toast, while a failed load-more only shows the toast.
 */
package com.elneto.mibaby.schooltopup.presenter;

import com.elneto.mibaby.schooltopup.model.TopUpListModel;
import com.elneto.mibaby.schooltopup.model.TopupBean;
import com.elneto.mibaby.schooltopup.view.ITopUpListView;

import java.util.List;

/**
 * 校园充值提现列表处理
 **/

public class TopUpListPresenter implements ITopUPListPresenter {

    private ITopUpListView view;

    private TopUpListModel model;

    public TopUpListPresenter(ITopUpListView mView) {

        model = new TopUpListModel();
        this.view = mView;
    }

    @Override
    public void loadData() {
        // Only the refresh outcomes are handled here; noMoreData and getMoreSuccess are left
        // empty, so the model calling them for this request changes nothing.
        model.getNewData(new ITopupListCallback() {
            @Override
            public void noData() {
                view.showEmptyView();
            }

            @Override
            public void getListSuccess(List<TopupBean> topupBeans) {
                view.refreshView(topupBeans);
            }

            @Override
            public void getListFailed(String toast) {
                view.showEmptyView();
                view.showToast(toast);
            }

            @Override
            public void noMoreData() {

            }

            @Override
            public void getMoreSuccess(List<TopupBean> loadBeans) {

            }
        });
    }

    @Override
    public void loadMoreData() {
        // Only load-more outcomes reach the view here; noData and getListSuccess are left empty.
        model.getMoreData(new ITopupListCallback() {

            @Override
            public void noData() {

            }

            @Override
            public void getListSuccess(List<TopupBean> topupBeans) {

            }

            @Override
            public void getListFailed(String toast) {
                view.showToast(toast);
            }

            @Override
            public void noMoreData() {
                view.showNoMoreData();
            }

            @Override
            public void getMoreSuccess(List<TopupBean> loadBeans) {
                view.loadMoreData(loadBeans);
            }
        });
    }
}

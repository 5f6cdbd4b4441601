package com.elneto.mibaby.schooltopup.presenter;

/**
 * 校园充值提现列表
 **/

public interface ITopUPListPresenter {

    /**
     * 刷新
     */
    void loadData();

    /**
     * 加载更多
     */
    void loadMoreData();

}

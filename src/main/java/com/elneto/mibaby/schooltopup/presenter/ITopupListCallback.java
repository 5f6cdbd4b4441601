/*
 * Result callbacks for the top-up list; the list presenter handles refresh outcomes and load-more
 * outcomes with separate implementations.
 */
package com.elneto.mibaby.schooltopup.presenter;

import com.elneto.mibaby.schooltopup.model.TopupBean;

import java.util.List;

/**
 * 校园充值提现回调接口
 **/

public interface ITopupListCallback {

    void noData();

    void getListSuccess(List<TopupBean> topupBeans);

    void getListFailed(String toast);

    void noMoreData();

    void getMoreSuccess(List<TopupBean> loadBeans);

}

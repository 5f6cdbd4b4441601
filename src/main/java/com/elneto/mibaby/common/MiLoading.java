package com.elneto.mibaby.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elneto.mibaby.common.adapter.LoadingViewAdapter;

/**
 * 页面加载状态：wrap 把内容视图包进一个外层，Holder 在外层上叠加“加载中”、“加载失败”、“暂无数据”视图
 * (由 Adapter 提供)，加载成功时只留内容。默认的 Adapter 是 LoadingViewAdapter。
 */
public class MiLoading {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    private static MiLoading mDefault;
    public Adapter mAdapter;

    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    public MiLoading(Adapter adapter) {
        mAdapter = adapter;
    }

    public static MiLoading getDefault() {
        if (mDefault == null) {
            mDefault = new MiLoading(new LoadingViewAdapter());
        }
        return mDefault;
    }

    /** 用一个 FrameLayout 替换 view 在父布局中的位置，view 放进去。 */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(wrapper, index, lp);
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(mAdapter, view.getContext(), wrapper);
    }

    public static class Holder {
        public Adapter mAdapter;
        public Context mContext;
        public Runnable mRetryTask;
        public Object mData;
        public ViewGroup mWrapper;
        public View mStatusView;

        public Holder(Adapter adapter, Context context, ViewGroup wrapper) {
            mAdapter = adapter;
            mContext = context;
            mWrapper = wrapper;
        }

        public void showLoading() {
            showLoadingStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showLoadingStatus(STATUS_LOAD_SUCCESS);
        }

        public void showEmpty() {
            showLoadingStatus(STATUS_EMPTY_DATA);
        }

        public void showLoadingStatus(int status) {
            if (status == STATUS_LOAD_SUCCESS) {
                if (mStatusView != null) {
                    mStatusView.setVisibility(View.GONE);
                }
                return;
            }
            View view = mAdapter.getView(this, mStatusView, status);
            if (view != mStatusView) {
                if (mStatusView != null) {
                    mWrapper.removeView(mStatusView);
                }
                mWrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mStatusView = view;
            }
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }

        public Context getContext() {
            return mContext;
        }

        public Runnable getRetryTask() {
            return mRetryTask;
        }

        public Object getData() {
            return mData;
        }
    }
}

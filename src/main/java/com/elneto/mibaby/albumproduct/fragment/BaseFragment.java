/*
 * Base for fragments that inflate the layout named by getLayoutId(), call initView and then
 * initData once the view exists, and cache findViewById lookups. Subclasses provide all three
 * abstract methods. initData runs right after initView on every view creation.
 */
package com.elneto.mibaby.albumproduct.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public SparseArray<View> mViews;
    public View convertView;
    public boolean isVisible = false;
    public boolean isInitView = false;
    public boolean isFirstLoad = true;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();


    /**
     * 懒加载
     */
    private void lazyLoadData() {
        // 这里进行数据初始化，注意这里的数据初始化的条件是要视图初始化之后才行
        // ***************************
        // 数据初始化
        initData();
        // ***************************
        isFirstLoad = false;
    }

    /**
     * Looks up the id in mViews first and caches a miss from convertView. Returns null before
     * onCreateView. The cast is unchecked, so a wrong target type fails with ClassCastException at
     * the caller.
     */
    public <E extends View> E findView(int viewId) {
        if(convertView!=null){
            View v = mViews.get(viewId);
            if (v == null) {
                v = convertView.findViewById(viewId);
                mViews.put(viewId, v);
            }
            return (E) v;
        }else return null;
    }


    /**
     * 返回正常的视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        convertView = inflater.inflate(getLayoutId(), container, false);

        // A new cache for each inflation keeps views from an earlier layout from being returned.
        mViews = new SparseArray<View>();
        initView();
        // 让视图初始化完成的标志为ture
        isInitView = true;
        // Called after initView, so initData can already use findView.
        lazyLoadData();

        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}

/*
 * Supplies a pull-down refresh header for a SmartRefresh RefreshLayout, inflating a layout with a
 * label and an image whose background is a frame animation. The layout calls onStateChanged as the
 * user pulls, which starts the animation when idle or pulling down, and onFinish when the refresh
 * ends, which stops it. The label is set to the same text in every state handled.
 */
package com.elneto.mibaby.schooltopup.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.elneto.mibaby.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

/**
 * 下拉刷新头部视图
 */
public class MiDoHomeWorkHeaderView extends InternalAbstract implements RefreshHeader {

    /**
     * Used as the label in every state; it is public, static and not final, so changing it affects
     * every instance whenever its label is next set.
     */
    public static String REFRESH_HEADER_PULLING = "等待刷新中";

    public TextView mTitleText;
    public ImageView pullToRefreshImg;
    public final AnimationDrawable animationDrawable;

    public MiDoHomeWorkHeaderView(Context context) {
        this(context, null);
    }



    public MiDoHomeWorkHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.mi_do_homework_header_view, this);
        mTitleText = (TextView) findViewById(R.id.tvLoading);
        mTitleText.setText(REFRESH_HEADER_PULLING);
        pullToRefreshImg = (ImageView) findViewById(R.id.pull_to_refresh_image);
        // The pull_to_refresh_image background must be an AnimationDrawable, otherwise this cast
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) pullToRefreshImg.getBackground();
        // Any Throwable from reading the activity's fragments is caught and printed, so
        // construction still completes.
        try {
            if (context instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                if (fragmentManager != null) {
                    if (fragmentManager.getFragments().size() > 0) {

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }





    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;//定义动画是依附前面还是后面
    }


    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Stopping here pairs with the start in onStateChanged; both branches set the same label,
        // and the returned value is whatever InternalAbstract.onFinish yields.
        animationDrawable.stop();
        if (success) {
            mTitleText.setText(REFRESH_HEADER_PULLING);
        } else {
            mTitleText.setText(REFRESH_HEADER_PULLING);
        }
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Only None and PullDownToRefresh start the animation; later states leave it running until
        // onFinish stops it, and AnimationDrawable.start does nothing while already running.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                animationDrawable.start();

                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case Refreshing:
            case RefreshReleased:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case Loading:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            default:
                break;
        }
    }


}

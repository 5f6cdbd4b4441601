package com.elneto.mibaby.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * MiLoading 的状态视图：图标和一行文字。加载失败时点它重试（有重试任务时）。
 */
public class LoadingStatusView extends LinearLayout implements View.OnClickListener {
    public final ImageView mImageView;
    public final TextView mTextView;
    public final Runnable mRetryTask;

    public LoadingStatusView(Context context, Runnable retryTask) {
        super(context);
        mRetryTask = retryTask;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        mImageView = new ImageView(context);
        addView(mImageView);
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(Color.parseColor("#666666"));
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);
    }

    public void setStatus(int status) {
        boolean retry = false;
        switch (status) {
            case MiLoading.STATUS_LOADING:
                mImageView.setImageResource(R.drawable.loading_status_loading);
                mTextView.setText(R.string.loading_status_loading);
                break;
            case MiLoading.STATUS_LOAD_FAILED:
                mImageView.setImageResource(R.drawable.loading_status_failed);
                mTextView.setText(R.string.loading_status_failed);
                retry = mRetryTask != null;
                break;
            case MiLoading.STATUS_EMPTY_DATA:
                mImageView.setImageResource(R.drawable.loading_status_empty);
                mTextView.setText(R.string.loading_status_empty);
                break;
            default:
                break;
        }
        setOnClickListener(retry ? this : null);
        setClickable(retry);
        setVisibility(status == MiLoading.STATUS_LOAD_SUCCESS ? View.GONE : View.VISIBLE);
    }

    public void setMsgViewVisibility(boolean visible) {
        mTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        mRetryTask.run();
    }
}

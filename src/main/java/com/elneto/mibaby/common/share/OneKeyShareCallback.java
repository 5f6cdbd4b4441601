/*
 * Reacts to the outcome of a ShareSDK share. Each outcome shows a short toast, and a completed
 * share also reports to the server through ApiClient.getShareCallback. Toasts go through a Handler
 * on the main looper, so they show on the UI thread whichever thread calls the listener.
 */
package com.elneto.mibaby.common.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 一键分享的结果：提示成功、失败或取消；分享成功后告诉服务器（分享得米币）。
 */
public class OneKeyShareCallback implements PlatformActionListener {
    public Context mContext;
    public MibabyApplication mApp;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OneKeyShareCallback(Context context, MibabyApplication app) {
        mContext = context;
        mApp = app;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        toast(R.string.share_completed);
        // The report runs on its own thread so it doesn't block the caller. A failure there is
        // only printed and does not change the success toast already queued.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.getShareCallback(mApp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        toast(R.string.share_failed);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast(R.string.share_canceled);
    }

    private void toast(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

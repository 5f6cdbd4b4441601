/*
 * Downloads an installer through the system DownloadManager and opens the package installer when
 * that download finishes. onStartCommand passes the "download" extra to initDownManager. That
 * method enqueues the request, stores its id and registers the completion receiver. The receiver
 * ignores broadcasts for other ids, starts the install for the matching one and stops the service,
 * and onDestroy then unregisters the receiver.
 */
package com.elneto.mibaby.registerlogin.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 下载更新安装包并在下载完成后启动安装
 */
@SuppressLint("NewApi")
public class UpdateService extends Service {

    public DownloadManager manager;
    public DownloadCompleteReceiver receiver;
    /**
     * Holds the id returned by enqueue. The receiver compares each completion broadcast with it,
     * so downloads from other requests or other apps are skipped.
     */
    private long downloadId = -1;


    @Override
    public void onDestroy() {
        // The receiver exists only after initDownManager has run, so a service destroyed before
        // any start command has nothing to unregister.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service. Such an intent carries
        // no download URL, so the service stops itself instead.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        initDownManager(intent.getStringExtra("download"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The receiver is registered after enqueue, so downloadId is already set by the time a
     * completion broadcast can be checked.
     */
    private void initDownManager(String path) {
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        receiver = new DownloadCompleteReceiver();
        //设置下载地址
        DownloadManager.Request down = new DownloadManager.Request(
                Uri.parse(path));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);

        // Shows a notification while the download runs. With VISIBILITY_VISIBLE the notification
        // is removed once the download completes.
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // 在下载界面中显示
        down.setVisibleInDownloadsUi(true);
        /*
         * 设置下载后文件存放的位置,如果sdcard不可用，那么设置这个将报错，因此最好判断sdcard是否可用
         */
        down.setDestinationInExternalFilesDir(this, Config.savePath, "mibaby.apk");
        // 将下载请求放入队列， return下载任务的ID
        down.allowScanningByMediaScanner();
        downloadId = manager.enqueue(down);
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Builds a view intent for a local file. From Android N on, the file is wrapped in a content
     * URI from the app's FileProvider authority and read access is granted, because file URIs
     * cannot be shared there. Older versions use the file URI directly.
     */
    private void installApk(File file) {
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.elneto.mibaby.fileprovider",
                    file);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(install);
    }

    /**
     * 接受下载完成后的intent
     */
    @SuppressLint("NewApi")
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onReceive(Context context, Intent intent) {
            //判断是否下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //获取下载的文件id
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts reach every registered receiver, so other downloads return
                // here without stopping the service.
                if (downId != downloadId) {
                    return;
                }
                // Null when the download failed. Nothing is installed then, but the service still
                // stops itself below.
                Uri downUri = manager.getUriForDownloadedFile(downId);
                if (downUri != null) {
                    installFromUri(downUri);
                }
                //停止服务并关闭广播
                UpdateService.this.stopSelf();

            }
        }

        /**
         * Uses the URI that DownloadManager gives for the finished file, so no FileProvider is
         * involved. The grant flags let the installer read it on N and later, and NEW_TASK is
         * needed because the activity is started from the service.
         */
        public final void installFromUri(Uri downUri) {
            Intent install = new Intent();
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.setAction(Intent.ACTION_VIEW);
            install.setDataAndType(downUri, "application/vnd.android.package-archive");
            startActivity(install);
        }
    }
}

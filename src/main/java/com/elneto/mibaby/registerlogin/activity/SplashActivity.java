/*
 * Runs the app's launch screen as a chain of asynchronous steps. onCreate binds the ad views and,
 * when the network is up, GetAppInfoTask fetches version info that checkVersion compares with the
 * installed versionCode. An optional update hands the download to UpdateService. The remark "1"
 * path asks for storage permission, downloads the package on a DownloadTask thread whose progress
 * reaches the dialog through MyHandler, and then installs it. Otherwise toNextPage shows the
 * agreement dialog until it has been accepted once, then either GetADTask shows a timed ad or
 * login runs directly; login reuses stored credentials and, after SPLASH_DISPLAY_LENGTH, routes to
 * the main, album, guide or push-target screen, with most failure paths ending in MiLoginActivity.
 * Shared fields such as progress, interceptFlag, jumpToAlbumTemplate and isLogined couple these
 * steps, so their order matters.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.activity.AttendNotice;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.epidemicSituation.CollectInfoActivity;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.activity.MessageActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.registerlogin.bean.ADbean;
import com.elneto.mibaby.registerlogin.bean.AppInfo;
import com.elneto.mibaby.registerlogin.update.Config;
import com.elneto.mibaby.registerlogin.update.UpdateService;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.CryptoUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.GetEinfo;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.webview.ADWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BabyActivity for checkStotagePermissions and overrides its hasPermission hook, which
 * here opens the in-app download dialog.
 */
public class SplashActivity extends BabyActivity {

    /**
     * Message codes sent by DownloadTask to MyHandler: DOWN_UPDATE refreshes the bar from the
     * static progress, DOWN_OVER closes this screen and opens the installer, and the two error
     * codes only change resultText.
     */
    public static final int DOWN_UPDATE = 1;
    public static final int DOWN_OVER = 2;
    public static final int DOWN_NET_ERROR = 3;
    public static final int DOWN_STORAGE_ERROR = 4;
    // 存储空间至少需要50MB
    public static final int MIN_STORAGE_SIZE = 52428800;
    /**
     * Bound in showDownloadDialog; MyHandler dereferences them, so DOWN_* messages may only arrive
     * after that dialog has been built.
     */
    public ProgressBar mProgress;
    public TextView percentage;
    public TextView resultText;

    /**
     * Delay between a successful login and navigation; GetADTask lowers it to 1 ms once an ad is
     * shown, because the ad countdown has already held the screen.
     */
    public int SPLASH_DISPLAY_LENGTH = 2000; // 延迟2秒
    public GetAppInfoTask mGetAppInfoTask;
    /**
     * Set by GetAppInfoTask and read later by hasPermission, so the upgrade path needs it non-null
     * before the permission result arrives.
     */
    public AppInfo appInfo;
    /**
     * update_dialog layout inflated in onCreate and passed to both update dialogs; checkVersion
     * looks up its message and update_version views after show().
     */
    public View view;
    /**
     * Continuation flag read by DownloadTask after each written chunk; the download dialog's close
     * button clears it to stop the loop, and the upgrade button of the remark "1" dialog sets it
     * again.
     */
    public boolean interceptFlag = true;
    /**
     * Percentage written by the download thread and read by MyHandler on the main thread; being
     * static, it is shared by every instance of this activity.
     */
    public static int progress;
    /**
     * Set in onLoginSuccess; the skip button uses it to choose between calling login again and
     * going straight to toMainActivity.
     */
    public boolean isLogined = false;// 已登录标记
    /**
     * In-memory copies of the "count" and "agreementNum" values in the "count" preferences, loaded
     * in toNextPage and incremented when the agreement is accepted; agreementNum above zero means
     * the dialog is skipped.
     */
    public int countNum;
    public int agreementNum;
    public WebView mWebView;
    /**
     * Set by parseJumpParams from a jump=album link; it makes toNextPage skip the ad and makes
     * toNextActivity open AlbumListActivity.
     */
    public boolean jumpToAlbumTemplate = false;
    public RelativeLayout rlJump, rlAD;
    public ImageView ADImg;
    public Timer timer;
    public TimerTask uploadTask;
    /**
     * ADUrl, title and adId come from the ad response and are forwarded to ADWebViewActivity when
     * the ad image is tapped.
     */
    public String ADUrl;
    public GetADTask mGetADTask;
    /**
     * Ad countdown created by GetADTask; its onFinish calls login, so onDestroy cancels it to keep
     * that from happening after the screen is gone.
     */
    public CountDownTimer downTimer;
    public TextView numTextView;
    public String adId;
    public String title;

    /**
     * Holds the activity weakly so queued messages from the download thread do not keep a finished
     * SplashActivity alive; it is created in a field initializer while the activity is constructed
     * on the main thread, so handleMessage runs on that thread and may touch views.
     */
    public static class MyHandler extends Handler {
        public WeakReference<SplashActivity> activityRef;

        public MyHandler(SplashActivity context) {
            activityRef = new WeakReference<SplashActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();

            switch (msg.what) {
                case DOWN_UPDATE:
                    activity.mProgress.setProgress(progress);
                    activity.percentage.setText(progress + "%");
                    break;
                // finish runs before installApk, which adds FLAG_ACTIVITY_NEW_TASK so the
                // installer starts as its own task.
                case DOWN_OVER:
                    activity.finish();
                    activity.installApk();
                    break;
                case DOWN_NET_ERROR:
                    activity.resultText.setText("下载失败，请检查网络");
                    break;
                case DOWN_STORAGE_ERROR:
                    activity.resultText.setText("下载失败，存储空间不足");
                    break;
            }
        }
    }

    public MyHandler mHandler = new MyHandler(this);

    /**
     * Offline starts skip the version check, agreement and ad and go straight to MiLoginActivity;
     * online starts fetch version info with the default AsyncTask executor.
     */
    private void checkAppinfoOrToLoginActivity() {
        if (getApp().isNetworkConnected()) {
            mGetAppInfoTask = new SplashActivity.GetAppInfoTask();
            mGetAppInfoTask.execute();
            // 设置最大通知数目
            JPushInterface.setLatestNotificationNumber(getApp(), 10);
        } else {
            toLoginActivity();
        }
    }

    /**
     * Fetches version info off the main thread; any exception becomes a null result, which
     * onPostExecute turns into the login screen.
     */
    public class GetAppInfoTask extends AsyncTask<String, Object, Result> {

        /**
         * When true before the task completes, onPostExecute returns without routing anywhere.
         */
        public boolean ignoreResult;

        @Override
        public Result doInBackground(String... arg0) {
            try {
                return ApiClient.updateApp(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (ignoreResult) {
                    return;
                }

                if (result != null) {
                    // Only code "10000" carries an entity that AppInfo.parse reads; any other code
                    // shows the result's message as a toast and then opens the login screen.
                    if (result.getCode().equals("10000")) {
                        JSONObject json = (JSONObject) result.entity;
                        appInfo = AppInfo.parse(json);
                        checkVersion(appInfo);
                    } else {
                        Toast.makeText(SplashActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        toLoginActivity();
                    }
                    return;
                }
                toLoginActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Stores the installed versionCode and the server's in the static Config fields, then
     * branches: no newer version goes to toNextPage, remark "0" offers an update that can be
     * postponed, and remark "1" offers only upgrading or closing. For example, local 41 against
     * server 42 with remark "0" shows the postponable dialog, while 42 against 42 continues
     * startup.
     */
    private void checkVersion(final AppInfo info) {
        try {
            Config.localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Config.serverVersion = info.getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            toLoginActivity();
        }
        if (Config.localVersion < Config.serverVersion) {
            // In this dialog "稍后" continues to toNextPage, while "升级" hands the download to
            // UpdateService and also continues, so startup proceeds while that service downloads.
            if (info.getRemark().equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("版本升级").setIcon(R.drawable.dialog_icon).setCancelable(false).setView(view)
                        .setPositiveButton("稍后", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                toNextPage();
                            }
                        }).setNegativeButton("升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // 判断存储空间是否足够
                                if (!checkStorage()) {
                                    Intent intent = new Intent(SplashActivity.this, UpdateService.class);

                                    intent.putExtra("titleId", R.string.app_name);
                                    intent.putExtra("download", info.getDownload());
                                    startService(intent);

                                    toNextPage();
                                }

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The custom view's children can only be found through the dialog after show() has
                // created its content, which is why these lookups follow dialog.show().
                TextView msg = (TextView) dialog.findViewById((R.id.message));
                TextView version = (TextView) dialog.findViewById((R.id.update_version));
                msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                msg.setText(Html.fromHtml(info.getInfo()));
                String infos = "发现新版本" + info.getVersion();
                DecimalFormat fnum = new DecimalFormat("#.0");
                // Bytes to megabytes with one decimal: 3670016 / 1048576 = 3.5 gives "3.5M"; the
                // "#.0" pattern omits a leading zero, so 524288 bytes prints ".5M".
                infos += ",安装包大小" + fnum.format(info.getSize() / (1024.0 * 1024)) + "M";
                version.setText(infos + ",是否现在升级?");
            } else if (info.getRemark().equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("版本升级").setIcon(R.drawable.dialog_icon).setCancelable(false).setView(view)
                        .setCancelable(false).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                interceptFlag = true;
                                checkStotagePermissions();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                TextView msg = (TextView) dialog.findViewById((R.id.message));
                TextView version = (TextView) dialog.findViewById((R.id.update_version));
                msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                msg.setText(Html.fromHtml(info.getInfo()));
                String infos = "发现新版本" + info.getVersion();
                DecimalFormat fnum = new DecimalFormat("#.0");
                infos += ",安装包大小" + fnum.format(info.getSize() / (1024.0 * 1024)) + "M";
                version.setText(infos + ",是否现在升级?");
            }
        } else {
            toNextPage();
        }
    }

    /* 使用线程下载apk */
    private void downloadApk(AppInfo appInfo) {
        // Runs DownloadTask on a new plain thread; its results come back only as mHandler
        // messages.
        new DownloadTask(appInfo).start();
    }

    /**
     * Reads the launch Intent: for VIEW or MAIN actions with a data Uri, a "jump" query parameter
     * equal to "album", as in ?jump=album, sets jumpToAlbumTemplate.
     */
    private void parseJumpParams() {
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String jump_to = uri.getQueryParameter("jump");
                if (jump_to.equals("album")) {
                    jumpToAlbumTemplate = true;
                }
            }
        }
    }

    /**
     * Logs in again with the uid and encrypted password saved in "mibaby_private"; an empty stored
     * password means there is nothing to reuse, so the login screen opens. The stored value is
     * decoded with CryptoUtils and sent with GetEinfo.getEinfo(this) to the application's login,
     * whose callbacks decide the next screen.
     */
    private void login() {
        // login with local info, check if the session still works
        SharedPreferences privateData = getSharedPreferences("mibaby_private", MODE_PRIVATE);
        String uid = privateData.getString("uid", "");
        String pwdenc = privateData.getString("pwd", "");
        if (!pwdenc.equals("")) {
            String pwd = CryptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", pwdenc);
            try {
                getApp().login(uid, pwd, GetEinfo.getEinfo(this), new MibabyApplication.LoginCompletedListener() {

                    @Override
                    public void onLoginSuccess(final String alias) {
                        // isLogined lets the skip button bypass a second login; navigation waits
                        // SPLASH_DISPLAY_LENGTH (2000 ms, or 1 ms after an ad) on mHandler, so it
                        // runs on the main thread.
                        isLogined = true;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The alias is registered with JPush before routing; the fromJPush
                                // extra on the launch Intent then picks between the push target
                                // and the normal next screen.
                                JPushInterface.setAlias(getApp(), 1, alias);
                                // 判断是否是从推送过来的消息分支
                                if (getIntent().getBooleanExtra("fromJPush", false)) {
                                    toNextPageFromJPush();
                                } else {
                                    toNextActivity();
                                }
                            }
                        }, SPLASH_DISPLAY_LENGTH);
                    }

                    @Override
                    public void onLoginAppServerFailed(String code, String msg, String detailMsg) {
                        Toast.makeText(SplashActivity.this, detailMsg, Toast.LENGTH_SHORT).show();
                        toLoginActivity();
                    }

                    @Override
                    public void onFailed(String code, String msg, String detailMsg) {
                        Toast.makeText(SplashActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        toLoginActivity();
                    }

                    @Override
                    public void onFirstLogin() {
                        // A first login also lands on MiLoginActivity, like the failure callbacks.
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, MiLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            toLoginActivity();
        }
    }

    /**
     * Shows the bundled agree.html in a non-cancelable dialog sized to 80% of the screen;
     * accepting records the acceptance and continues exactly as toNextPage would, while declining
     * only shows a toast and keeps the dialog open.
     */
    private void showAgreementDialog() {
        LayoutInflater factory = LayoutInflater.from(SplashActivity.this);
        final View DialogView = factory.inflate(R.layout.view_dialog_agreement, null);
        // 创建dialog
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(DialogView).setCancelable(false).show();
        // 将对话框的大小按屏幕大小的百分比设置
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        // The arithmetic is integer, so Math.round changes nothing: a 1081-pixel width gives 1081
        // * 4 / 5 = 864, dropping the .8.
        params.width = Math.round(displayWidth * 4 / 5);
        params.height = Math.round(displayHeight * 4 / 5);
        dialog.getWindow().setAttributes(params);

        Drawable d = new ColorDrawable(Color.TRANSPARENT);// 作用是去掉dialog默认白色边框
        dialog.getWindow().setBackgroundDrawable(d);
        mWebView = (WebView) DialogView.findViewById(R.id.webView);
        mWebView.setBackgroundColor(0);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.loadUrl("file:///android_asset/agree.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps every link out of the WebView; only URLs containing
                // "agreement" open the Agreement screen, and other links do nothing.
                if (url.contains("agreement")) {
                    Intent intent = new Intent(SplashActivity.this, Agreement.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        Button clause_submit = (Button) DialogView.findViewById(R.id.clause_submit);
        Button clause_cancel = (Button) DialogView.findViewById(R.id.clause_cancel);
        clause_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getApp().getSharedPreferences("count", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Pre-increment bumps both counters from the values toNextPage loaded, e.g. 0 to
                // 1, so the next launch's agreementNum check skips this dialog.
                editor.putInt("count", ++countNum);
                editor.putInt("agreementNum", ++agreementNum);
                editor.apply();// 异步提交

                // Same branch as toNextPage: an album link goes straight to login, otherwise the
                // ad request runs on the thread pool executor so it does not queue behind tasks on
                // the default serial executor.
                if (jumpToAlbumTemplate) {
                    login();
                } else {
                    mGetADTask = new SplashActivity.GetADTask();
                    mGetADTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                dialog.dismiss();
            }
        });
        clause_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SplashActivity.this, "只有同意才能继续使用眯宝贝的服务", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();

    }

    /**
     * 判断是否有足够的存储空间，不足时弹出提示框
     *
     * @return 空间不足返回true，否则返回false
     */
    public boolean checkStorage() {
        // The value from FileSizeUtil.getDataDirectorySizeLong() is compared with
        // MIN_STORAGE_SIZE; getStorageSize() is only logged.
        long sdSize = FileSizeUtil.getDataDirectorySizeLong();
        if (sdSize < MIN_STORAGE_SIZE) {
            Loger.d("SIZE", "" + FileSizeUtil.getStorageSize());
            View mview = LayoutInflater.from(SplashActivity.this).inflate(R.layout.update_dialog, null);
            // 弹出警告框
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(R.string.splash_activity_dialog_title)
                    .setMessage(R.string.splash_avtivity_dialog_message)
                    .setIcon(R.drawable.dialog_icon)
                    .setCancelable(false)
                    .setView(mview)
                    .setPositiveButton(R.string.commit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SplashActivity.this.finish();

                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        return false;
    }

    /* 安装下载的apk */
    public void installApk() {
        File apkfile = new File(Config.saveFileName);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Build.VERSION.SDK_INT >= 24 ?
                FileProvider.getUriForFile(this, "com.elneto.mibaby.fileprovider", apkfile)
                : Uri.fromFile(apkfile);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public MibabyApplication getApp() {
        return (MibabyApplication) this.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.splash);
            timer = new Timer();
            rlJump = (RelativeLayout) findViewById(R.id.rlJump);
            rlAD = (RelativeLayout) findViewById(R.id.rlAD);
            ADImg = (ImageView) findViewById(R.id.ADImg);
            numTextView = (TextView) findViewById(R.id.num);
            rlJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first keeps the countdown's onFinish from calling login a second
                    // time after this click.
                    downTimer.cancel();
                    if (!isLogined) {
                        login();
                    } else {
                        toMainActivity();
                    }
                }
            });
            ADImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps for which ClickUtils.isFastDoubleClick(6000) is true are ignored;
                    // otherwise the countdown stops and the ad page opens with the link, title and
                    // id from GetADTask, replacing this screen.
                    if (!ClickUtils.isFastDoubleClick(6000)) {
                        downTimer.cancel();
                        Intent intent = new Intent(SplashActivity.this, ADWebViewActivity.class);
                        intent.putExtra("url", ADUrl);
                        intent.putExtra("isAD", true);
                        intent.putExtra("title", title);
                        intent.putExtra("ADId", adId);
                        intent.putExtra("isfromSplashActivity", true);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            // Inflated before the version check because checkVersion passes this view to its
            // dialogs.
            view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
            checkAppinfoOrToLoginActivity();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /* 显示下载对话框 */
    public void showDownloadDialog(AppInfo appInfo) {
        // Builds the non-cancelable progress dialog, binding mProgress, percentage and resultText
        // for MyHandler, and only then starts the download so the first DOWN_UPDATE finds those
        // views.
        View progressView = LayoutInflater.from(this).inflate(R.layout.update_progress, null);
        mProgress = (ProgressBar) progressView.findViewById(R.id.progress);
        percentage = (TextView) progressView.findViewById(R.id.percentage);
        resultText = (TextView) progressView.findViewById(R.id.resultText);
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(progressView);
        builder.setIcon(R.drawable.dialog_icon);
        builder.setMessage("正在下载中...");
        builder.setCancelable(false);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 设置取消状态
                finish();
                // Clearing the flag makes DownloadTask stop after its current chunk.
                interceptFlag = false;
            }
        });
        builder.create().show();
        // 下载文件
        downloadApk(appInfo);
    }

    /**
     * Streams the package at appInfo.getDownload() into Config.saveFileName, creating the
     * Config.savePath directory if needed, and reports only through mHandler.
     */
    public class DownloadTask extends Thread {

        public AppInfo appInfo;

        public DownloadTask(AppInfo appInfo) {
            super();
            this.appInfo = appInfo;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(appInfo.getDownload());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream ins = conn.getInputStream();
                File file = new File(Config.savePath);
                boolean isDirectoryCreated = file.exists();
                if (!isDirectoryCreated) {
                    isDirectoryCreated = file.mkdir();
                }
                if (!isDirectoryCreated) {
                    Loger.d("isDirectoryCreated", "false");
                }
                String apkFile = Config.saveFileName;
                File ApkFile = new File(apkFile);
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;

                // Reads in chunks of 1024 * 200 = 204800 bytes.
                byte[] buffer = new byte[1024 * 200];
                while (true) {
                    int read = ins.read(buffer);
                    count += read;
                    // Percentage of the declared length: 512000 of 1024000 bytes gives (512000 /
                    // 1024000f) * 100 = 50; a DOWN_UPDATE goes out after every read.
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read of 0 or less ends the loop: DOWN_OVER is sent and the loop exits
                    // before the interceptFlag check.
                    if (read > 0)
                        fos.write(buffer, 0, read);
                    else {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    if (!interceptFlag) {
                        break;
                    }
                }
                fos.close();
                ins.close();
            } catch (SocketException se) {
                mHandler.sendEmptyMessage(DOWN_NET_ERROR);
                se.printStackTrace();
            } catch (IOException ie) {
                mHandler.sendEmptyMessage(DOWN_STORAGE_ERROR);
                ie.printStackTrace();
            }
        }
    }

    /**
     * Requires getApp().isLogined(); the album link wins over the usual choice between Main and
     * GuideCreateChild, which couldJumpMainPage decides.
     */
    private void toNextActivity() {
        Intent intent = new Intent();

        if (getApp().isLogined()) {
            if (jumpToAlbumTemplate) {
                intent.setClass(this, AlbumListActivity.class);
            } else {
                if (getApp().couldJumpMainPage()) {
                    intent.setClass(this, Main.class);
                } else {
                    intent.setClass(this, GuideCreateChild.class);
                }
            }
            startActivity(intent);

            finish();// 关闭此Activity
        } else {
            toLoginActivity();
        }
    }

    /**
     * Same Main or GuideCreateChild choice as toNextActivity, without the login or album checks;
     * the skip button uses it once isLogined is set.
     */
    private void toMainActivity() {
        Intent intent = new Intent();
        if (getApp().couldJumpMainPage()) {
            intent.setClass(this, Main.class);
        } else {
            intent.setClass(this, GuideCreateChild.class);
        }
        startActivity(intent);
        finish();
    }

    private void toLoginActivity() {
        // Finishing means back navigation from the login screen does not return here.
        startActivity(new Intent(SplashActivity.this, MiLoginActivity.class));
        finish();// 关闭此Activity
    }

    private void toNextPage() {
        // Reloads both counters from the "count" preferences on every call; an agreementNum of 0
        // or less, as on a first install, shows the agreement dialog, whose accept button then
        // performs the else branch itself.
        SharedPreferences sp = getSharedPreferences("count", MODE_PRIVATE);
        countNum = sp.getInt("count", 0);
        agreementNum = sp.getInt("agreementNum", 0);
        if (agreementNum <= 0) {
            showAgreementDialog();
        } else {

            if (jumpToAlbumTemplate) {
                login();
            } else {
                mGetADTask = new SplashActivity.GetADTask();
                mGetADTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void hasPermission(int requestCode) {
        // Opens the in-app download dialog for the appInfo stored by GetAppInfoTask; requestCode
        // is not consulted.
        showDownloadDialog(appInfo);
    }

    public static final int PERMISSON_REQUESTCODE = 11;
    public String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Fetches the splash ad on the thread pool; code "20004" with an entity shows the ad, while
     * any other result, a null, or an exception while handling it goes straight to login.
     */
    public class GetADTask extends AsyncTask<String, String, Result> {

        private GetADTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAD(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            try {
                if (result != null && result.getCode().equals("20004") && result.entity != null) {
                    SPLASH_DISPLAY_LENGTH = 1;// 有广告的话，启动页就不用再停留了
                    JSONObject json = (JSONObject) result.entity;
                    // Gson maps the JSON text into ADbean; show_duration is in seconds and sets
                    // the countdown length below.
                    ADbean ad = new Gson().fromJson(json.toString(), ADbean.class);
                    int duration = ad.getShow_duration(); // 秒
                    ADUrl = ad.getLink_url();
                    title = ad.getName();
                    adId = ad.getAdvt_id();
                    String imageUrl = ad.getImage_url();
                    // DiskCacheStrategy.NONE keeps the ad image out of Glide's disk cache; the
                    // skip area is made visible and the countdown started only when the image is
                    // ready.
                    com.bumptech.glide.Glide.with(SplashActivity.this).load(imageUrl)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource,
                                                            @Nullable Transition<? super Drawable> transition) {
                                    ADImg.setImageDrawable(resource);
                                    rlJump.setVisibility(View.VISIBLE);
                                    downTimer.start();

                                }
                            });

                    // 广告倒计时
                    downTimer = new CountDownTimer(duration * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            numTextView.setText("1");
                            login();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // millisUntilFinished / 1000 is long division, so 4999 ms shows 4 + 1
                            // = 5 and 999 ms shows 1; onFinish then writes "1" and calls login.
                            numTextView.setText((Math.round((millisUntilFinished) / 1000) + 1) + "");
                        }
                    };
                    // rlAD becomes visible right away, before Glide delivers the image.
                    rlAD.setVisibility(View.VISIBLE);

                } else {
                    login();
                }

            } catch (Exception e) {
                login();
            }
        }
    }

    /**
     * Routes a push-opened launch by the "type" field of the JSON in the cn.jpush.android.EXTRA
     * extra. Most types open one detail screen with the "id" field and a from marker, types "2"
     * and "3" first fetch the grow record through GetGrowTask, and unknown types open Main. A
     * missing "type" or "id" throws JSONException, which is only printed.
     */
    private void toNextPageFromJPush() {
        Bundle bundle = getIntent().getExtras();
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // 不包含extras的推送直接进入首页
        if (extras == null || extras.trim().equals("") || extras.trim().equals("{}")) {
            startActivity(new Intent(this, Main.class));
            finish();
            return;
        }
        try {
            JSONObject extrasJO = new JSONObject(extras);
            String type = extrasJO.getString("type");
            switch (type) {
                case "1": {
                    Intent intent = new Intent(this, MessageActivity.class);
                    intent.putExtra("from", "push");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "4": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, NoticeDetail.class);
                    intent.putExtra("from", "push");
                    intent.putExtra("noticeId", id);
                    startActivity(intent);
                    finish();
                    break;
                }
                case "2": {
                    String id = extrasJO.getString("id");
                    //访问接口获取动态的详细信息
                    GetGrowTask task = new GetGrowTask();
                    task.execute(id);
                    break;
                }
                case "3": {
                    String id = extrasJO.getString("id");
                    GetGrowTask task = new GetGrowTask();
                    task.execute(id);
                    break;
                }
                case "5": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, ClassAlbumActivity.class);
                    intent.putExtra("from", "push");
                    intent.putExtra("classId", id);
                    startActivity(intent);
                    finish();
                    break;
                }
                case "6": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, MiChildPage.class);
                    intent.putExtra("from", "push");
                    intent.putExtra("childId", id);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                    finish();
                    break;
                }
                case "8": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, PolicyNoticeDetail.class);
                    // From here on (types 8, 9, 10, 13 and 18) the target is started with NEW_TASK
                    // and CLEAR_TOP, unlike the earlier cases.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "push");
                    intent.putExtra("noticeId", id);
                    startActivity(intent);
                    finish();
                    break;
                }
                case "9": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, AttendNotice.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", true);
                    intent.putExtra("childId", id);

                    startActivity(intent);
                    finish();
                    break;
                }
                case "10": {
                    String id = extrasJO.getString("id");
                    Intent intent = new Intent(this, AttendNotice.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", true);
                    intent.putExtra("childId", id);
                    startActivity(intent);
                    finish();
                    break;
                }
                // This case has no braces, so its intent variable is declared in the switch's
                // scope and case "18" assigns to it; adding braces here would break case "18".
                case "13": //一键求助
                    String sosId = extrasJO.getString("id");
                    Intent intent = new Intent(this, OneKyeHelpDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from",true);
                    intent.putExtra("helpId",sosId);
                    startActivity(intent);
                    finish();
                    break;
                case "18":
                    intent = new Intent(this, CollectInfoActivity.class);
                    // getUserInfo() must return non-null here, since isTeacher is read from it
                    // directly.
                    intent.putExtra("isTeacher", getApp().getUserInfo().isTeacher());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    startActivity(new Intent(this, Main.class));
                    finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports an ad click through ApiClient.clickAD; activity must be assigned before execute
     * because doInBackground reads activity.getApp() and activity.adId. The result is not used.
     */
    public class ClickADTask extends AsyncTask<String, String, Result> {
        public SplashActivity activity;

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.clickAD(activity.getApp(), activity.adId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }

    }

    /**
     * Loads one grow record for push types "2" and "3". On success it appends the parsed
     * GrowDetail to the application's shared grows list and opens ViewGrow with its id. On a null
     * result, null entity or exception it falls back to the login screen.
     */
    public class GetGrowTask extends AsyncTask<String, Object, Result> {

        private GetGrowTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            // strings[0] is the push id passed to execute, so execute must be called with exactly
            // that argument.
            String growId = strings[0];
            try {
                return ApiClient.getGrow(getApp(), growId);
            } catch (Exception e) {
                // The exception is published so that onProgressUpdate can open the login screen
                // from the main thread.
                publishProgress(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result == null || result.entity == null) {
                toLoginActivity();
                return;
            }

            List<GrowDetail> grows = getApp().getGrows();
            try {
                if (result.entity instanceof JSONObject) {
                    JSONObject jo = (JSONObject) result.entity;
                    GrowDetail gd = GrowDetail.parse(jo);
                    grows.add(gd);
                    Intent intent = new Intent(SplashActivity.this, ViewGrow.class);
                    intent.putExtra("com.elneto.mibaby.GROW_ID", gd.getId());
                    intent.putExtra("grow", "grow");
                    intent.putExtra("from", "push");
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                toLoginActivity();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Only Exception values published from doInBackground trigger the login screen.
            if (values[0] instanceof Exception) {
                toLoginActivity();
            }
        }
    }
}

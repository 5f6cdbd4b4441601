/*
 * Account deletion screen: a WebView shows the bundled writeenoff.html asset, and the delete
 * button is enabled only while the checkbox is ticked. Teacher accounts get a toast instead. Other
 * users confirm in a dialog, after which WriteOffTask calls ApiClient.writeOff off the main thread
 * and onPostExecute either runs cancelation or shows a message. cancelation logs out, wipes two
 * preference files, closes the tracked activities and opens a fresh login task.
 */
package com.elneto.mibaby.me.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.utils.ActivityCollector;

public class WriteenOffAcitivity extends BabyActivity {
    public Button btnWriteenOff;
    public WebView mWebView;
    public CheckBox checkBox;

    private void findView() {
        btnWriteenOff = (Button) findViewById(R.id.btn_writeen_off);
        mWebView=(WebView) findViewById(R.id.webView);
        checkBox= (CheckBox) findViewById(R.id.checkBox);
    }

    public void back(View v) {
        finish();
    }

    private void initView(){
        btnWriteenOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teachers cannot delete their account here; the toast tells them to contact the
                // campus administrator.
                if (getApp().getUserInfo().isTeacher()){
                    Toast.makeText(WriteenOffAcitivity.this,"请联系校园管理员注销",Toast.LENGTH_SHORT).show();
                }else {
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(WriteenOffAcitivity.this);
                    // setCancelable(false) means Back or an outside tap cannot close the dialog,
                    // so one of the two buttons has to be chosen.
                    mAlertDialog.setTitle("注销确认").setIcon(R.drawable.dialog_icon)
                            .setMessage("确认要注销吗").setCancelable(false)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("注销", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // THREAD_POOL_EXECUTOR runs the task in parallel rather than
                                    // queuing it behind other AsyncTasks on the default serial
                                    // executor.
                                    new WriteOffTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                    mAlertDialog.show();
                }
            }
        });

        // JavaScript is enabled for the page, which is loaded from the app's assets folder.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/writeenoff.html");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled and clickable are toggled together, so an unticked box blocks taps
                // through either flag.
                if (isChecked) {
                    btnWriteenOff.setEnabled(true);
                    btnWriteenOff.setClickable(true);
                } else {
                    btnWriteenOff.setEnabled(false);
                    btnWriteenOff.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writeen_off_acitivity);
        findView();
        initView();
    }

    public class WriteOffTask extends AsyncTask<String, Object, Result> {
        /**
         * The private constructor limits creation to this activity.
         */
        private WriteOffTask() {}

        @Override
        public Result doInBackground(String... params) {
            // Any exception is printed and turned into a null result, which onPostExecute reports
            // with the net_error string.
            try {
                 return ApiClient.writeOff(getApp(),getApp().getUserInfo().getId());
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // Only codes "60014" and "60016" lead to cancelation; any other code shows the
                // server's message. The surrounding catch logs failures such as a null code
                // instead of crashing on the UI thread.
                if (null != result) {
                    if(result.getCode().equals("60014")||result.getCode().equals("60016")) {
                       cancelation();
                    }else {
                        Toast.makeText(WriteenOffAcitivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WriteenOffAcitivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelation() {
        // Order matters: both logouts run first, then the "mibaby_private" and "mibaby_config"
        // files are cleared, and only then are the tracked activities finished. CLEAR_TASK with
        // NEW_TASK starts the login screen on an empty back stack, so Back cannot return to a
        // logged-in screen.
        getApp().manager().logout();
        getApp().SDKLogout();
        //清除登录信息
        getSharedPreferences("mibaby_private", MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences("mibaby_config", MODE_PRIVATE).edit().clear().apply();
        ActivityCollector.finishAll();
        Intent intent = new Intent(WriteenOffAcitivity.this, MiLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

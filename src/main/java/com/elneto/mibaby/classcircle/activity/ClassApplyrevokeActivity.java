/*
 * Shows the school and class of a pending class application and lets a creator withdraw it. The
 * button opens a confirm dialog, and confirming runs ApplyRevokeTask, which calls
 * ApiClient.applyRevoke off the main thread. On success the task marks the child's status "0" and
 * opens Main with a revoke flag. onResume reloads the current child so the shown school and class
 * follow it.
 */
package com.elneto.mibaby.classcircle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.Main;

/**
 * 班级申请中,撤销申请页面
 *
 */

public class ClassApplyrevokeActivity extends BabyActivity {


    public TextView   applying_school;//正在申请中的学校
    public TextView   applying_class;//正在申请中的班级
    public TextView   apply_but;
    public ChildInfo child;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_class_applying);

        child = getApp().getCurrentChild();

        //正在申请中的学校,班级
        applying_school = (TextView) findViewById(R.id.applying_school);
        applying_class = (TextView) findViewById(R.id.applying_class);

        //按钮
        apply_but = (TextView) findViewById(R.id.apply_but);

        // Only a child whose isCreator is "1" gets a visible button with a click listener;
        // otherwise the button keeps its layout visibility and has no listener.
        if ("1".equals(child.getIsCreator())) {
            apply_but.setVisibility(View.VISIBLE);
            apply_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toApplyRevoke();
                }
            });
        }
    }


    /**
     * 撤销申请弹窗
     */
    private void toApplyRevoke() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassApplyrevokeActivity.this);
        builder.setMessage("确定撤销申请?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind
                // other AsyncTasks on the default serial executor.
                new ApplyRevokeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public class ApplyRevokeTask extends AsyncTask<String, Object, Result> {

        public ProgressDialog progressDialog;

        private ApplyRevokeTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ClassApplyrevokeActivity.this);
            progressDialog.setMessage(getString(R.string.isGetting));
            progressDialog.show();
        }

        @Override
        public Result doInBackground(String... params) {
            // The request uses the id from getMyDefaultChild, not the child field taken from
            // getCurrentChild.
            String curChildId = getApp().getMyDefaultChild().getId();
            try {
                return ApiClient.applyRevoke(getApp(), curChildId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception yields null, which onPostExecute never treats as success.
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            super.onPostExecute(result);

            try {
                // The progress dialog is dismissed before the result is inspected, so it closes
                // whatever code comes back.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only 21004 counts as success and only 21005 as failure; any other code closes
                // the dialog without a message.
                if (result != null && result.getCode().equals("21004")) {
                    Toast.makeText(ClassApplyrevokeActivity.this, "撤销已成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ClassApplyrevokeActivity.this, Main.class);
                    //回到main,并且更新状态到revoke
                    child.setStatus("0");
                    intent.putExtra("revoke",true);
                    startActivity(intent);
                } else if (result.getCode().equals("21005")) {
                    Toast.makeText(ClassApplyrevokeActivity.this, "撤销申请失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    @Override
    public void onResume() {
        // The child is fetched again on each resume so the labels show the current child's school
        // and class even if it changed while this screen was paused.
        child = getApp().getCurrentChild();
        applying_school.setText(child.getSchoolName());
        applying_class.setText(child.getClassName());
        super.onResume();
    }

}

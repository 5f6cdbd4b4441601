/*
 * A screen with one card-number field. addCard checks the trimmed input and runs AddCardTask on
 * the thread pool; the task's result then decides whether to show a network error, show the
 * server's message, or show it and also close the screen.
 */
package com.elneto.mibaby.attendance.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

/**
 * Binds an attendance card to the child given by the "childId" and "childName" extras. A bound card
 * closes the screen with RESULT_OK, so AttendanceCardActivity reloads its cards.
 */
public class AddCardActivity extends BabyActivity {

    public EditText etCardNo;
    public String childId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // Kept for the background call; a missing extra leaves it null.
        childId = getIntent().getStringExtra("childId");
        ((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("childName"));
        etCardNo = (EditText) findViewById(R.id.etCardNo);
    }

    public void back(View view) {
        finish();
    }

    public void addCard(View view) {
        // Trimmed, so input made only of spaces counts as empty and is refused before any request
        // is sent.
        String cardNo = etCardNo.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            Toast.makeText(this, "请输入考勤卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of queuing
        // it behind them serially.
        new AddCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardNo);
    }

    public class AddCardTask extends AsyncTask<String, Object, Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                // Runs off the main thread; any exception is printed and turned into null, which
                // onPostExecute shows as a network error.
                return ApiClient.addCardTask(getApp(), childId, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // An answer without a code is treated the same as a failed request.
            if (result == null || result.getCode() == null) {
                Toast.makeText(AddCardActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Every answer that has a code shows the server's message, refusals included; only the
            // bind code also closes the screen.
            Toast.makeText(AddCardActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            // 25051 lists the cards and 25057 deletes one; 25053 binds one.
            if (result.getCode().equals("25053")) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}

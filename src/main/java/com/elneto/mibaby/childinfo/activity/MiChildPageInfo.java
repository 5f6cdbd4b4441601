package com.elneto.mibaby.childinfo.activity;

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

import org.json.JSONObject;

/**
 * 孩子的个人信息：姓名、性别、生日、班级和学校。孩子由 extra "childId" 指定，没有时为当前孩子。
 */
public class MiChildPageInfo extends BabyActivity {

    public String childId;
    public TextView tvName, tvGender, tvBirthday, tvClass, tvSchool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_page_info);
        tvName = (TextView) findViewById(R.id.tvName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvClass = (TextView) findViewById(R.id.tvClass);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        childId = getIntent().getStringExtra("childId");
        if (childId == null && getApp().getCurrentChild() != null) {
            childId = getApp().getCurrentChild().getId();
        }
        new GetChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View view) {
        finish();
    }

    public class GetChildTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getChild(getApp(), childId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || !"20004".equals(result.getCode()) || !(result.entity instanceof JSONObject)) {
                Toast.makeText(MiChildPageInfo.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ChildInfo child = ChildInfo.parse((JSONObject) result.entity);
            tvName.setText(child.getName());
            tvGender.setText("1".equals(child.getGender()) ? "男" : "女");
            tvBirthday.setText(child.getmBirthday());
            tvClass.setText(child.getClassName());
            tvSchool.setText(child.getSchoolName());
        }
    }
}

/*
 * Shows the detail of one health record, for a child or for the logged-in teacher, on a given
 * date. onCreate reads childId, date and isTeacher from the intent and binds every field view. It
 * then shows the retire row for teachers or the class row for children, and starts GetDetail.
 * GetDetail calls the child endpoint with childId or the teacher endpoint with the user's id. On
 * code "20004" it parses a JSON array of InfoBean and passes the first element to setText. A
 * failed fetch or missing entity shows a toast. Parse errors are only printed, and an empty array
 * changes nothing on screen.
 */
package com.elneto.mibaby.epidemicSituation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class CollectDetailActivity extends BabyActivity {
    public String childId;
    public String date;
    public boolean isTeacher;
    public TextView tvChildName;
    public TextView tvCity;
    public TextView tvSchool;
    public TextView tvClass;
    public TextView tvTemplerature;
    public TextView tvAdress;
    public TextView tvJiGuan;
    public TextView tvGL;
    public TextView tvYT;
    public TextView tvHB;
    public TextView tvOther;
    public TextView tvDate;
    public TextView tvFerver;
    public RelativeLayout rlTuiXiu;
    public RelativeLayout rlClass;
    public TextView tvTuiXiu;

    /**
     * Turns coded integers into labels. native_place 1, 2 and 3 map to three texts, and any other
     * value leaves the field blank. Each yes/no flag shows "否" only for 0 and "是" for any other
     * value, so is_quarantine 2 shows "是".
     */
    private void setText(InfoBean bean) {
        tvChildName.setText(bean.getName());
        tvCity.setText(bean.getRegion());
        tvSchool.setText(bean.getSchool_name());
        tvClass.setText(bean.getClass_name());
        tvTemplerature.setText(bean.getTemperature());

        tvAdress.setText(bean.getAddress());
        tvOther.setText(bean.getArrive_other_regions());
        tvDate.setText(bean.getCreate_time());

        String address = "";
        switch (bean.getNative_place()) {
            case 1:
                address = "内地";
                break;
            case 2:
                address = "港澳台";
                break;
            case 3:
                address = "外籍";
                break;
        }
        tvJiGuan.setText(address);

        tvGL.setText(bean.getIs_quarantine() == 0 ? "否" : "是");
        tvYT.setText(bean.getLeave_residence() == 0 ? "否" : "是");
        tvHB.setText(bean.getArrive_in_wuhan() == 0 ? "否" : "是");
        tvFerver.setText(bean.getFever() == 0 ? "否" : "是");
        tvTuiXiu.setText(bean.getIs_retire() == 0 ? "否" : "是");

    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        childId = this.getIntent().getStringExtra("childId");
        date = this.getIntent().getStringExtra("date");
        // isTeacher defaults to false when the extra is missing, which selects the child path.
        // childId is used only on that path.
        isTeacher = this.getIntent().getBooleanExtra("isTeacher", false);
        tvChildName = this.findViewById(R.id.tvChildName);
        tvCity = this.findViewById(R.id.tvCity);
        tvSchool = this.findViewById(R.id.tvSchool);
        tvClass = this.findViewById(R.id.tvClass);
        tvTemplerature = this.findViewById(R.id.tvTemplerature);
        tvAdress = this.findViewById(R.id.tvAdress);
        tvJiGuan = this.findViewById(R.id.tvJiGuan);
        tvGL = this.findViewById(R.id.tvGL);
        tvYT = this.findViewById(R.id.tvYT);
        tvHB = this.findViewById(R.id.tvHB);
        tvOther = this.findViewById(R.id.tvOther);
        tvDate = this.findViewById(R.id.tvDate);
        tvFerver = this.findViewById(R.id.tvFerver);
        rlTuiXiu = this.findViewById(R.id.rlTuiXiu);
        rlClass = this.findViewById(R.id.rlClass);
        tvTuiXiu = this.findViewById(R.id.tvTuiXiu);
        // The two rows swap visibility by role. The retire flag shows only for teachers and the
        // class name only for children, though setText fills both text views either way.
        if (isTeacher) {
            rlTuiXiu.setVisibility(View.VISIBLE);
            rlClass.setVisibility(View.GONE);
        } else {
            rlTuiXiu.setVisibility(View.GONE);
            rlClass.setVisibility(View.VISIBLE);
        }

        new GetDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetDetail extends AsyncTask<String, Object, Result> {

        private GetDetail() {}

        @Override
        public Result doInBackground(String... strings) {
            try {
                // The endpoint depends on isTeacher. The child record is keyed by childId, and the
                // teacher record by the logged-in user's id. Both use the same date.
                if (!isTeacher) {
                    return ApiClient.getHelthDetail(getApp(), childId, date);
                } else {
                    return ApiClient.getTHelthDetail(getApp(), getUserInfo().getUserId(), date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            // Null is returned after any exception, and onPostExecute treats it as the
            // abnormal-data case.
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            // Checked before getCode so a failed fetch or an empty entity shows the message
            // instead of throwing.
            if (result == null || result.entity == null) {
                Toast.makeText(CollectDetailActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();
            } else if (result.getCode().equals("20004")) {
                JSONArray json = (JSONArray) result.entity;
                try {
                    Gson gson = new Gson();
                    ArrayList<InfoBean> arrayList = gson.fromJson(json.toString(),
                            new TypeToken<ArrayList<InfoBean>>() {
                            }.getType());

                    // Only the first element of the array is displayed. An empty array leaves the
                    // views as they were when inflated.
                    if (arrayList.size() > 0) {
                        InfoBean teacherHelthInfo = arrayList.get(0);

                        setText(teacherHelthInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}

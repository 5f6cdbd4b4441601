/*
 * Shows one album's making progress for a class and lets the user send a reminder about it.
 * onCreate takes classId and albumId from the launching Intent and binds the list. It sets an
 * adapter over the shared parentUsers list and starts a background statistics request. It then
 * inflates the header the response fills. When the response arrives, it sets the header texts,
 * cover image and counters, and refills parentUsers so the adapter shows one row per entry. The
 * remind button starts a separate request that uses only albumId and shows the outcome as a toast.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.adapter.ParentMadeAdapter;
import com.elneto.mibaby.albumproduct.bean.ParentUser;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParentMadeActivity extends BabyActivity {

    public TextView tvSendRemind;
    public ListView listView;
    public ParentMadeAdapter adapter;
    public GetStatisticsDetailTask getDetailTask;
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    public List<ParentUser> parentUsers = new ArrayList<ParentUser>();
    public String classId;
    public String templateId;
    public String albumId;

    public TextView tvClassName;
    public TextView tvProgress;
    public TextView tvTime;
    public ImageView ivImage;
    public TextView tvContent;
    public TextView templateSize; // 模版尺寸
    public TextView photoNum; // 照片数
    public TextView tvEdition;
    public TextView tvCoverColor;
    public TextView tvPrize;
    public TextView tvAll;
    public TextView tvFinish;
    public TextView tvNoFinish;
    public String className;
    /**
     * These counters stay 0 when the response lacks their keys, and the header texts built from
     * them then show 0.
     */
    public int childNumber;
    public int allNum;
    public int noFinish;
    public int finish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_made);
        // A missing extra yields null, which is passed unchanged to both API calls.
        classId = getIntent().getStringExtra("classId");
        albumId = getIntent().getStringExtra("albumId");
        // findViews must run first because initView attaches the listener and adapter to the views
        // it looks up.
        findViews();
        initView();
        // The header is created after the request has started. This is possible because
        // onPostExecute runs on the main thread, which cannot process it until onCreate has
        // returned and every header field is assigned.
        setHeadView();
    }

    private void setHeadView() {
        // The header is inflated with no parent and added to the ListView, so it scrolls together
        // with the rows.
        View headView = LayoutInflater.from(this).inflate(R.layout.statistics_detail_head, null);
        tvClassName = (TextView) headView.findViewById(R.id.tvClassName);
        tvProgress = (TextView) headView.findViewById(R.id.tvProgress);
        tvTime = (TextView) headView.findViewById(R.id.tvTime);
        ivImage = (ImageView) headView.findViewById(R.id.ivImage);
        tvContent = (TextView) headView.findViewById(R.id.tvContent);

        templateSize = (TextView) headView.findViewById(R.id.templateSize);
        photoNum = (TextView) headView.findViewById(R.id.photoNum);
        tvEdition = (TextView) headView.findViewById(R.id.tvEdition);
        tvCoverColor = (TextView) headView.findViewById(R.id.tvCoverColor);
        tvPrize = (TextView) headView.findViewById(R.id.tvPrize);
        tvAll = (TextView) headView.findViewById(R.id.tvAll);
        tvNoFinish = (TextView) headView.findViewById(R.id.tvNoFinish);
        tvFinish = (TextView) headView.findViewById(R.id.tvFinish);
        tvPrize = (TextView) headView.findViewById(R.id.tvPrize);
        listView.addHeaderView(headView);
    }

    /**
     * Takes a View so that it matches the signature of a click handler.
     */
    public void back(View v) {
        finish();
    }

    private void findViews() {
        tvSendRemind = (TextView) findViewById(R.id.tvSendRemind);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initView() {
        tvSendRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new task on the thread pool, so repeated clicks send
                // parallel requests.
                new remindPatriarchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        adapter = new ParentMadeAdapter(this, parentUsers);
        listView.setAdapter(adapter);
        getDetailTask = new GetStatisticsDetailTask();
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the serial default executor.
        getDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the statistics for classId and albumId off the main thread and applies the response
     * to the header and list on the main thread.
     */
    public class GetStatisticsDetailTask extends AsyncTask<String, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Any exception becomes a null result, which onPostExecute reports as a network
                // error.
                return ApiClient.getStatisticsDetail(getApp(), classId, albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result == null || result.entity == null) {
                Toast.makeText(ParentMadeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            String message = result.getMessage();
            // Only code "40710" is applied to the screen. Any other code shows the server's
            // message and leaves the views unchanged.
            if (result.getCode().equals("40710")) {
                try {
                    // The entity must be a JSONObject. Anything else throws a ClassCastException,
                    // which is caught below, and nothing is updated.
                    JSONObject data = (JSONObject) result.entity;
                    // Every key is optional, and a missing key leaves the matching view with its
                    // previous text.
                    if(data.has("create_time")){
                        tvTime.setText(data.getString("create_time"));
                    }
                    if(data.has("cover_real_width")&&data.has("cover_real_height")){
                        // For example, width "210" and height "297" are joined with "*" and
                        // followed by "mm", giving 210*297mm.
                        templateSize.setText("尺寸："+data.getString("cover_real_width")+"*"+data.getString("cover_real_height")+"mm");
                    }
                    if(data.has("image_count")){
                        photoNum .setText("照片数："+data.getString("image_count")+"张");
                    }
                    if(data.has("title")){
                        String title = data.getString("title");
                        tvContent.setText(title);
                    }
                    if (data.has("template_id")) {
                        templateId = data.getString("template_id");
                    }
                    if (data.has("edtion_name")) {
                        String platform = data.getString("edtion_name");
                        tvEdition.setText("款式："+platform);
                    }
                    if(data.has("cover_color")){
                        String coverColor = data.getString("cover_color");
                        tvCoverColor.setText("封面颜色："+coverColor);
                    }
                    if(data.has("real_price")){
                        String realPrice = data.getString("real_price");
                        tvPrize.setText(realPrice);
                    }
                    if (data.has("image")) {
                        String imgUrl = data.getString("image");
                        ImageLoader.getInstance().displayImage(imgUrl, ivImage, MibabyApplication.defaultHomeworkImg);
                    }
                    // The child count and class name are kept in fields so that both header lines
                    // below can combine them. For example, a class name with child_number 30 and
                    // finish 12 gives a progress of 12/30.
                    if (data.has("child_number")) {
                        childNumber = data.getInt("child_number");
                    }
                    if (data.has("class_name")) {
                        className = data.getString("class_name");
                    }
                    if (data.has("all_num")) {
                        allNum = data.getInt("all_num");
                        tvAll.setText(allNum+"");
                    }
                    if (data.has("no_finish")) {
                        noFinish = data.getInt("no_finish");
                        tvNoFinish.setText(noFinish+"");
                    }
                    if (data.has("finish")) {
                        finish = data.getInt("finish");
                        tvFinish.setText(finish+"");
                    }
                    // These two lines run on every successful response, including one without
                    // class_name, where the name shows as null.
                    tvClassName.setText(className+"（"+childNumber+"人）");
                    tvProgress.setText("进度统计："+finish+"/"+childNumber);
                    if (data.has("childs")) {
                        // Clearing first replaces the rows instead of appending to them. When
                        // "childs" is absent, the old rows remain.
                        parentUsers.clear();
                        parentUsers.addAll(ParentUser.parse(data.getJSONArray("childs")));
                    }
                    // This call is needed because the adapter only redraws when told that
                    // parentUsers changed.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ParentMadeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to send a reminder for albumId and reports the server's reply as a toast.
     */
    public class remindPatriarchTask extends AsyncTask<String, String, Result> {
        /**
         * Although private, this constructor can still be called from the enclosing activity's
         * click listener because the class is nested.
         */
        private remindPatriarchTask() {
        }

        @Override
        public Result doInBackground(String... arg0) {
            Result result = null;
            try {
                result = ApiClient.remindPatriarch(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Both the "40800" branch and the other branch show the server's message. Only a null
            // result, caused by an exception, shows the network error text.
            if(result != null){
                if(result.getCode().equals("40800")){
                    Toast.makeText(ParentMadeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ParentMadeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(ParentMadeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

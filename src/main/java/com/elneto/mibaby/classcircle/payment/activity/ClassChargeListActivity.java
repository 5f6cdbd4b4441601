/*
 * Lists a class's charges for a parent. onCreate reads the class id, wraps the refresh layout in a
 * loading holder and calls loadData; pull-to-refresh calls loadData again. Each load runs
 * GetClassChargeTask on the thread pool, and its onPostExecute parses the server entity into
 * ChargeBean items and hands them to the adapter. Every outcome ends the loading state and the
 * refresh animation. Tapping an item opens PayManageTabActivity2 with the class id and the charge
 * id.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.classcircle.adapter.ClassChargeListAdapter;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.classcircle.payment.bean.ChargeBean;
import com.elneto.mibaby.common.MiLoading;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.schooltopup.view.MiDoHomeWorkHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
* Description:家长查看班级收费列表
*/
public class ClassChargeListActivity extends AppCompatActivity{

    public String classId;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ClassChargeListAdapter adapter;

    public MiLoading.Holder holder;

    /**
     * Starts empty and is replaced wholesale by each successful parse in onPostExecute.
     */
    public List<ChargeBean>chargeBeanList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_charge_list);
        classId = getIntent().getStringExtra("classId");
        chargeBeanList = new ArrayList<>();
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The holder shows a loading state over the refresh layout until onPostExecute calls
        // showLoadSuccess, which every branch there does.
        holder = MiLoading.getDefault().wrap(refreshLayout);
        holder.showLoading();
        refreshLayout.setRefreshHeader(new MiDoHomeWorkHeaderView(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                loadData();
            }
        });
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        adapter=new ClassChargeListAdapter(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The clicked ChargeBean supplies the charge id, and the class id comes from the intent
        // extra read at the start of onCreate.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ChargeBean>() {
            @Override
            public void onItemClick(int position, ChargeBean data) {
                Intent intent=new Intent(ClassChargeListActivity.this,PayManageTabActivity2.class);
                intent.putExtra("classId",classId);
                intent.putExtra("chargeId",data.getCharge_id());
                startActivity(intent);
            }
        });
        loadData();
    }

    public GetClassChargeTask mGetClassChargeTask;
    /**
     * Builds a new task on every call because an AsyncTask instance can run only once;
     * mGetClassChargeTask keeps only the latest one.
     */
    private void loadData(){
        mGetClassChargeTask = new GetClassChargeTask();
        mGetClassChargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public class GetClassChargeTask extends AsyncTask<GrowDetail, Object, Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(GrowDetail... params) {
            // Stays null when the request throws, and onPostExecute then ends up in its catch
            // block.
            Result r = null;
            try {
                r = ApiClient.getClassChargeList(classId);
            } catch (Exception e) {
                e.printStackTrace();
                this.publishProgress(e);
            }
            return r;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // Only this exact response code counts as success, and its entity is cast to a
                // JSONArray of charge records; any other code shows the server's message instead.
                if (result.getCode().equals("60041")) {
                    Gson gson = new Gson();
                    JSONArray jsonArray = (JSONArray) result.entity;
                    // Gson decodes the array's JSON text into ChargeBean objects; the TypeToken
                    // keeps the generic list type at runtime.
                    chargeBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ChargeBean>>() {}.getType());
                    // The parsed items are added to the adapter, and notifyDataSetChanged redraws
                    // the list after the loading and refresh states end.
                    adapter.addDatas(chargeBeanList);
                    holder.showLoadSuccess();
                    refreshLayout.finishRefresh();
                    adapter.notifyDataSetChanged();
                } else {
                    holder.showLoadSuccess();
                    refreshLayout.finishRefresh();
                    Toast.makeText(ClassChargeListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A null result, an entity that is not a JSONArray or a Gson failure lands here;
                // loading and refresh end the same way and a generic network error is shown.
                holder.showLoadSuccess();
                refreshLayout.finishRefresh();
                Toast.makeText(ClassChargeListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void back(View v) {
        finish();
    }

}

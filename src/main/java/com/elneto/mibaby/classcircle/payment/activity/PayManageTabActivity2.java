/*
 * Shows the pupils attached to one charge in a three-page pager, split by pay state into unpaid,
 * paid and no-bill lists, and puts each list's size into its tab label. onCreate reads the charge
 * and class ids and builds the tabs and pages once. Every onResume starts GetChargeDetailTask,
 * which shows a blocking progress dialog, fetches the charge detail off the main thread and hands
 * the parsed list to filter. filter pushes each sub-list into the fragment fields, which
 * ViewPagerAdapter.instantiateItem keeps pointing at the fragments the FragmentManager actually
 * hosts. The click listeners, the page listener, fragmentList and instantiateItem all share the
 * tab order 0, 1, 2.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.payment.bean.ChildPayBean;
import com.elneto.mibaby.classcircle.payment.fragment.NeedPayFragment2;
import com.elneto.mibaby.classcircle.payment.fragment.NoNeedPayFragment2;
import com.elneto.mibaby.classcircle.payment.fragment.SuccessPayFragment2;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 付款管理页面，获取详情 缴费对象以及缴费状态
 */
public class PayManageTabActivity2 extends BabyActivity {
    /**
     * successPay is bound to the view with id noPay, and it selects page 1.
     */
    public TextView needPay,noNeedPay,successPay;
    public ViewPager payManagerViewPager;
    public NeedPayFragment2 needPayFragment;
    public SuccessPayFragment2 successPayFragment;
    public NoNeedPayFragment2 noNeedPayfragment;
    /**
     * Pages in tab order: index 0 unpaid, 1 paid, 2 no bill. getCount and getItem read this list,
     * and instantiateItem overwrites its entries with the hosted fragments.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public ViewPagerAdapter adapter;
    /**
     * Comes from the intent but is replaced by the application's class id for user type "11". It
     * is sent with chargeId in every detail request.
     */
    public String classId;
    public String chargeId;
    public ProgressDialog progressDialog;
    public void back(View v){
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_manage_tab2);
        chargeId = getIntent().getStringExtra("chargeId");
        classId = getIntent().getStringExtra("classId");
        if(getUserInfo().getUserType().equals("11")) {
            classId = getApp().getClassId();
        }
        // Created once here, then shown by onPreExecute and dismissed by onPostExecute of each
        // GetChargeDetailTask run.
        progressDialog = new ProgressDialog(this);
        initView();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads all three lists.
        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queueing behind
        // them on the serial executor.
        mGetChargeDetailTask = new GetChargeDetailTask();
        mGetChargeDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView(){
        needPay = (TextView) findViewById(R.id.needPay);
        noNeedPay = (TextView) findViewById(R.id.noNeedPay);
        successPay = (TextView) findViewById(R.id.noPay);
        payManagerViewPager = (ViewPager) findViewById(R.id.payManagerViewPager);
        needPayFragment = NeedPayFragment2.newInstance();
        successPayFragment = SuccessPayFragment2.newInstance();
        noNeedPayfragment = NoNeedPayFragment2.newInstance();
        fragmentList.add(needPayFragment);
        fragmentList.add(successPayFragment);
        fragmentList.add(noNeedPayfragment);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of 2 keeps every page alive, so filter can set lists on
        // fragments that are currently off screen.
        payManagerViewPager.setOffscreenPageLimit(2);
        payManagerViewPager.setAdapter(adapter);

        needPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payManagerViewPager.setCurrentItem(0);
            }
        });
        successPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payManagerViewPager.setCurrentItem(1);
            }
        });
        noNeedPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payManagerViewPager.setCurrentItem(2);
            }
        });
        // Recolors the labels whenever a page is selected, by swipe or by setCurrentItem. The
        // selected tab turns grass_green and the other two gray.
        payManagerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        needPay.setTextColor(getResources().getColor(R.color.grass_green));
                        successPay.setTextColor(getResources().getColor(R.color.gray));
                        noNeedPay.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 1:
                        needPay.setTextColor(getResources().getColor(R.color.gray));
                        successPay.setTextColor(getResources().getColor(R.color.grass_green));
                        noNeedPay.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 2:
                        needPay.setTextColor(getResources().getColor(R.color.gray));
                        successPay.setTextColor(getResources().getColor(R.color.gray));
                        noNeedPay.setTextColor(getResources().getColor(R.color.grass_green));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 过滤
     * @param list 参加班级那个缴费的所有人(宝宝)
     */
    private void filter(List<ChildPayBean> list){
        // Sorts the list in one pass by pay state. A child whose state is none of 0, 1 or 2 goes
        // into no list and is not counted. For example, states [0,1,0,2,5] give label counts of 2,
        // 1 and 1.
        List<ChildPayBean> needlist = new ArrayList<>();
        List<ChildPayBean> successList = new ArrayList<>();
        List<ChildPayBean> noNeedList = new ArrayList<>();
        for(ChildPayBean i : list){
            if(i.getPayState()==0){            //需要缴费的
                needlist.add(i);
            }
            if(i.getPayState()==1){                      //已经缴费的
                successList.add(i);
            }
            if(i.getPayState()==2){                   //无需缴费的
                noNeedList.add(i);
            }
        }
        // Each label shows its list size in parentheses, for example 未缴费(2) for two unpaid
        // children.
        needPay.setText("未缴费("+needlist.size()+")");
        successPay.setText("已缴费("+successList.size()+")");
        noNeedPay.setText("无缴费单("+noNeedList.size()+")");
        // These fields hold whatever instantiateItem last stored, so the lists reach the fragments
        // that are really displayed, even after the FragmentManager has restored its own
        // instances.
        needPayFragment.setChildList(needlist);
        successPayFragment.setChildList(successList);
        noNeedPayfragment.setChildList(noNeedList);
    }
    /**
     * Replaced on every onResume. An earlier task is not cancelled first.
     */
    public GetChargeDetailTask mGetChargeDetailTask;

    /**
     * 获取缴费详情
     */
    public class GetChargeDetailTask extends AsyncTask<GrowDetail, Object, Result>{

        @Override
        public Result doInBackground(GrowDetail... params) {
            try {
                // Any exception from the request is printed and becomes a null result.
                return ApiClient.getChargeDetail(getApp(),classId,chargeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Dismissed before any parsing, so the dialog also closes when the code below throws.
            progressDialog.dismiss();
            try
            {
                // Only code 60041 is handled as a list of children in a JSONArray entity. A null
                // result throws on this line and lands in the catch, which shows net_error.
                if (result.getCode().equals("60041")){
                    Gson gson = new Gson();
                    JSONArray jsonArray = (JSONArray) result.entity;
                    TypeToken<ArrayList<ChildPayBean>> typeToken = new TypeToken<ArrayList<ChildPayBean>>() {};
                    // The TypeToken gives Gson the full generic type, so each array element
                    // becomes a ChildPayBean rather than a plain map.
                    ArrayList<ChildPayBean> childlist = gson.fromJson(jsonArray.toString(),typeToken.getType());
                    filter(childlist);
                }else{
                    Toast.makeText(PayManageTabActivity2.this, result.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
            catch (Exception e)
            {
                Toast.makeText(PayManageTabActivity2.this, R.string.net_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setMessage("正在加载，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Serves pages from fragmentList. FragmentPagerAdapter calls getItem only when the
     * FragmentManager holds no fragment yet for that position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds (for example after
            // recreation), or else the one from getItem. Storing it back keeps fragmentList and
            // the typed fields on the live instance that filter writes to.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, f);
            if (position == 0) {
                needPayFragment = (NeedPayFragment2) f;
            } else if (position == 1) {
                successPayFragment = (SuccessPayFragment2) f;
            } else if (position == 2) {
                noNeedPayfragment = (NoNeedPayFragment2) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}

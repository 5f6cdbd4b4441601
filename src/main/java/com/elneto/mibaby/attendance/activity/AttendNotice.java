/*
 * Lists a child's attendance notices for a year and month, with pull-down to reload the first page
 * and pull-up to append the next one. onCreate picks the child and month either from a push launch
 * or from the app's current child plus intent extras, then starts GetNoticeTask. GetNoticeTask
 * clears attendList and binds a new AttendNoticeAdapter. GetMoreNoticeTask appends to that same
 * list, and the page counter moves forward only after an append succeeds. Each row's text and
 * icons depend on the record's status code. When the screen came from a push, leaving through back
 * returns to Main.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.bean.Attendances;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage4;
import com.elneto.mibaby.utils.String2Time;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class AttendNotice extends BabyActivity {
    public TextView attend_notice;
    public PullToRefreshListView noticeListview;
    public String childId,childName;
    public int year;
    public int month;
    /**
     * The page most recently loaded; GetMoreNoticeTask requests page + 1 and a pull-down resets it
     * to 1.
     */
    public int page = 1;
    public GetNoticeTask mGetNoticeTask;
    public GetMoreNoticeTask getMoreNoticeTask;
    public AttendNoticeAdapter adapter;
    public View no_attend_notice;
    /**
     * %1$s takes the card name and %2$s the formatted time.
     */
    public String childLogText = "%1$s宝贝已于 %2$s刷卡";
    /**
     * Same as childLogText, plus %3$s for the teacher name.
     */
    public String teacherLogText = "%1$s宝贝已于 %2$s由%3$s代签";
    public String noLogText = "%1$s宝贝今天没有签到！";
    /**
     * %1$s takes the card name and %2$s the card number.
     */
    public String card_name_num = "%1$s (卡号：%2$s)";
    /**
     * One list owned by the activity; the adapter holds this same reference, so appends show after
     * notifyDataSetChanged.
     */
    public List<Attendances.AttendInfo> attendList = new ArrayList<Attendances.AttendInfo>();
    public boolean isFromPush = false;
    
    public void back(View view){
        // A push launch may have no screen beneath it, so Main is started before finishing.
        if (isFromPush) {
            Intent in = new Intent(this, Main.class);
            startActivity(in);
        }
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attend_notice);
        isFromPush = getIntent().getBooleanExtra("from",false);
        if (isFromPush) {
            childId = getIntent().getStringExtra("childId");
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so +1 gives the 1..12 month the API call receives.
            month = calendar.get(Calendar.MONTH)+1;
            setCurrentChild(childId);
        } else {
            childId = getApp().getCurrentChild().getId();
            year = getIntent().getIntExtra("year", 0);
            // Missing extras default to 0 for both year and month.
            month = getIntent().getIntExtra("month", 0);
        }
        childName = getApp().getCurrentChild().getRealName();
        attend_notice = (TextView) findViewById(R.id.attend_notice);
        no_attend_notice = findViewById(R.id.no_attend_notice);
        
        attend_notice.setText(childName+"出勤通知");
        noticeListview = (PullToRefreshListView) findViewById(R.id.pull_refresh_attend_list);
        // The empty view shows whenever the adapter has no rows, including before the first load.
        noticeListview.setEmptyView(no_attend_notice);
        noticeListview.setMode(PullToRefreshBase.Mode.BOTH);

        String pull = getString(R.string.refresh_more);
        noticeListview.setRefreshingLabel(pull, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        noticeListview.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        noticeListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A full reload restarts from the first page; GetNoticeTask replaces the list
				// instead of appending.
				page = 1;
                mGetNoticeTask = new GetNoticeTask();
                mGetNoticeTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getMoreNoticeTask == null) {
                    getMoreNoticeTask = new GetMoreNoticeTask();
                    getMoreNoticeTask
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A new task starts only when none is running, so a second pull-up cannot
                    // request the same page twice.
                    if (getMoreNoticeTask.getStatus() != AsyncTask.Status.RUNNING) {
                        getMoreNoticeTask = new GetMoreNoticeTask();
                        getMoreNoticeTask
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
			}
        	
		});
        mGetNoticeTask = new GetNoticeTask();
        mGetNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        if (mGetNoticeTask != null) {
                mGetNoticeTask.cancel(true);
        }
        if (getMoreNoticeTask != null) {
                getMoreNoticeTask.cancel(true);
        }
        super.onDestroy();
    }

    public class AttendNoticeAdapter extends BaseAdapter {
        public Context mContext;
        public List<Attendances.AttendInfo> mNoticeList;

        public AttendNoticeAdapter(Context ctx,
                List<Attendances.AttendInfo> list) {
            this.mContext = ctx;
            this.mNoticeList = list;
        }

        @Override
        public int getCount() {
            return mNoticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNoticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.attend_notice_item, null);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.reason = (TextView) convertView
                        .findViewById(R.id.tv_reason);
                holder.time = (TextView) convertView
                        .findViewById(R.id.attend_time);
                holder.childImg = (ImageView) convertView
                        .findViewById(R.id.img_child);
                holder.logState = (ImageView) convertView.findViewById(R.id.img_log_state);
                holder.cardNum = (TextView) convertView.findViewById(R.id.card_num);
                holder.cardButton = (ImageView) convertView.findViewById(R.id.img_card_btn);
                holder.temperature=(TextView) convertView.findViewById(R.id.tvTemp);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Captured as final so the image click listener, re-set on every bind, opens the image
            // of the row now shown.
            final Attendances.AttendInfo info = mNoticeList.get(position);
            holder.time.setText(String2Time.long2String1(mNoticeList.get(position).getTime()));
            String content;

            // Status 1 is a card swipe with card details, 2 is signed by a teacher, and 9 is no
            // sign-in. Other values change none of these views, so a recycled row keeps what it
            // showed before.
            switch (info.getStatus()) {
            case 1:
                // For example, card name X and a formatted time T give "X宝贝已于 T刷卡".
                content = String.format(childLogText, info.getCardName(),String2Time.long2String(info.getTime()));
                holder.content.setText(content);
                holder.reason.setVisibility(View.GONE);
                String cardNum = String.format(card_name_num, info.getCardName(),info.getCardNum());
                holder.cardButton.setVisibility(View.VISIBLE);
                holder.cardNum.setVisibility(View.VISIBLE);
                holder.cardNum.setText(cardNum);
                holder.logState.setVisibility(View.VISIBLE);
                holder.logState.setImageDrawable(getResources().getDrawable(R.drawable.c_log_state_l));
                ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.childImg,MibabyApplication.defaultChildOptions);
                break;

            case 2:
                content = String.format(teacherLogText, info
                        .getCardName(),String2Time.long2String(info.getTime()), info
                        .getTeacherName());
                holder.content.setText(content);
                holder.reason.setVisibility(View.VISIBLE);
                holder.reason.setText("");
                holder.cardButton.setVisibility(View.GONE);
                holder.cardNum.setVisibility(View.GONE);
                holder.logState.setVisibility(View.VISIBLE);
                holder.logState.setImageDrawable(getResources().getDrawable(R.drawable.t_log_state_l));
                break;
            case 9:
                content = String.format(noLogText, info.getCardName());
                holder.content.setText(content);
                holder.reason.setVisibility(View.GONE);
                holder.logState.setVisibility(View.INVISIBLE);
                holder.cardButton.setVisibility(View.GONE);
                holder.cardNum.setVisibility(View.GONE);
                break;
            default:
                break;
            }
            // The temperature line is hidden for null or empty values and otherwise reads "体温" +
            // value + "℃".
            if (TextUtils.isEmpty(info.getTemperature())) {
                holder.temperature.setVisibility(View.GONE);
            }else{
            	holder.temperature.setVisibility(View.VISIBLE);
            	holder.temperature.setText("体温" + info.getTemperature()+"℃");
            }
            ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.childImg,MibabyApplication.defaultChildOptions);
            holder.childImg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String url = info.getImgUrl();
                    // An empty or null URL does nothing; otherwise ShowImage4 opens with the URL.
                    if (url==null || url.equals("")) {
                        
                    }else{
                        Intent in = new Intent(AttendNotice.this,ShowImage4.class);
                        in.putExtra("imgUrl", info.getImgUrl());
                        startActivity(in);
                    }
                }
            });

            return convertView;
        }

        public class Holder {
            public TextView content;
            public TextView reason;
            public TextView time;
            public TextView cardNum;
            public TextView temperature;
            public ImageView logState;
            public ImageView childImg;
            public ImageView cardButton;
        }

    }


    public class GetNoticeTask extends AsyncTask<String, Object, Result> {

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // page is read on the worker thread; a pull-down sets it to 1 before starting this
                // task.
                result = ApiClient.getNoticeList(getApp(), childId, year,
                        month, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                if (result.entity != null) {
                    // Only code "20004" replaces the list. Code "20005" with page not 1 shows a
                    // fixed "all loaded" toast, and other codes show the server message.
                    if (result.getCode().equals("20004")) {
                        try {
                            JSONArray array = (JSONArray) result.entity;
                            // Clearing before adding means that if parse throws, the list stays
                            // empty until the next load.
                            attendList.clear();
                            List<Attendances.AttendInfo> temp = Attendances.AttendInfo.parse(array);
                            attendList.addAll(temp);
                            // A new adapter is bound on every full load, so GetMoreNoticeTask
                            // always notifies the adapter over attendList.
                            adapter = new AttendNoticeAdapter(
                                    AttendNotice.this, attendList);
                            noticeListview.setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (result.getCode().equals("20005") && page != 1) {
                            Toast.makeText(AttendNotice.this,
                                    "已加载全部",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                        Toast.makeText(AttendNotice.this,
                                result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Called on every path, including a null result, so the pull indicator always resets.
            noticeListview.onRefreshComplete();
        }
    }

    public class GetMoreNoticeTask extends AsyncTask<String, Object, Result> {

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // Asks for the page after the last one loaded without changing page yet.
                result = ApiClient.getNoticeList(getApp(), childId, year,
                        month, page + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                if (result.entity != null) {
                    if (result.getCode().equals("20004")) {
                        try {
                            JSONArray array = (JSONArray) result.entity;
                            List<Attendances.AttendInfo> temp = Attendances.AttendInfo
                                    .parse(array);
                            attendList.addAll(temp);
                            // This relies on adapter having been set by an earlier GetNoticeTask.
                            // If any step throws, page is not advanced and the next pull-up asks
                            // for the same page.
                            adapter.notifyDataSetChanged();
                            // Advanced only after the append, so page always equals the last page
                            // shown.
                            page++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                           
                    } else {
                        if (result.getCode().equals("20005") && page != 1) {
                            Toast.makeText(AttendNotice.this,
                                    "已加载全部",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AttendNotice.this,
                                    result.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            noticeListview.onRefreshComplete();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back, so push launches also return to Main.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void setCurrentChild(String id) {
        // Sets each child whose id equals id; with no match the current child stays unchanged, and
        // with duplicates the last match wins.
        for (int i = 0; i < getApp().getChildren().size(); i++) {
            if (((ChildInfo) getApp().getChildren().get(i)).getId().equals(id)) {
                getApp().setCurrentChild((ChildInfo) getApp().getChildren().get(i));
            }
        }
    }
}

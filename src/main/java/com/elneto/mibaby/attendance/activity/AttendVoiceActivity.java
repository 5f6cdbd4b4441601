/*
 * Shows a live attendance log for the current class and can read each new entry aloud with a
 * speech synthesizer. onCreate loads the avatar animation and class id, sets up the synthesizer,
 * binds views and wires the list. It then starts GetAttendTask for the first page and registers
 * with EventBus. Further pages come from GetMoreDataTask when the list is scrolled to its end.
 * Entries posted on the event bus are inserted at the top and spoken if the voice switch is on.
 * Both tasks and the event handler share attendList, page and canLoadMore, and every change
 * reaches the screen through mAdapter.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.attendance.bean.LogListBean;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AttendVoiceActivity extends BabyActivity {

    public static final String TAG = "AttendVoiceActivity";
    public GifImageView gifImg;
    public TextView className;
    public PullToRefreshListView pullToRefreshListView;
    public ListView listView;
    /**
     * The scroll listener only fetches another page while this is true. It is
     * set on the first load and cleared when a page comes back empty or fails, which stops further
     * paging.
     */
    public boolean canLoadMore = false; // 是否还能加载更多
    public View pullUpfooterView;// 底布局
    public View finish_load;
    public View upLoading;// 正在加载布局
    public CheckBox checkBox;
    public AttendDetailAdapter mAdapter;
    public List<LogListBean> attendList = new ArrayList<>();
    public String classId;
    /**
     * Number of the last page merged into the list. The first load requests this value, and each
     * more-data request asks for page + 1, advancing it only when that page has rows.
     */
    public int page = 1;
    public GetAttendTask mGetAttendTask;
    public GetMoreDataTask getMoreDataTask;
    public SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Mirrors the voice check box and its stored preference; the event handler speaks new entries
     * only while it is true.
     */
    public boolean isOpen;
    public TextView empytView;
    //播报动画加载成功的实例
    public GifDrawable gifDrawable;

    //过滤重复数据
    public static List<LogListBean> delRepeat(List<LogListBean> lists, String time) {
        // Removes in place every entry whose time equals the given time and returns the same list.
        // Stepping i back after a removal keeps the index on the element that shifted into that
        // slot: for times [A, B, B, C] and time B, index 1 is removed twice, leaving [A, C].
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).getTime().equals(time)) {
                lists.remove(i);
                i--;
            }
        }
        return lists;
    }

    public class GetAttendTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Enables scroll paging as soon as the first load starts, so reaching the list end can
            // request page + 1 even before this page has arrived.
            canLoadMore = true;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                // Any exception is printed and turned into a null result, which onPostExecute
                // reports with a network error toast.
                return ApiClient.getClassLogList(getApp(), page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // Rows are merged only for this success code; any other code is dropped with no
                // toast.
                if (result.getCode().equals("20004")) {
                    JSONObject logList = (JSONObject) result.entity;
                    if (logList.has("logList")) {
                        try {
                            JSONArray jsonArray = logList.getJSONArray("logList");
                            List<LogListBean> attend_list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<LogListBean>>() {
                            }.getType());
                            List<LogListBean> logListResult;
                            // When entries are already shown, for example ones pushed through the
                            // event bus before this page returned, rows with the same time as the
                            // top entry are dropped before the page is appended.
                            if (attendList.size() > 0) {
                                //过滤重复数据
                                logListResult = delRepeat(attend_list, attendList.get(0).getTime());
                            } else {
                                logListResult = attend_list;
                            }
                            // The page goes after the existing entries; mAdapter holds this same
                            // list, so notifying it is enough to redraw.
                            attendList.addAll(logListResult);
                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Toast.makeText(AttendVoiceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter over the list passed in, which is attendList, so additions made elsewhere appear
     * after notifyDataSetChanged; item ids are simply positions.
     */
    public class AttendDetailAdapter extends BaseAdapter {
        public Context mContext;
        public List<LogListBean> mAttendList;

        public AttendDetailAdapter(Context mContext, List<LogListBean> mAttendList) {
            this.mContext = mContext;
            this.mAttendList = mAttendList;
        }

        @Override
        public int getCount() {
            return mAttendList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAttendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            public ImageView avatar;
            public TextView childName;
            public TextView time;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Recycled rows carry their Holder in the view tag, so the view lookups run only when
            // a row is first inflated.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.attend_voice_item, null);
                holder.avatar = (ImageView) view.findViewById(R.id.childImg);
                holder.childName = (TextView) view.findViewById(R.id.childName);
                holder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.childName.setText(mAttendList.get(i).getChild_name());
            holder.time.setText(mAttendList.get(i).getTime());
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image);

            // Glide loads the avatar URL into the reused ImageView, showing default_image while
            // loading and when the load fails.
            Glide.with(AttendVoiceActivity.this).load(mAttendList.get(i).getOss_url()).apply(options).into(holder.avatar);

            return view;
        }

    }

    private void findView() {
        gifImg = (GifImageView) findViewById(R.id.gifImg);
        className = (TextView) findViewById(R.id.className);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.attendListView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        empytView = (TextView) findViewById(R.id.empytView);
    }

    private void initDate() {
        classId = getApp().getClassId();
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.attend_voice_play);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initPullToRefresh() {
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Pull gestures are disabled; paging is driven only by the scroll listener below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added as a non-selectable row and stays hidden until a page load starts.
        // It switches between a loading indicator and a finished marker.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row showing. getCount here includes the
                // footer row added above, so with 20 entries the count is 21 and position 20 must
                // be the last visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && canLoadMore) {
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    finish_load.setVisibility(View.GONE);
                    upLoading.setVisibility(View.VISIBLE);
                    // At most one page request runs at a time: a new task is created only when
                    // none exists or the previous one is no longer running. An AsyncTask can
                    // execute only once, hence a fresh object each time.
                    if (getMoreDataTask == null) {
                        getMoreDataTask = new GetMoreDataTask();
                        getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initView() {
        initPullToRefresh();
        // The switch state is kept in the private preferences file under this key and defaults to
        // off.
        SharedPreferences sp = getSharedPreferences("mibaby_private", MODE_PRIVATE);
        isOpen = sp.getBoolean("VoiceCheckBoxChecked", false);
        // Writes the value just read back, so the key is stored even on first launch.
        saveSharedPreferences(isOpen);
        checkBox.setChecked(isOpen);
        if (isOpen) {
            // Relies on startTTS having run already, which is why onCreate calls it before
            // initView.
            mSpeechSynthesizer.speak("开启语音播报");
            gifImg.setImageDrawable(gifDrawable);
        } else {
            gifImg.setImageResource(R.drawable.attend_voice_stop);
        }
        // The empty view shows while attendList has no rows.
        listView.setEmptyView(empytView);
        mAdapter = new AttendDetailAdapter(this, attendList);
        pullToRefreshListView.setAdapter(mAdapter);
        className.setText(getApp().getCurrentClass().getName());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once and copied into isOpen, so later event bus entries
                // follow the new setting. The spoken announcement and the animation change to
                // match.
                saveSharedPreferences(isChecked);
                isOpen = isChecked;
                if (isChecked) {
                    mSpeechSynthesizer.speak("开启语音播报");
                    gifImg.setImageDrawable(gifDrawable);
                } else {
                    mSpeechSynthesizer.speak("关闭语音播报");
                    gifImg.setImageResource(R.drawable.attend_voice_stop);
                }
            }
        });

    }

    private void startTTS() {
        // Configures the shared synthesizer instance with keys, app id, speaker, and model and
        // licence file parameters, then authorizes and initializes it in online mode; onDestroy
        // releases it.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY",
                "YOUR_SECRET_KEY");
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, "your_txt_file_path");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, "your_speech_file_path");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, "your_licence_path");
        mSpeechSynthesizer.auth(TtsMode.ONLINE);
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Receives log entries posted on EventBus. They are delivered on the main thread, so the list
     * and adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusLogListBean(LogListBean logListBean) {
        Loger.d("classId", logListBean.getClass_id() + "==" + classId);
        boolean isRepeat = false;
        // Only the top entry is compared: an entry counts as a repeat when both its time and card
        // number equal those of the current first row.
        if (attendList.size() > 0) {
            isRepeat = attendList.get(0).getTime().equals(logListBean.getTime()) && attendList.get(0).getCard_no().equals(logListBean.getCard_no());
        }
        // Entries for other classes are ignored. Accepted ones go to the top, and their reader
        // text is spoken when voice is on.
        if (logListBean.getClass_id().equals(classId) && !isRepeat) {
            attendList.add(0, logListBean);
            mAdapter.notifyDataSetChanged();
            if (isOpen) {
                mSpeechSynthesizer.speak(logListBean.getReader());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. initDate loads the animation and class id used by initView. startTTS
        // must precede initView, which may speak. findView must precede initView and the tasks,
        // which touch views.
        setContentView(R.layout.activity_attendance_voice);
        initDate();
        startTTS();
        findView();
        initView();
        mGetAttendTask = new GetAttendTask();
        // The adapter exists by now, so the first page can be merged when it returns.
        mGetAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //EventBus
        EventBus.getDefault().register(this);
    }

    public class GetMoreDataTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetMoreDataTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                // Requests the page after the last one merged; page itself advances only on a
                // non-empty result.
                return ApiClient.getClassLogList(getApp(), page + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null && null != result.entity) {
                if (result.getCode().equals("20004")) {
                    JSONObject attendLogTime = (JSONObject) result.entity;
                    if (attendLogTime.has("logList")) {
                        try {
                            JSONArray logList = attendLogTime.getJSONArray("logList");
                            // A non-empty page advances page and keeps paging on; the footer is
                            // hidden again until the next scroll to the end.
                            if (logList.length() > 0) {
                                page++;
                                canLoadMore = true;
                                List<LogListBean> logs = new Gson().fromJson(logList.toString(), new TypeToken<List<LogListBean>>() {
                                }.getType());
                                attendList.addAll(logs);
                                mAdapter.notifyDataSetChanged();

                                finish_load.setVisibility(View.GONE);
                                upLoading.setVisibility(View.VISIBLE);
                                pullUpfooterView.setVisibility(View.GONE);

                            } else {
                                //没有更多了
                                canLoadMore = false;
                                // An empty page ends paging and leaves the footer showing its
                                // finished marker.
                                finish_load.setVisibility(View.VISIBLE);
                                upLoading.setVisibility(View.GONE);
                                pullUpfooterView.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                } else {
                    // Any other result code also ends paging and shows the finished marker.
                    canLoadMore = false;
                    finish_load.setVisibility(View.VISIBLE);
                    upLoading.setVisibility(View.GONE);
                    pullUpfooterView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result, which also covers request exceptions, or a missing entity stops
                // paging the same way.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // Ends any refresh state of the pull-to-refresh widget after every outcome.
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the synthesizer set up in startTTS and stops event delivery to this activity.
        mSpeechSynthesizer.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the voice switch state through apply(), which writes in the background, under the
     * same file and key that initView reads.
     */
    public void saveSharedPreferences(boolean isOPen) {
        SharedPreferences sp = getSharedPreferences("mibaby_private", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("VoiceCheckBoxChecked", isOPen);
        editor.apply();
    }


}

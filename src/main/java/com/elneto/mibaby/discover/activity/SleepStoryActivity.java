/*
 * Shows a paged list of stories loaded from ApiClient, with keyword search and favorites, and
 * drives a separate MusicService through local broadcasts. onCreate fills the id filter and starts
 * GetCollectTask, then builds the views, registers MusicReceiver and sets up the audio panel.
 * Tapping a story copies its audios into AudiosList and starts MusicService with them. The control
 * buttons broadcast commands, and MusicReceiver updates the title, play icon and seek bar from the
 * service's status broadcasts. The tasks share offset, canLoadMore, storyMusicList, collectIdList
 * and content, and all of them change these only on the UI thread in onPostExecute, except that
 * the first-page loads reset offset in the background.
 */
package com.elneto.mibaby.discover.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.HomeListener;
import com.elneto.mibaby.discover.MusicService;
import com.elneto.mibaby.discover.bean.CollectBean;
import com.elneto.mibaby.discover.bean.StoryMusic;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.MaxHightListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SleepStoryActivity extends BabyActivity implements View.OnClickListener {
    public String TAG = "sleepstory";
    /**
     * Panel holding the audio list for the chosen story. ivPlayMenu switches it between VISIBLE
     * and INVISIBLE, and the close button sets it to GONE.
     */
    public RelativeLayout view;
    public TextView tvTitle;
    public TextView searchBtn;
    public EditText etSearch;
    public ListView lvStorymusic;
    public LinearLayout llPlayControl;
    public TextView tvCurrentTime;
    public TextView tvTotalTime;
    public SeekBar musicSeekBar;
    public ImageView ivPlayMenu, ivPlayOne;
    public PopupWindow popupWindow;
    public MaxHightListView popuplist;
    public ImageView ivLast;
    public ImageView ivPlayOrPause;
    public ImageView ivNext;
    public TextView no_search;

    public PullToRefreshListView storyListView;
    public LinearLayout errorLayout;
    public View noAdvertImg;
    public RelativeLayout isGettingLayout;
    public TextView reload;
    /**
     * The "what" code of the only message mMusicHandler sends to itself, so that removeMessages
     * can cancel just the seek bar tick.
     */
    public static final int MUSIC_MESSAGE = 0;
    /**
     * Extra key under which the chosen story's audio list is handed to MusicService.
     */
    public static final String PARAM_MUSIC_LIST = "PARAM_MUSIC_LIST";
    public String storysId = "6708";
    /**
     * JSON array text of ids, sent with every list and search request. It is filled once in
     * onCreate before any task runs.
     */
    public JSONArray jsonStoryIds = new JSONArray();
    /**
     * Number of stories already in storyMusicList for the current browse or search, used as the
     * start of the next page. For example, a first page of 20 sets it to 20, a second page of 20
     * sets it to 40, and an empty page leaves it unchanged.
     */
    public int offset = 0;
    /**
     * Page size passed with every list and search request.
     */
    public int limit = 20;
    public GetStoryTask getStoryTask;
    public GetMoreStoryTask getMoreStoryTask;
    public SearchMoreStoryTask mSearchMoreStoryTask;
    /**
     * Backing list of StoryListAdapter. It is cleared and refilled by the first-page tasks and
     * extended by the load-more tasks, and list positions index into it.
     */
    public List<StoryMusic> storyMusicList = new ArrayList<StoryMusic>();
    /**
     * Backing list of MusicAdapter. It holds the audios of the story tapped last and is refilled
     * in place so the adapter keeps the same list.
     */
    public List<StoryMusic.AudiosBean> AudiosList = new ArrayList<>();
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    public boolean canLoadMore = false;
    public StoryListAdapter storyListAdapter;
    /**
     * Last search query sent. SearchMoreStoryTask pages with this value, not with whatever the box
     * holds now, and it is reset to empty when the box is cleared.
     */
    public String content = "";
    public MusicReceiver mMusicReceiver = new MusicReceiver();//声音接收器
    public Dialog dialog;
    public List<StoryMusic> mMusicDatas = new ArrayList<StoryMusic>();
    /**
     * Index into storyMusicList of the story whose audios are loaded into AudiosList.
     */
    public int currentMenu;

    /**
     * Resource ids the user has collected. The list tasks check every loaded story against it to
     * set the collect flag, and the collect and cancel tasks keep it in step with the server.
     */
    public List<String> collectIdList = new ArrayList<>();
    public MusicAdapter musicadapter;
    public ListView listView;
    public int duration;
    public HomeListener mHomeListen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_story);

        // These ids are in place before GetCollectTask or initView can start a request that sends
        // jsonStoryIds.
        jsonStoryIds.put("6709");
        jsonStoryIds.put("6711");
        jsonStoryIds.put("11893");
        jsonStoryIds.put("11549");
        jsonStoryIds.put("12029");

        mHomeListen = new HomeListener(this);
        // The home, long-home and recent callbacks only log. mHomeListen is unregistered in
        // onDestroy.
        mHomeListen.setInterface(new HomeListener.KeyFun() {
            @Override
            public void home() {
                Loger.d(TAG, "home");
            }

            @Override
            public void longHome() {
                Loger.d(TAG, "longHome");
            }

            @Override
            public void recent() {
                Loger.d(TAG, "recent");
            }
        });

        // Its onPostExecute runs on the main thread, so it can only run after onCreate returns and
        // the views are bound. It then loads the first page again, this time with collectIdList
        // filled, so collected stories show their mark.
        new GetCollectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initView();
        initMusicReceiver();
        showMusicList(SleepStoryActivity.this);
    }


    private void initView() {
        view = (RelativeLayout) findViewById(R.id.rlList);
        ivPlayMenu = (ImageView) findViewById(R.id.ivPlayMenu);
        ivPlayOne = (ImageView) findViewById(R.id.ivPlayOne);
        no_search = (TextView) findViewById(R.id.no_search);
        // The selected state of the button holds the repeat mode. Selecting it broadcasts PLAYONE,
        // and unselecting it broadcasts PLAYNEXT.
        ivPlayOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivPlayOne.isSelected()) {
                    ivPlayOne.setSelected(false);
                    optMusic("ACTION_OPT_MUSIC_PLAYNEXT");
                } else {
                    ivPlayOne.setSelected(true);
                    optMusic("ACTION_OPT_MUSIC_PLAYONE");
                }
            }
        });
        ivPlayMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        ivLast = (ImageView) findViewById(R.id.ivLast);
        ivPlayOrPause = (ImageView) findViewById(R.id.ivPlayOrPause);
        ivNext = (ImageView) findViewById(R.id.ivNext);

        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayOrPause.setOnClickListener(this);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for mMusicHandler ticks, so the current-time label
                // follows either one.
                tvCurrentTime.setText(duration2Time(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the one-second tick while the user drags, so the handler does not move the
                // thumb away from the finger.
                stopUpdateSeekBarProgree();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the dropped position in milliseconds to the service, then restarts the
                // tick from that value.
                seekTo(seekBar.getProgress());
                startUpdateSeekBarProgress();
            }
        });

        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));


        etSearch = (EditText) findViewById(R.id.etSearch);
        searchBtn = (TextView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before reading the box. A blank or whitespace-only query
                // sends nothing.
                hideKeyboard();
                content = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                new SearchStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box puts the screen back into browse mode: the query is
                // dropped and the first unfiltered page is reloaded.
                if (TextUtils.isEmpty(s)) {
                    content = "";
                    refresh(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llPlayControl = (LinearLayout) findViewById(R.id.llPlayControl);

        storyListView = (PullToRefreshListView) findViewById(R.id.story_list);
        errorLayout = (LinearLayout) findViewById(R.id.webview_error);
        noAdvertImg = findViewById(R.id.no_advert);
        isGettingLayout = (RelativeLayout) findViewById(R.id.is_getting);
        reload = (TextView) findViewById(R.id.btn_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Only pull-down refresh is enabled. Loading more pages is driven by the scroll listener
        // below instead.
        storyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        storyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        storyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(false);
            }
        });
        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list positions run one ahead of storyMusicList, so position 3 is index 2.
                // Position 0 or below is ignored.
                if (position <= 0) {
                    return;
                }
                if (storyMusicList.get(position - 1).getAudios().size() == 0) {
                    Toast.makeText(SleepStoryActivity.this, "暂无资源", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only one story is marked checked at a time. StoryListAdapter shows the play icon
                // for it instead of its number.
                for (StoryMusic stroy : storyMusicList) {
                    stroy.setChecked(false);
                }
                storyMusicList.get(position - 1).setChecked(true);
                storyListAdapter.notifyDataSetChanged();
                currentMenu = position - 1;

                AudiosList.clear();
                AudiosList.addAll(storyMusicList.get(currentMenu).getAudios());
                musicadapter.notifyDataSetChanged();

                // This runs only the first time a story is tapped, while the bar is still GONE.
                // The list then gets a 120 dp bottom margin next to the bar.
                if (llPlayControl.getVisibility() == View.GONE) {
                    llPlayControl.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(storyListView.getLayoutParams());
                    layoutParams.setMargins(0, 0, 0, DisplayUtils.Dp2Px(SleepStoryActivity.this, 120));
                    storyListView.setLayoutParams(layoutParams);
                }

                Intent playMusic = new Intent(SleepStoryActivity.this, MusicService.class);
                // Each tap restarts the service with the new story's audio list. Later commands
                // from the panel and buttons refer to positions in this same list.
                playMusic.putExtra(PARAM_MUSIC_LIST, (Serializable) storyMusicList.get(currentMenu).getAudios());
                startService(playMusic);
            }
        });

        storyListAdapter = new StoryListAdapter(this, storyMusicList);
        storyListView.setAdapter(storyListAdapter);

        listView = storyListView.getRefreshableView();
        // The footer is not selectable (isSelectable false). It starts hidden, and the load-more
        // tasks switch between its loading view and its finished view.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires when scrolling stops with the last row, the footer included, in view.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // canLoadMore stays true while pages keep arriving and turns false once a
                        // page comes back empty. It decides whether scrolling to the bottom asks
                        // for another page.
                        if (canLoadMore) {
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            // A non-empty search box means the list holds search results, so
                            // paging continues the search. Otherwise it continues the plain
                            // listing.
                            if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                                // A new task is made only when none exists or the last one is no
                                // longer running. An AsyncTask can execute only once, and this
                                // also keeps two pages from being requested at the same offset.
                                if (mSearchMoreStoryTask == null) {
                                    mSearchMoreStoryTask = new SearchMoreStoryTask();
                                    mSearchMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (mSearchMoreStoryTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    mSearchMoreStoryTask = new SearchMoreStoryTask();
                                    mSearchMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                if (getMoreStoryTask == null) {
                                    getMoreStoryTask = new GetMoreStoryTask();
                                    getMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (getMoreStoryTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    getMoreStoryTask = new GetMoreStoryTask();
                                    getMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
        // Starts the first page load. GetCollectTask, started earlier in onCreate, loads it a
        // second time once favorites are known.
        refresh(true);
    }

    /**
     * Clears the search box, allows paging again and reloads from offset 0. The isCanel argument
     * is not read.
     */
    private void refresh(boolean isCanel) {
        etSearch.getText().clear();
        canLoadMore = true;
        getStoryTask = new GetStoryTask();
        getStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Binds each StoryMusic to a row showing its number, name and author, with highlight and
     * collect state. It shares the activity's storyMusicList instance, so changes made by the
     * tasks appear after notifyDataSetChanged.
     */
    public class StoryListAdapter extends BaseAdapter {
        public Context mContext;
        public List<StoryMusic> storyMusicList;

        public StoryListAdapter(Context context, List<StoryMusic> storyMusicList) {
            this.mContext = context;
            this.storyMusicList = storyMusicList;
        }

        @Override
        public int getCount() {
            return storyMusicList.size();
        }

        @Override
        public Object getItem(int position) {
            return storyMusicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the Holder in the view tag, so every branch below sets
            // both states of each widget to avoid leftovers from an earlier row.
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sleepstory_item, null);
                holder = new Holder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.authorText = (TextView) convertView.findViewById(R.id.tvAuthor);
                ImageView playButton = (ImageView) convertView.findViewById(R.id.ivPlayBtn);
                holder.collectButton = (ImageView) convertView.findViewById(R.id.ivCollectBtn);
                holder.positionText = (TextView) convertView.findViewById(R.id.tvPosition);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.icplay);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final StoryMusic story = storyMusicList.get(position);
            holder.nameText.setText(story.getName());
            holder.authorText.setText(story.getAuthor());
            // Numbers are 1-based, so index 0 shows "1".
            holder.positionText.setText(String.valueOf(position + 1));
            if (story.isChecked()) {
                holder.nameText.setTextColor(getResources().getColor(R.color.grass_green));
                holder.authorText.setTextColor(getResources().getColor(R.color.grass_green));
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.INVISIBLE);
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color33));
                holder.authorText.setTextColor(getResources().getColor(R.color.text999));
                holder.playIcon.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.VISIBLE);

            }
            if (story.isCollect()) {
                holder.collectButton.setImageResource(R.drawable.collected);
            } else {
                holder.collectButton.setImageResource(R.drawable.un_collect);
            }
            // The listener is replaced on every bind so it always refers to the story now shown. A
            // tap sends a collect or cancel request depending on the current flag, and the icon
            // changes only after the server answers.
            holder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!story.isCollect()) {
                        new CollectStoryTask(position, story.getId(), story.getName(), story.getAuthor()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CancelCollectTask(position, story.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            return convertView;
        }

        public class Holder {
            public TextView nameText;
            public TextView authorText;
            public TextView positionText;
            public ImageView collectButton;
            public ImageView playIcon;
        }
    }


    /**
     * Loads the first page of the plain listing and replaces storyMusicList with it.
     */
    public class GetStoryTask extends AsyncTask<String, String, Result> {

        private GetStoryTask() {

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // Resetting offset here, before the request, makes this always fetch from the
                // start, whatever paging happened before.
                offset = 0;
                result = ApiClient.getStory(getApp(), offset, limit, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    // Only code "0" changes the list. Any other code is logged and the list stays
                    // as it was, as it also does when the request failed and result is null.
                    if (result.getCode().equals("0")) {
                        no_search.setVisibility(View.GONE);
                        JSONObject object = (JSONObject) result.entity;
                        JSONArray jsonArray = object.getJSONArray("works");
                        storyMusicList.clear();
                        Gson gson = new Gson();
                        List<StoryMusic> models = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryMusic>>() {
                        }.getType());
                        // Sets the paging start to the size of this page, so a first page of 20
                        // leads GetMoreStoryTask to ask from 20.
                        offset = models.size();
                        storyMusicList.addAll(models);

                        // Marks each loaded story whose id is in collectIdList. Newly parsed items
                        // start unmarked, so only true needs to be set.
                        for (int i = 0; i < collectIdList.size(); i++) {
                            for (StoryMusic musics : storyMusicList) {
                                if (musics.getId().equals(collectIdList.get(i))) {
                                    musics.setCollect(true);
                                }
                            }
                        }
                        storyListAdapter.notifyDataSetChanged();

                    } else {
                        Loger.e("GetStoryTask: ", result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs on every outcome, so the pull-to-refresh indicator never stays spinning.
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Appends the next page of the plain listing, starting at offset.
     */
    public class GetMoreStoryTask extends AsyncTask<String, String, Result> {


        private GetMoreStoryTask() {

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getStory(getApp(), offset, limit, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    if (result.getCode().equals("0")) {
                        JSONObject object = (JSONObject) result.entity;
                        JSONArray jsonArray = object.getJSONArray("works");
                        Gson gson = new Gson();
                        List<StoryMusic> models = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryMusic>>() {
                        }.getType());
                        // An empty page marks the end: canLoadMore turns false and the footer shows
                        // its finished view, so reaching the bottom stops asking. A non-empty page
                        // hides the footer until the next scroll reaches it.
                        if (models.size() > 0) {
                            storyMusicList.addAll(models);
                            // Walks the whole list again, earlier pages included, so stories
                            // collected meanwhile are marked as well.
                            for (int i = 0; i < collectIdList.size(); i++) {
                                for (StoryMusic musics : storyMusicList) {
                                    if (musics.getId().equals(collectIdList.get(i))) {
                                        musics.setCollect(true);
                                    }
                                }
                            }
                            offset = offset + models.size();
                            storyListAdapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Loger.e("GetMoreStoryTask: ", result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Loger.e("GetMoreStoryTask: ", "result is null");
            }
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Runs a new keyword search with content and replaces the list with its first page.
     */
    public class SearchStoryTask extends AsyncTask<String, String, Result> {

        private SearchStoryTask() {

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                offset = 0;
                result = ApiClient.queryStroy(getApp(), offset, limit, content, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getCode().equals("0")) {
                        JSONObject object = (JSONObject) result.entity;
                        JSONArray jsonArray = object.getJSONArray("works");
                        // The list is cleared before the size check, so a search with no hits
                        // leaves an empty list with the no_search message shown.
                        storyMusicList.clear();
                        Gson gson = new Gson();
                        List<StoryMusic> models = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryMusic>>() {
                        }.getType());
                        if (models.size() > 0) {
                            no_search.setVisibility(View.GONE);
                            // Paging is allowed again only when the search found something. After
                            // an empty search canLoadMore keeps its earlier value.
                            canLoadMore = true;
                            pullUpfooterView.setVisibility(View.GONE);
                            // offset was set to 0 in doInBackground, so this makes it equal to the
                            // page size, for example 0 + 20 = 20.
                            offset = offset + models.size();
                            storyMusicList.addAll(models);
                            for (int i = 0; i < collectIdList.size(); i++) {
                                for (StoryMusic musics : storyMusicList) {
                                    if (musics.getId().equals(collectIdList.get(i))) {
                                        musics.setCollect(true);
                                    }
                                }
                            }
                        } else {
                            no_search.setVisibility(View.VISIBLE);
                        }
                        storyListAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            storyListView.onRefreshComplete();
        }
    }


    /**
     * Appends the next page of the current search, using the saved query content and offset. Its
     * end-of-list handling is the same as in GetMoreStoryTask.
     */
    public class SearchMoreStoryTask extends AsyncTask<String, String, Result> {
        private SearchMoreStoryTask() {

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.queryStroy(getApp(), offset, limit, content, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    if (result.getCode().equals("0")) {
                        JSONObject object = (JSONObject) result.entity;
                        JSONArray jsonArray = object.getJSONArray("works");
                        Gson gson = new Gson();
                        List<StoryMusic> models = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryMusic>>() {
                        }.getType());
                        if (models.size() > 0) {
                            storyMusicList.addAll(models);
                            for (int i = 0; i < collectIdList.size(); i++) {
                                for (StoryMusic musics : storyMusicList) {
                                    if (musics.getId().equals(collectIdList.get(i))) {
                                        musics.setCollect(true);
                                    }
                                }
                            }
                            offset = offset + models.size();
                            storyListAdapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Loger.e("GetMoreStoryTask: ", result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Loger.e("GetMoreStoryTask: ", "result is null");
            }
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Sends a collect request for one story and, on code "21000", records the id and turns the
     * row's icon to collected. Other codes and failures change nothing.
     */
    public class CollectStoryTask extends AsyncTask<String, String, Result> {

        public String storyId;
        public String name;
        public String author;
        /**
         * Index into storyMusicList taken when the row was tapped. It is read back only after the
         * response arrives.
         */
        public int position;

        public CollectStoryTask(int position, String storyId, String name, String author) {
            this.storyId = storyId;
            this.name = name;
            this.author = author;
            this.position = position;
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.collectStory(getApp(), storyId, name, author);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    if (result.getCode().equals("21000")) {
                        // The id is taken from the list entry at the saved index, not from
                        // storyId.
                        collectIdList.add(storyMusicList.get(position).getId());
                        storyMusicList.get(position).setCollect(true);
                        storyListAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Sends a cancel-collect request and, on code "21002", drops the id from collectIdList and
     * clears the row's flag. Other codes leave the state unchanged.
     */
    public class CancelCollectTask extends AsyncTask<String, String, Result> {

        public String storyId;
        public int position;

        public CancelCollectTask(int position, String storyId) {
            this.storyId = storyId;
            this.position = position;
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.cancelCollect(getApp(), storyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    if (result.getCode().equals("21002")) {
                        // List.remove(Object) removes only the first equal string, so any other
                        // copies of the id stay in the list.
                        collectIdList.remove(storyMusicList.get(position).getId());
                        storyMusicList.get(position).setCollect(false);
                        storyListAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Fetches the user's collected items once at startup, fills collectIdList from their resource
     * ids on code "20004", then loads the first story page.
     */
    public class GetCollectTask extends AsyncTask<String, String, Result> {

        private GetCollectTask() {

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getCollect(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);


            if (result != null) {
                try {
                    if (result.getCode().equals("20004")) {
                        JSONArray jsonArray = (JSONArray) result.entity;
                        Gson gson = new Gson();
                        List<CollectBean> models = gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectBean>>() {
                        }.getType());
                        for (CollectBean collectBean : models) {
                            collectIdList.add(collectBean.getResource_id());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs whatever the outcome, so the story list is still loaded after a failed or
            // rejected favorites request, just without collect marks.
            new GetStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app through it
     * arrive here. The matching unregister is in onDestroy.
     */
    private void initMusicReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STATUS_MUSIC_PLAY");
        filter.addAction("ACTION_STATUS_MUSIC_PAUSE");
        filter.addAction("ACTION_STATUS_MUSIC_DURATION");
        filter.addAction("ACTION_STATUS_MUSIC_COMPLETE");
        filter.addAction(MusicService.ACTION_STATUS_MUSIC_NAME);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, filter);
    }

    /**
     * Both outcomes go straight to the next track. The isOver flag is not read.
     */
    private void complete(boolean isOver) {
        next();
    }

    /**
     * Seek bar units are milliseconds. Max becomes the track length, progress restarts at 0 and
     * the one-second tick starts.
     */
    private void updateMusicDurationInfo(int duration) {
        musicSeekBar.setProgress(0);
        musicSeekBar.setMax(duration);
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(duration));

        startUpdateSeekBarProgress();
    }

    /**
     * Clears any pending tick first, so at most one MUSIC_MESSAGE is ever queued, however often
     * this is called.
     */
    private void startUpdateSeekBarProgress() {
        stopUpdateSeekBarProgree();
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    /**
     * Each tick adds 1000 ms to the progress and schedules the next one, so the bar moves on by
     * one second per second until a stop call removes the message. SeekBar keeps progress at max,
     * so the bar stops at the end of the track.
     */
    public Handler mMusicHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            musicSeekBar.setProgress(musicSeekBar.getProgress() + 1000);
            tvCurrentTime.setText(duration2Time(musicSeekBar.getProgress()));
            startUpdateSeekBarProgress();
            return false;
        }
    });

    /**
     * Turns the service's status broadcasts into UI changes. The extras are read with defaults:
     * position 0, duration 0 and isOver true.
     */
    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_STATUS_MUSIC_PLAY")) {
                // isPlay is set only by these broadcasts, so the play/pause button follows what
                // the service reports, not what was last clicked.
                isPlay = true;
                ivPlayOrPause.setImageResource(R.drawable.ic_pause);
                int pos = intent.getIntExtra("PARAM_MUSIC_CURRENT_POSITION", 0);
                musicSeekBar.setProgress(pos);
            } else if (action.equals("ACTION_STATUS_MUSIC_PAUSE")) {
                isPlay = false;
                ivPlayOrPause.setImageResource(R.drawable.ic_play);
            } else if (action.equals("ACTION_STATUS_MUSIC_DURATION")) {
                int duration = intent.getIntExtra("PARAM_MUSIC_DURATION", 0);
                // Each new track's duration resets the bar and restarts the tick. This is what
                // resumes the display after last() or next() stopped it.
                updateMusicDurationInfo(duration);
            } else if (action.equals("ACTION_STATUS_MUSIC_COMPLETE")) {
                boolean isOver = intent.getBooleanExtra("PARAM_MUSIC_IS_OVER", true);
                complete(isOver);
            } else if (action.equals(MusicService.ACTION_STATUS_MUSIC_NAME)) {
                String title = intent.getStringExtra("title");
                tvTitle.setText(title);
            }
        }
    }

    /**
     * Turns milliseconds into zero-padded minutes and seconds with no hour field. For example
     * 125000 gives 125 s, so "02:05", and 3723000 gives "62:03". Leftover milliseconds are
     * dropped.
     */
    private String duration2Time(int duration) {
        duration /= 1000;
        int minute = duration / 60;
        int second = duration % 60;
        return (minute < 10 ? "0" + minute : minute + "") + ":" + (second < 10 ? "0" + second : second + "");
    }

    /**
     * Removes the receiver, any pending tick message and the home listener. Otherwise the local
     * broadcast receiver and the queued handler message would still point at this activity after
     * it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
        stopUpdateSeekBarProgree();
        mHomeListen.unregister();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayOrPause:
                // isPlay decides whether the button sends pause or play.
                if (isPlay) {
                    pause();
                } else {
                    play();
                }
                break;
            case R.id.ivLast:
                last();
                break;
            case R.id.ivNext:
                next();
                break;
        }
    }

    private void play() {
        optMusic("ACTION_OPT_MUSIC_PLAY");
        startUpdateSeekBarProgress();

    }

    private void pause() {
        optMusic("ACTION_OPT_MUSIC_PAUSE");
        stopUpdateSeekBarProgree();

    }

    /**
     * Stops the tick and shows 00:00 for both times until the service broadcasts the new track's
     * duration.
     */
    private void last() {
        optMusic("ACTION_OPT_MUSIC_LAST");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    private void next() {
        optMusic("ACTION_OPT_MUSIC_NEXT");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    public boolean isPlay;//true is play, false is pause

    /**
     * Sends a command as a local broadcast with no extras, so only receivers registered through
     * LocalBroadcastManager see it.
     */
    private void optMusic(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * The target position is in milliseconds, taken straight from the seek bar's progress.
     */
    private void seekTo(int seek) {
        Intent intent = new Intent("ACTION_OPT_MUSIC_SEEK_TO");
        intent.putExtra("PARAM_MUSIC_SEEK_TO", seek);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void stopUpdateSeekBarProgree() {
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }


    /**
     * Stops MusicService before closing, so playback does not continue after leaving the screen.
     * The argument is not read.
     */
    public void back(View v) {
        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also stops the service through back, and the key is then still passed to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the name of each audio in the chosen story. Its list is the activity's AudiosList, so
     * the row click handler only has to refill that list and notify. The context argument is not
     * stored.
     */
    public class MusicAdapter extends BaseAdapter {
        public List<StoryMusic.AudiosBean> musics;

        public MusicAdapter(Context context, List<StoryMusic.AudiosBean> musics) {
            this.musics = musics;
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SleepStoryActivity.this).inflate(R.layout.music_item, null);
                holder = new Holder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvMusicName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.nameView.setText(musics.get(position).getName());
            return convertView;
        }

        public class Holder {
            public TextView nameView;
        }
    }

    /**
     * 播放歌曲
     *
     * @param position
     */
    private void play(int position) {
        optMusic("ACTION_OPT_MUSIC_PLAY", position);
        startUpdateSeekBarProgress();
    }

    /**
     * Sends a command together with a "position" extra, which here is an index into the audio list
     * last handed to MusicService.
     */
    private void optMusic(String action, int position) {
        Intent intent = new Intent(action);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Binds the audio panel to AudiosList. It must run after initView, because the story tap
     * handler calls musicadapter.
     */
    private void showMusicList(Context context) {
        lvStorymusic = (ListView) findViewById(R.id.lvStorymusic);
        musicadapter = new MusicAdapter(context, AudiosList);
        lvStorymusic.setAdapter(musicadapter);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel as GONE, while the ivPlayMenu button switches it between VISIBLE
                // and INVISIBLE.
                view.setVisibility(View.GONE);
            }
        });
        lvStorymusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is passed as the track position, and the seek bar tick restarts at
                // once.
                play(position);
            }
        });
    }


}

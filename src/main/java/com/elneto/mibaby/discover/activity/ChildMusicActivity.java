/*
 * Shows a pageable, searchable list of story works fetched through ApiClient and drives playback
 * of a selected work's audios in MusicService through local broadcasts. On create, GetCollectTask
 * loads the user's collected resource ids and then chains GetStoryTask, which replaces the list
 * with the first page and marks collected works. Scrolling to the bottom appends further pages
 * through GetMoreStoryTask, or through SearchMoreStoryTask while search text is present. All of
 * these tasks share offset, limit, canLoadMore and storyMusicList. Tapping a work copies its
 * audios into AudiosList, which backs the pop-up track list, and hands them to MusicService. The
 * transport buttons send ACTION_OPT_* broadcasts, while MusicReceiver and a one-second Handler
 * tick keep the title, play icon and seek bar in step with the service.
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

/**
 * The fields are public so the inner AsyncTasks and adapters read and write them directly. Every
 * onPostExecute runs on the main thread, which is the only place the shared lists and views are
 * changed.
 */
public class ChildMusicActivity extends BabyActivity implements View.OnClickListener {
    // 分页 提交数据量和偏移量
    public JSONArray jsonStoryIds = new JSONArray();
    /**
     * Start index of the next page request. GetStoryTask sets it to the first page's size,
     * SearchStoryTask resets it to 0 before querying, and each non-empty load-more page adds its
     * size.
     */
    public int offset = 0;
    /**
     * Page size sent with every story and search request.
     */
    public int limit = 20;


    public ImageView ivPlayMenu;
    public TextView tvTitle;
    public TextView tvCurrentTime;
    public TextView tvTotalTime;
    public SeekBar musicSeekBar;
    public ImageView ivLast;
    public ImageView ivPlayOrPause;
    public ImageView ivNext;
    public ImageView ivPlayOne;
    public EditText etSearch;
    public ListView listView;
    public PullToRefreshListView storyListView;
    public LinearLayout errorLayout;
    public RelativeLayout isGettingLayout;
    public LinearLayout llPlayControl;
    /**
     * The three task references let the scroll listener see whether a load-more is still RUNNING
     * before it starts another, so one bottom-of-list scroll does not issue overlapping page
     * requests.
     */
    public GetStoryTask getStoryTask;
    public GetMoreStoryTask getMoreStoryTask;
    public SearchMoreStoryTask mSearchMoreStoryTask;
    /**
     * Backing list for StoryListAdapter, which holds the same object. Tasks clear or append in
     * place and then call notifyDataSetChanged. Item-click positions are shifted by one from
     * indexes in this list.
     */
    public List<StoryMusic> storyMusicList = new ArrayList<>();
    public StoryListAdapter storyListAdapter;
    /**
     * Footer added once to the inner ListView. Its finish_load child marks the end of the data and
     * upLoading shows a load in progress; the footer itself is visible only while a load-more runs
     * or after an empty page.
     */
    public View pullUpfooterView;
    public TextView reload;
    public View noAdvertImg;
    public View finish_load;
    public View upLoading;
    /**
     * Starts false and is set true by refresh() before any scroll can reach the bottom.
     */
    public boolean canLoadMore = false;
    /**
     * Trimmed search text shared by SearchStoryTask and SearchMoreStoryTask. It is emptied when
     * the search field is cleared.
     */
    public String content = "";
    public TextView no_search;
    //音乐
    public static final String PARAM_MUSIC_LIST = "PARAM_MUSIC_LIST";
    /**
     * Audios of the currently selected work. MusicAdapter holds this exact list, so it is refilled
     * in place rather than reassigned.
     */
    public List<StoryMusic.AudiosBean> AudiosList = new ArrayList<>();
    /**
     * Index in storyMusicList of the work whose audios are loaded.
     */
    public int currentMenu;
    public int duration;
    /**
     * Mirrors the service state from ACTION_STATUS_MUSIC_PLAY and ACTION_STATUS_MUSIC_PAUSE.
     * onClick reads it to decide whether the play/pause button pauses or plays.
     */
    public boolean isPlay;
    public TextView searchBtn;
    public MusicReceiver mMusicReceiver = new MusicReceiver();
    /**
     * The only message the seek-bar handler posts; removeMessages with this value cancels the
     * pending tick.
     */
    public static final int MUSIC_MESSAGE = 0;
    /**
     * Panel holding the track list. ivPlayMenu toggles it and the close button in showMusicList
     * hides it.
     */
    public RelativeLayout view;
    public ListView lvStorymusic;
    public MaxHightListView popuplist;
    public PopupWindow popupWindow;
    public MusicAdapter musicadapter;
    public List<StoryMusic> mMusicDatas = new ArrayList<>();
    /**
     * Resource ids of collected works. GetCollectTask fills it, and CollectStoryTask and
     * CancelCollectTask add or remove single ids; every page load re-applies it to set the collect
     * flags.
     */
    public List<String> collectIdList = new ArrayList<>();
    public Dialog dialog;

    /**
     * Binds views and wires every listener, and the list's adapter is attached before the final
     * refresh(true) starts loading. showMusicList must run before any story is tapped, because the
     * item-click handler notifies musicadapter.
     */
    private void initView() {
        view = ((RelativeLayout) findViewById(R.id.rlList));
        ivPlayMenu = ((ImageView) findViewById(R.id.ivPlayMenu));
        ivPlayOne = ((ImageView) findViewById(R.id.ivPlayOne));
        no_search = ((TextView) findViewById(R.id.no_search));
        ivPlayOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state records which of the two service actions was sent last: a
                // selected button sends PLAYNEXT and deselects, and an unselected one sends
                // PLAYONE and selects.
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
            public void onClick(View view) {
                // Only INVISIBLE counts as hidden in this check; any other visibility leads to
                // INVISIBLE.
                if (ChildMusicActivity.this.view.getVisibility() == View.INVISIBLE) {
                    ChildMusicActivity.this.view.setVisibility(View.VISIBLE);
                } else {
                    ChildMusicActivity.this.view.setVisibility(View.INVISIBLE);
                }
            }
        });
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvCurrentTime = ((TextView) findViewById(R.id.tvCurrentTime));
        tvTotalTime = ((TextView) findViewById(R.id.tvTotalTime));
        musicSeekBar = ((SeekBar) findViewById(R.id.musicSeekBar));
        ivLast = ((ImageView) findViewById(R.id.ivLast));
        ivPlayOrPause = ((ImageView) findViewById(R.id.ivPlayOrPause));
        ivNext = ((ImageView) findViewById(R.id.ivNext));
        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayOrPause.setOnClickListener(this);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress is in milliseconds, because the max comes from the duration broadcast in
            // ms. The text therefore follows both user drags and the handler's 1000 ms ticks.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvCurrentTime.setText(duration2Time(progress));
            }

            // The tick is cancelled while dragging so the handler does not move the thumb away
            // from the user's finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopUpdateSeekBarProgree();
            }

            // On release, the service is asked to seek to the dropped position, and ticking
            // resumes from there.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int destProress = seekBar.getProgress();
                seekTo(destProress);
                startUpdateSeekBarProgress();
            }
        });
        // Both labels start at 00:00 until a duration broadcast arrives.
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));

        etSearch = ((EditText) findViewById(R.id.etSearch));
        searchBtn = ((TextView) findViewById(R.id.searchBtn));
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // An empty or blank query does nothing. Otherwise SearchStoryTask replaces the
                // list with the first page of results.
                ChildMusicActivity.this.content = ChildMusicActivity.this.etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                } else {
                    new SearchStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the transition to an empty field acts: content is cleared and the
                // unfiltered first page is reloaded. Typing text alone does not search; the search
                // button does.
                if (TextUtils.isEmpty(s)) {
                    content = "";
                    refresh(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        llPlayControl = ((LinearLayout) findViewById(R.id.llPlayControl));
        storyListView = ((PullToRefreshListView) findViewById(R.id.story_list));
        errorLayout = ((LinearLayout) findViewById(R.id.webview_error));
        noAdvertImg = findViewById(R.id.no_advert);
        isGettingLayout = ((RelativeLayout) findViewById(R.id.is_getting));
        reload = ((TextView) findViewById(R.id.btn_reload));
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload button on the error layout restarts the first-page load.
                refresh(true);
            }
        });
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);

        // Only pull-down refresh is enabled on the wrapper; pull-up paging is done by the scroll
        // listener on the inner ListView below.
        storyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        storyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        storyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down also clears any search text, because refresh() empties the field, so
                // the result is always the unfiltered first page.
                refresh(false);
            }
        });
        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one from storyMusicList indexes and position 0 is
                // ignored. Example: tapping the first work gives position 1, which maps to index
                // 0.
                if (position <= 0) {
                    return;
                }
                // A work with no audios only shows a toast; the current selection, AudiosList and
                // playback stay as they were.
                if (storyMusicList.get(position - 1).getAudios().size() == 0) {
                    Toast.makeText(ChildMusicActivity.this, "暂无资源", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only one work is marked checked, so the adapter highlights just the tapped row.
                for (StoryMusic s : storyMusicList) {
                    s.setChecked(false);
                }
                storyMusicList.get(position - 1).setChecked(true);
                storyListAdapter.notifyDataSetChanged();

                currentMenu = position - 1;
                // Refilled in place because musicadapter shares this list. A new list object would
                // leave the pop-up showing the old tracks.
                AudiosList.clear();
                AudiosList.addAll(storyMusicList.get(currentMenu).getAudios());
                musicadapter.notifyDataSetChanged();
                // The first selection reveals the control bar and gives the story list a 120 dp
                // bottom margin so the bar does not cover the last rows. Later taps skip this
                // because the bar is already visible.
                if (llPlayControl.getVisibility() == View.GONE) {
                    llPlayControl.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams
                            = new RelativeLayout.LayoutParams(storyListView.getLayoutParams());
                    layoutParams.setMargins(0, 0, 0, DisplayUtils.Dp2Px(ChildMusicActivity.this, 120.0F));
                    storyListView.setLayoutParams(layoutParams);
                }
                if(storyMusicList.get(position - 1).getAudios().size() == 0){
                    Toast.makeText(ChildMusicActivity.this, "暂无资源", Toast.LENGTH_SHORT).show();
                }
                // The tapped work's audios go to MusicService as a Serializable extra. The cast
                // succeeds only if the list object returned by getAudios is Serializable at
                // runtime.
                Intent intent = new Intent(ChildMusicActivity.this,
                        com.elneto.mibaby.discover.MusicService.class);
                intent.putExtra(PARAM_MUSIC_LIST, (Serializable) storyMusicList.get(position - 1).getAudios());
                startService(intent);
            }
        });
        storyListAdapter = new StoryListAdapter(this, storyMusicList);
        storyListView.setAdapter(storyListAdapter);

        // The footer goes on the inner ListView obtained from the wrapper. Passing false for
        // isSelectable keeps taps on the footer away from the item-click handler.
        listView = storyListView.getRefreshableView();
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when scrolling stops with the footer
                // row in view.
                if (scrollState == SCROLL_STATE_IDLE) {

                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // canLoadMore means more pages may exist: refresh() sets it true, and a page
                        // that comes back empty sets it false, so further scrolls request nothing
                        // until the next refresh.
                        if (canLoadMore) {
                            // The footer is switched to its progress state before the request
                            // starts; the task's onPostExecute then hides it or switches it to
                            // finish_load.
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            // The mode is chosen from the live field text, not from content. Text
                            // typed but not yet searched therefore pages through search results
                            // for the last submitted content.
                            if (!TextUtils.isEmpty(
                                    etSearch.getText().toString().trim())) {
                                // An AsyncTask instance can execute only once, so a fresh task is
                                // built each time. One is skipped only while the previous one is
                                // still RUNNING.
                                if (mSearchMoreStoryTask == null) {
                                    mSearchMoreStoryTask = new SearchMoreStoryTask();
                                    mSearchMoreStoryTask
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (mSearchMoreStoryTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    mSearchMoreStoryTask = new SearchMoreStoryTask();
                                    mSearchMoreStoryTask
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        // Starts the first-page load once every view and adapter is in place.
        refresh(true);
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clears the search field and starts GetStoryTask, which replaces storyMusicList with the
     * first page and resets offset to that page's size.
     */
    private void refresh(boolean isRefresh) {
        etSearch.getText().clear();
        // Setting canLoadMore re-enables load-more after an earlier empty page turned it off.
        canLoadMore = true;
        getStoryTask = new GetStoryTask();
        getStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Stopping MusicService here means playback ends whenever the page is left through this path.
     * onKeyDown calls it with a null view.
     */
    public void back(View v) {
        // 停止音乐服务并关闭页面
        Intent intent = new Intent(this, MusicService.class);
        stopService(intent);
        finish();
    }

    /**
     * Handles the three transport buttons registered with this listener in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayOrPause:
                // The icon is not changed here; it flips only when the service answers with a
                // status broadcast that MusicReceiver handles.
                if (isPlay)
                    pause();
                else
                    play();
                break;
            case R.id.ivLast:
                last();
                break;
            case R.id.ivNext:
                next();
                break;
            default:
                break;
        }
    }

    /**
     * The id is put into jsonStoryIds before any task starts, because every story and search
     * request serializes that array in the background. GetCollectTask is started first, but its
     * onPostExecute is posted to the main thread and so runs only after onCreate has bound the
     * views. The receiver is registered after initView because it writes to those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_music);
        jsonStoryIds.put("6707");
        new GetCollectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initView();
        initMusicReceiver();
        showMusicList(this);
    }

    /**
     * Pending seek-bar ticks are removed so the handler does not touch views after destruction.
     * The receiver registered in onCreate is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUpdateSeekBarProgree();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
    }

    /**
     * Only the first back-key event, with repeat count 0, is consumed. It goes through back(), so
     * leaving by the key also stops the service.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resumes playback without a position. The seek bar starts ticking at once, before the service
     * confirms.
     */
    private void play() {
        optMusic("ACTION_OPT_MUSIC_PLAY");
        startUpdateSeekBarProgress();
    }

    /**
     * The position is the row index in the pop-up list, which is also the index in AudiosList sent
     * with the tapped work.
     */
    private void play(int position) {
        optMusic("ACTION_OPT_MUSIC_PLAY", position);
        startUpdateSeekBarProgress();
    }

    /**
     * Stopping the ticks freezes the seek bar at its current value until playback resumes.
     */
    private void pause() {
        optMusic("ACTION_OPT_MUSIC_PAUSE");
        stopUpdateSeekBarProgree();
    }

    /**
     * Resets the transport UI to its idle look without sending any broadcast to the service.
     */
    private void stop() {
        stopUpdateSeekBarProgree();
        ivPlayOrPause.setImageResource(R.drawable.ic_play);
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
        musicSeekBar.setProgress(0);
    }

    /**
     * The times are zeroed and the ticks stopped. The seek bar's progress and max are reset when
     * the next ACTION_STATUS_MUSIC_DURATION broadcast arrives.
     */
    private void last() {
        optMusic("ACTION_OPT_MUSIC_LAST");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    /**
     * Same reset as last(). complete() also calls it when a track finishes.
     */
    private void next() {
        optMusic("ACTION_OPT_MUSIC_NEXT");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    /**
     * The target is in milliseconds, the same unit as the seek bar's progress and max.
     */
    private void seekTo(int destProgress) {
        Intent intent = new Intent("ACTION_OPT_MUSIC_SEEK_TO");
        intent.putExtra("PARAM_MUSIC_SEEK_TO", destProgress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach MusicReceiver.
     */
    private void initMusicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_STATUS_MUSIC_PLAY");
        intentFilter.addAction("ACTION_STATUS_MUSIC_PAUSE");
        intentFilter.addAction("ACTION_STATUS_MUSIC_DURATION");
        intentFilter.addAction("ACTION_STATUS_MUSIC_COMPLETE");
        intentFilter.addAction(MusicService.ACTION_STATUS_MUSIC_NAME);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, intentFilter);
    }

    /**
     * Sends an action-only command to the service over the same local broadcast channel the
     * receiver listens on.
     */
    private void optMusic(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Adds the track index as the "position" extra.
     */
    private void optMusic(String action, int position) {
        Intent intent = new Intent(action);
        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, which is why this can update views
     * directly.
     */
    public class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_STATUS_MUSIC_PLAY")) {
                isPlay = true;
                ivPlayOrPause.setImageResource(R.drawable.ic_pause);
                // Each PLAY status carries the service's current position. Resetting the seek bar
                // to it corrects drift built up by the one-second ticks.
                int currentPosition = intent.getIntExtra("PARAM_MUSIC_CURRENT_POSITION", 0);
                musicSeekBar.setProgress(currentPosition);
            } else if (action.equals("ACTION_STATUS_MUSIC_PAUSE")) {
                isPlay = false;
                ivPlayOrPause.setImageResource(R.drawable.ic_play);
            } else if (action.equals("ACTION_STATUS_MUSIC_DURATION")) {
                // The duration in milliseconds becomes the seek bar max and the total-time label,
                // and ticking restarts from 0.
                int duration = intent.getIntExtra("PARAM_MUSIC_DURATION", 0);
                updateMusicDurationInfo(duration);
            } else if (action.equals("ACTION_STATUS_MUSIC_COMPLETE")) {
                // The flag defaults to true when absent. complete() advances with next() whatever
                // its value.
                boolean isOver = intent.getBooleanExtra("PARAM_MUSIC_IS_OVER", true);
                complete(isOver);
            } else if (action.equals(MusicService.ACTION_STATUS_MUSIC_NAME)) {
                String title = intent.getStringExtra("title");
                tvTitle.setText(title);
            }
        }
    }


    /**
     * Pending ticks are removed before posting, so at most one tick is queued. Without this, each
     * extra call would add a tick, and two calls would move the bar 2000 ms per second.
     */
    private void startUpdateSeekBarProgress() {
        stopUpdateSeekBarProgree();
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    /**
     * Cancels the queued tick, which stops the seek bar from advancing.
     */
    private void stopUpdateSeekBarProgree() {
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }

    /**
     * Created as a field on the main thread, so ticks run on the UI thread. Each tick adds 1000 ms
     * and re-posts itself, and ticking continues until stopUpdateSeekBarProgree. SeekBar clamps
     * progress to its max, so at the end of a track the bar stays full.
     */
    public Handler mMusicHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            musicSeekBar.setProgress(musicSeekBar.getProgress() + 1000);
            tvCurrentTime.setText(duration2Time(musicSeekBar.getProgress()));
            startUpdateSeekBarProgress();
            return false;
        }
    });

    /**
     * Resets progress before setting the new max so the thumb does not jump to a stale position
     * scaled to the new length.
     */
    private void updateMusicDurationInfo(int duration) {
        musicSeekBar.setProgress(0);
        musicSeekBar.setMax(duration);
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(duration));
        startUpdateSeekBarProgress();
    }

    /**
     * Formats milliseconds as mm:ss with both parts zero-padded and minutes never wrapped into
     * hours. Example: 75500 ms becomes 75 s, shown as 01:15, and 3725000 ms becomes 62:05.
     */
    private String duration2Time(int duration) {
        duration /= 1000;
        int minute = duration / 60;
        int second = duration % 60;
        return (minute < 10 ? "0" + minute : minute + "") + ":" + (second < 10 ? "0" + second : second + "");
    }

    /**
     * A finished track moves on to the next one through the same path as the next button.
     */
    private void complete(boolean isOver) {
        next();
    }

    /**
     * Binds the pop-up track list to AudiosList. The close button hides the panel with GONE, and
     * tapping a row plays that index.
     */
    private void showMusicList(Context context) {
        lvStorymusic = (ListView) findViewById(R.id.lvStorymusic);
        musicadapter = new MusicAdapter(context, AudiosList);
        lvStorymusic.setAdapter(musicadapter);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        lvStorymusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
    }

    /**
     * Shows the name of each audio in the shared list it is given. The context argument is not
     * kept; rows are inflated from the activity.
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
            // Rows are recycled: a new row is inflated with a Holder only when none is passed in,
            // otherwise the cached TextView is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChildMusicActivity.this).inflate(R.layout.music_item, null);
                holder = new Holder();
                holder.musicNameView = (TextView) convertView.findViewById(R.id.tvMusicName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.musicNameView.setText(musics.get(position).getName());
            return convertView;
        }

        public class Holder {
            public TextView musicNameView;
        }
    }

    /**
     * Loads the first page of works, starting at index 0, and replaces the whole list with it.
     */
    public class GetStoryTask extends AsyncTask<String, String, Result> {

        private GetStoryTask() {
        }

        /**
         * Exceptions are printed and turned into a null result, which onPostExecute treats as a
         * failed load.
         */
        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                // The first page is requested from 0, and onPostExecute sets offset to the number
                // of items received. Example: a first page of 20 gives offset 20, and the next page
                // asks from 20.
                result = ApiClient.getStory(getApp(), 0, limit, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // On a null result or a non-"0" code the current list stays as it was.
            // onRefreshComplete is still called so the pull-down spinner stops.
            if (result != null) {
                try {
                    // "0" is the success code for story and search requests; other codes only log
                    // the message.
                    if (result.getCode().equals("0")) {
                        no_search.setVisibility(View.GONE);
                        JSONObject json = (JSONObject) result.entity;
                        JSONArray jsonArray = json.getJSONArray("works");
                        storyMusicList.clear();
                        Gson gson = new Gson();
                        List<StoryMusic> storyMusic = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<StoryMusic>>() {
                                }.getType());
                        offset = storyMusic.size();
                        storyMusicList.addAll(storyMusic);
                        // Every collected id is checked against every loaded work, so a work is
                        // flagged whenever its id equals any entry in collectIdList.
                        for (int i = 0; i < collectIdList.size(); i++) {
                            for (StoryMusic s : storyMusicList) {
                                if (s.getId().equals(collectIdList.get(i))) {
                                    s.setCollect(true);
                                }
                            }
                        }
                        storyListAdapter.notifyDataSetChanged();
                    } else {
                        Loger.d("GetStoryTask: ", result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Called on every outcome so a pull-down refresh never stays stuck in its refreshing
            // state.
            storyListView.onRefreshComplete();
            //更新完成
        }
    }

    /**
     * Runs the first page of a search for content and replaces the list with the results.
     */
    public class SearchStoryTask extends AsyncTask<String, String, Result> {

        private SearchStoryTask() {
        }

        /**
         * offset is set to 0 here, so the query always starts at the first result and
         * onPostExecute ends with offset equal to the result count.
         */
        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                offset = 0;
                result = ApiClient.queryStroy(getApp(), offset, limit, content, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Example: 12 hits give offset 0 + 12 = 12, and the next SearchMoreStoryTask asks from 12.
         * An empty result clears the list, shows no_search and leaves offset at 0.
         */
        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getCode().equals("0")) {
                        JSONObject json = (JSONObject) result.entity;
                        JSONArray jsonArray = json.getJSONArray("works");
                        storyMusicList.clear();
                        Gson gson = new Gson();
                        List<StoryMusic> storyMusic = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<StoryMusic>>() {
                                }.getType());
                        // canLoadMore is re-enabled only when there were hits. With no hits it
                        // keeps whatever value it had.
                        if (storyMusic.size() > 0) {
                            no_search.setVisibility(View.GONE);
                            canLoadMore = true;
                            pullUpfooterView.setVisibility(View.GONE);
                            offset = offset + storyMusic.size();
                            storyMusicList.addAll(storyMusic);
                            for (int i = 0; i < collectIdList.size(); i++) {
                                for (StoryMusic s : storyMusicList) {
                                    if (s.getId().equals(collectIdList.get(i))) {
                                        s.setCollect(true);
                                    }
                                }
                            }
                        } else {
                            no_search.setVisibility(View.VISIBLE);
                        }
                        storyListAdapter.notifyDataSetChanged();
                        Loger.d("GetStoryTask: ", jsonArray.length() + "");
                    } else {
                        Loger.d("GetStoryTask: ", result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            storyListView.onRefreshComplete();
            //更新完成
        }
    }

    /**
     * Appends the next unfiltered page, starting at offset, to the current list.
     */
    public class GetMoreStoryTask extends AsyncTask<String, String, Result> {

        private GetMoreStoryTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                result = ApiClient.getStory(getApp(), offset, limit, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Example: with offset 20, a page of 20 moves offset to 40. An empty page sets canLoadMore
         * false and shows finish_load, so later scrolls send no requests until refresh().
         */
        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            {
                if (result != null) {
                    try {
                        if (result.getCode().equals("0")) {
                            JSONObject json = (JSONObject) result.entity;
                            JSONArray jsonArray = json.getJSONArray("works");
                            Gson gson = new Gson();
                            List<StoryMusic> storyMusic = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<StoryMusic>>() {
                                    }.getType());
                            //如果json数组的长度是0 则isLoading = false，反之为true
                            if (storyMusic.size() > 0) {
                                // The collect flags are re-applied to the whole list, which also
                                // sets them on the works just appended.
                                storyMusicList.addAll(storyMusic);
                                for (int i = 0; i < collectIdList.size(); i++) {
                                    for (StoryMusic s : storyMusicList) {
                                        if (s.getId().equals(collectIdList.get(i))) {
                                            s.setCollect(true);
                                        }
                                    }
                                }
                                offset = offset + storyMusic.size();
                                storyListAdapter.notifyDataSetChanged();
                                canLoadMore = true;
                                // After a successful page the footer is hidden and put back in its
                                // progress state, ready for the next load.
                                finish_load.setVisibility(View.GONE);
                                upLoading.setVisibility(View.VISIBLE);
                                pullUpfooterView.setVisibility(View.GONE);
                            } else {
                                // An empty page marks the end of the data. The footer stays
                                // visible showing finish_load.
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
                //更新完成
                storyListView.onRefreshComplete();
            }
        }
    }

    /**
     * Same paging as GetMoreStoryTask, but it queries with content, so results continue the
     * current search.
     */
    public class SearchMoreStoryTask extends AsyncTask<String, String, Result> {

        private SearchMoreStoryTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                result = ApiClient.queryStroy(getApp(), offset, limit, content, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The end-of-data handling matches GetMoreStoryTask: an empty page sets canLoadMore false
         * and shows finish_load in the footer.
         */
        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            {
                if (result != null) {
                    try {
                        if (result.getCode().equals("0")) {
                            JSONObject json = (JSONObject) result.entity;
                            JSONArray jsonArray = json.getJSONArray("works");
                            Gson gson = new Gson();
                            List<StoryMusic> storyMusic = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<StoryMusic>>() {
                                    }.getType());
                            //如果json数组的长度是0 则isLoading = false，反之为true
                            if (storyMusic.size() > 0) {
                                // New hits are appended and then the collect flags are re-applied
                                // over the whole list.
                                storyMusicList.addAll(storyMusic);
                                for (int i = 0; i < collectIdList.size(); i++) {
                                    for (StoryMusic s : storyMusicList) {
                                        if (s.getId().equals(collectIdList.get(i))) {
                                            s.setCollect(true);
                                        }
                                    }
                                }
                                offset = offset + storyMusic.size();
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
                            Loger.d("GetMoreStoryTask: ", result.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Loger.d("GetMoreStoryTask: ", "result is null");
                }
                //更新完成
                storyListView.onRefreshComplete();
            }
        }
    }

    /**
     * Its storyMusicList field hides the activity's field of the same name, but the constructor
     * receives that same list object, so both names refer to one list.
     */
    public class StoryListAdapter extends BaseAdapter {
        public Context mContext;
        public List<StoryMusic> storyMusicList;

        public StoryListAdapter(Context mContext, List<StoryMusic> storyMusicList) {
            this.mContext = mContext;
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

        /**
         * Rows are recycled through a Holder, so every view state set below is written on every
         * call. A reused row must not keep another work's colours or icons.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sleepstory_item, null);
                holder = new Holder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
                ImageView playBtn = (ImageView) convertView.findViewById(R.id.ivPlayBtn);
                holder.collectBtn = (ImageView) convertView.findViewById(R.id.ivCollectBtn);
                holder.positionView = (TextView) convertView.findViewById(R.id.tvPosition);
                holder.playingIcon = (ImageView) convertView.findViewById(R.id.icplay);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The story is captured as final for the collect listener. The listener is replaced on
            // every call, so a recycled row acts on the work it currently shows.
            final StoryMusic story = storyMusicList.get(position);
            holder.nameView.setText(story.getName());
            holder.authorView.setText(story.getAuthor());
            // Row numbers are 1-based: index 0 shows 1.
            holder.positionView.setText(String.valueOf(position + 1));
            // The checked (selected) work is drawn green with the playing icon in place of its
            // number. Other rows are drawn in the normal colours with the number visible.
            if (story.isChecked()) {
                holder.nameView.setTextColor(getResources().getColor(R.color.grass_green));
                holder.authorView.setTextColor(getResources().getColor(R.color.grass_green));
                holder.playingIcon.setVisibility(View.VISIBLE);
                holder.positionView.setVisibility(View.INVISIBLE);
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.text_color33));
                holder.authorView.setTextColor(getResources().getColor(R.color.text999));
                holder.playingIcon.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.VISIBLE);
            }
            // The icon shows whether the work's id is in collectIdList, as applied when its page
            // was loaded.
            if (story.isCollect()) {
                holder.collectBtn.setImageResource(R.drawable.collected);
            } else {
                holder.collectBtn.setImageResource(R.drawable.un_collect);
            }
            holder.collectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles collection by the current flag. The row position is passed
                    // so the task can update that element once the server answers.
                    if (!story.isCollect()) {
                        new CollectStoryTask(position, story.getId(), story.getName(), story.getAuthor())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CancelCollectTask(position, story.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            return convertView;
        }

        public class Holder {
            public TextView nameView;
            public TextView authorView;
            public TextView positionView;
            public ImageView collectBtn;
            public ImageView playingIcon;
        }
    }

    // 获取收藏
    public class GetCollectTask extends AsyncTask<String, String, Result> {

        private GetCollectTask() {
        }

        /**
         * Fetches the user's collected works. The result feeds collectIdList before the first page
         * is marked.
         */
        @Override
        public Result doInBackground(String... strings) {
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
                    // "20004" is the success code for this call, and here the entity is a JSON
                    // array of collect records. Each record adds its resource id.
                    if (result.getCode().equals("20004")) {

                        JSONArray jsonArray = (JSONArray) result.entity;
                        Gson gson = new Gson();
                        List<CollectBean> collectBeanList = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<CollectBean>>() {
                                }.getType());
                        for (CollectBean c : collectBeanList) {
                            collectIdList.add(c.getResource_id());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // GetStoryTask is started whatever the outcome, so the first page loads even when the
            // collect list fails.
            new GetStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // 收藏
    public class CollectStoryTask extends AsyncTask<String, String, Result> {
        /**
         * Collects one work, carrying its id, name and author to the API. position is the index in
         * storyMusicList updated on success.
         */
        public String storyId;
        public String storyName;
        public String storyAuthor;
        public int position;

        public CollectStoryTask(int position, String storyId, String storyName, String storyAuthor) {
            this.storyId = storyId;
            this.storyName = storyName;
            this.storyAuthor = storyAuthor;
            this.position = position;
        }

        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                result = ApiClient.collectStory(getApp(), storyId, storyName, storyAuthor);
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
                    // "21000" is treated as success. The id is added to collectIdList so later
                    // page loads keep the work flagged.
                    if (result.getCode().equals("21000")) {
                        collectIdList.add(storyMusicList.get(position).getId());
                        storyMusicList.get(position).setCollect(true);
                        storyListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The pull-to-refresh wrapper is told refreshing has finished after every collect
            // attempt, whatever the result.
            storyListView.onRefreshComplete();
        }
    }

    // 取消收藏
    public class CancelCollectTask extends AsyncTask<String, String, Result> {
        /**
         * Removes one work from the collection by its id. position is the index in storyMusicList
         * cleared on success.
         */
        public String storyId;
        public int position;

        public CancelCollectTask(int position, String storyId) {
            this.storyId = storyId;
            this.position = position;
        }

        @Override
        public Result doInBackground(String... strings) {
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
                    // "21002" is treated as success. List.remove(Object) drops only the first
                    // equal id from collectIdList.
                    if (result.getCode().equals("21002")) {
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

}

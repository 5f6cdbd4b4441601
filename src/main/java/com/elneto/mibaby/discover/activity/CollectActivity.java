/*
 * Shows the user's collected stories and drives a separate music service that plays them. On
 * create, GetCollectTask fetches the collected resource ids into collectIdList and jsonStoryIds.
 * If there are any, GetStoryTask fetches those works into storyMusicList, flags the collected ones
 * and refreshes the story list. Tapping a story copies its audios into AudiosList for the pop-up
 * track panel and starts MusicService with that list. Play, pause, next, last and seek commands go
 * out as local broadcasts, and MusicReceiver turns the service's status broadcasts back into seek
 * bar, time and title updates, while mMusicHandler advances the bar once a second between them.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.MusicService;
import com.elneto.mibaby.discover.bean.CollectBean;
import com.elneto.mibaby.discover.bean.StoryMusic;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity with a story list on top and a player bar below; it implements OnClickListener so that
 * the previous, next and play/pause buttons all go through onClick.
 */
public class CollectActivity extends BabyActivity implements View.OnClickListener {

    /**
     * The `what` value of the progress tick message; removeMessages uses it so that only pending
     * ticks are cancelled.
     */
    public static final int MUSIC_MESSAGE = 0;
    /**
     * Extra key under which the tapped story's audio list is handed to MusicService in
     * startService.
     */
    public static final String PARAM_MUSIC_LIST = "PARAM_MUSIC_LIST";

    public RelativeLayout rlempty;
    public ImageView ivPlayOne, ivPlayMenu = null;
    public TextView tvTitle, tvCurrentTime, tvTotalTime;
    public SeekBar musicSeekBar;
    public ImageView ivLast, ivPlayOrPause, ivNext;
    public TextView reload;


    public PullToRefreshListView storyListView;
    public ListView listView;
    public StoryListAdapter storyListAdapter;
    public GetStoryTask getStoryTask;
    public GetMoreStoryTask getMoreStoryTask;
    /**
     * The track-list panel (rlList): ivPlayMenu switches it between visible and invisible, and the
     * close button hides it.
     */
    public RelativeLayout view;
    public Dialog dialog;

    /**
     * Index of the story last tapped, in storyMusicList order; it selects which audio list is
     * copied into AudiosList.
     */
    public int currentMenu;
    public RelativeLayout isGettingLayout;
    public LinearLayout errorLayout;
    public View noAdvertImg;


    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;


    /**
     * offset is set to 0 and then advanced by the number of works returned; limit is the page size
     * sent to the server.
     */
    public int offset = 0;
    public int limit = 20;
    /**
     * The same instance is held by StoryListAdapter, so it is only changed in place (clear,
     * addAll, flag setters) and then notifyDataSetChanged is called; reassigning it would leave
     * the adapter showing the old list.
     */
    public List<StoryMusic> storyMusicList = new ArrayList<>();
    /**
     * Shared in the same way with MusicAdapter; it always holds the audios of the story at
     * currentMenu.
     */
    public List<StoryMusic.AudiosBean> AudiosList = new ArrayList<>();
    public boolean canLoadMore = false;

    public LinearLayout llPlayControl;

    public ListView lvStorymusic = null;
    public MusicAdapter musicadapter = null;
    /**
     * Mirrors the last PLAY or PAUSE status broadcast from the service; onClick uses it to decide
     * whether to send pause or play.
     */
    public boolean isPlay;
    /**
     * Registered in initMusicReceiver and unregistered in onDestroy.
     */
    public MusicReceiver mMusicReceiver = new MusicReceiver();
    public List<StoryMusic> mMusicDatas = new ArrayList<>();

    /**
     * Maps each status broadcast from MusicService onto the player bar widgets; it runs on the
     * main thread, so it can touch views directly.
     */
    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter only admits the listed actions, so action is always one of these strings
            // here.
            if (action.equals("ACTION_STATUS_MUSIC_PLAY")) {
                isPlay = true;
                ivPlayOrPause.setImageResource(R.drawable.ic_pause);
                // A PLAY status carries the service's current position, which resets the seek bar
                // and corrects any drift from the once-a-second handler ticks.
                int current = intent.getIntExtra("PARAM_MUSIC_CURRENT_POSITION", 0);
                musicSeekBar.setProgress(current);
            } else if (action.equals("ACTION_STATUS_MUSIC_PAUSE")) {
                isPlay = false;
                ivPlayOrPause.setImageResource(R.drawable.ic_play);
            } else if (action.equals("ACTION_STATUS_MUSIC_DURATION")) {
                // Sent for each newly loaded track; updateMusicDurationInfo resets the bar and
                // uses the duration as its maximum.
                int duration = intent.getIntExtra("PARAM_MUSIC_DURATION", 0);
                updateMusicDurationInfo(duration);
            } else if (action.equals("ACTION_STATUS_MUSIC_COMPLETE")) {
                // The default of true means a COMPLETE status without the extra is handled as the
                // end of playback, so the UI is reset instead of a next track being requested.
                boolean isOver = intent.getBooleanExtra("PARAM_MUSIC_IS_OVER", true);
                complete(isOver);
            } else if (action.equals(MusicService.ACTION_STATUS_MUSIC_NAME)) {
                // The title of the track now playing is read from the "title" extra.
                String name = intent.getStringExtra("title");
                tvTitle.setText(name);
            }
        }

    }

    /**
     * Stops MusicService before finishing, so playback ends together with this screen.
     */
    public void back(View view) {
        Intent serviceIntent = new Intent(CollectActivity.this,MusicService.class);
        stopService(serviceIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // The task's onPostExecute is posted to the main thread and cannot run until onCreate has
        // returned, so initView has already set rlempty and the list views by the time the results
        // arrive.
        new GetCollectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initView();
        initMusicReceiver();
        // Creates musicadapter; the story click listener calls notifyDataSetChanged on it, so this
        // must be done before the user can tap a story.
        showMusicList(this);
    }

    private void initMusicReceiver() {
        // These action strings must match, character for character, the ones MusicService
        // broadcasts; otherwise status updates never arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STATUS_MUSIC_PLAY");
        filter.addAction("ACTION_STATUS_MUSIC_PAUSE");
        filter.addAction("ACTION_STATUS_MUSIC_DURATION");
        filter.addAction("ACTION_STATUS_MUSIC_COMPLETE");
        filter.addAction(MusicService.ACTION_STATUS_MUSIC_NAME);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued tick, so the handler does not touch the seek bar after the activity is
        // destroyed.
        stopUpdateSeekBarProgree();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
    }

    public JSONArray jsonStoryIds = new JSONArray();
    public List<String> collectIdList = new ArrayList<String>();

    /**
     * Loads the ids of the user's collected resources; its result decides whether the story list
     * is requested at all.
     */
    public class GetCollectTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetCollectTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                // Any exception becomes a null result, which onPostExecute handles as an empty
                // collection.
                return ApiClient.getCollect(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Only this result code is read as success; the entity is then a JSON array of
                    // collect records.
                    if (result.getCode().equals("20004")) {
                        JSONArray array = (JSONArray) result.entity;
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds CollectBean
                        // objects rather than untyped maps.
                        List<CollectBean> collectBeen = gson.fromJson(array.toString(),
                                new TypeToken<List<CollectBean>>() {
                                }.getType());
                        for (CollectBean bean : collectBeen) {
                            // Each id is kept twice: the list is used for membership checks and
                            // removal, and the JSONArray is serialized into the GetStoryTask
                            // request.
                            collectIdList.add(bean.getResource_id());
                            jsonStoryIds.put(bean.getResource_id());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list stays empty when the request failed, returned another code or had no
            // records; in each of those cases the empty view is shown and no stories are
            // requested.
            if (collectIdList.size() == 0) {
                rlempty.setVisibility(View.VISIBLE);
            } else {
                new GetStoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Started by the scroll listener when the last row comes into view; on completion it ends the
     * list's refresh indicator.
     */
    public class GetMoreStoryTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetMoreStoryTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Resets only the player bar (icon, 00:00 times, bar at 0) and stops the ticks; nothing is
     * sent to the service.
     */
    private void stop() {
        stopUpdateSeekBarProgree();
        ivPlayOrPause.setImageResource(R.drawable.ic_play);
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
        musicSeekBar.setProgress(0);
    }

    /**
     * isOver true means playback has ended, so the UI is reset; false asks the service for the
     * next track.
     */
    private void complete(boolean isOver) {
        if (isOver) {
            stop();
        } else {
            next();
        }
    }

    /**
     * Resumes without a track index and restarts the one-second ticks.
     */
    private void play() {
        optMusic("ACTION_OPT_MUSIC_PLAY");
        startUpdateSeekBarProgress();
    }

    private void pause() {
        optMusic("ACTION_OPT_MUSIC_PAUSE");
        stopUpdateSeekBarProgree();
    }

    /**
     * Zeroes both time labels until the DURATION broadcast for the new track arrives; that
     * broadcast also restarts the ticks.
     */
    private void next() {
        optMusic("ACTION_OPT_MUSIC_NEXT");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    private void last() {
        optMusic("ACTION_OPT_MUSIC_LAST");
        stopUpdateSeekBarProgree();
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
    }

    /**
     * Local broadcasts are delivered only within this process, so the service must have registered
     * a receiver for the action for the command to have any effect.
     */
    private void optMusic(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * position is an index into AudiosList, which is the same list and order the service received
     * through PARAM_MUSIC_LIST.
     */
    private void optMusic(String action, int position) {
        Intent intent = new Intent(action);
        intent.putExtra("position",position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Looks up every widget and attaches all listeners; fields such as rlempty, the seek bar and
     * the adapters are null until it has run.
     */
    private void initView() {
        rlempty = (RelativeLayout) findViewById(R.id.rlempty);

        // music
        view = (RelativeLayout) findViewById(R.id.rlList);

        ivPlayMenu = (ImageView) findViewById(R.id.ivPlayMenu);
        ivPlayOne = (ImageView) findViewById(R.id.ivPlayOne);
        // Switches the panel between VISIBLE and INVISIBLE on each tap.
        ivPlayMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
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
                tvCurrentTime.setText(duration2Time(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the ticks while the thumb is being dragged, so the handler does not move
                // it under the user's finger.
                stopUpdateSeekBarProgree();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in the same unit as the bar's maximum, which is the track
                // duration, so it is sent to the service unchanged; ticks resume afterwards.
                seekTo(seekBar.getProgress());
                startUpdateSeekBarProgress();
            }
        });
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(0));
        //music

        llPlayControl = (LinearLayout) findViewById(R.id.llPlayControl);
        storyListView = (PullToRefreshListView) findViewById(R.id.story_list);
        errorLayout = (LinearLayout) findViewById(R.id.webview_error);
        noAdvertImg = findViewById(R.id.no_advert);
        isGettingLayout = ((RelativeLayout) findViewById(R.id.is_getting));

        reload = ((TextView) findViewById(R.id.btn_reload));
        reload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                refresh(true);
            }
        });

        // The footer has two children: finish_load and the xlistview_footer_content loading view,
        // which the scroll listener shows while loading.
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);


        // Pull-to-refresh is allowed only at the bottom of the list, and the refresh listener ends
        // the gesture immediately.
        storyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        storyListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        storyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                storyListView.onRefreshComplete();
            }

        });

        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 belongs to the library's header row, so story rows start at 1;
                // tapping the third story gives position 3 and index 2.
                if (position <= 0) {
                    return;
                }

                int index = position - 1;
                // A story with no audios only shows a short toast; the previous selection and
                // playback are left as they are.
                if (storyMusicList.get(index).getAudios().size() == 0) {
                    Toast.makeText(CollectActivity.this, "暂无资源", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every flag is cleared before one is set, so exactly one row is highlighted after
                // a tap.
                for (StoryMusic bean : storyMusicList) {
                    bean.setChecked(false);
                }
                storyMusicList.get(index).setChecked(true);
                storyListAdapter.notifyDataSetChanged();
                currentMenu = index;

                // AudiosList is refilled in place so that musicadapter, which holds the same list,
                // shows the new tracks.
                AudiosList.clear();
                AudiosList.addAll(storyMusicList.get(currentMenu).getAudios());
                musicadapter.notifyDataSetChanged();
                // On the first selection the player bar appears and the story list gets a 120 dp
                // bottom margin, so that its last rows are not hidden behind the bar.
                if (llPlayControl.getVisibility() == View.GONE) {
                    llPlayControl.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(storyListView.getLayoutParams());
                    ll.setMargins(0, 0, 0, DisplayUtils.Dp2Px(CollectActivity.this, 120.0F));
                    storyListView.setLayoutParams(ll);
                }

                Intent intent = new Intent(CollectActivity.this, MusicService.class);
                // The cast works because Gson builds List fields as ArrayList; each tap starts the
                // service again with the newly chosen story's tracks.
                intent.putExtra(PARAM_MUSIC_LIST, (Serializable) storyMusicList.get(index).getAudios());
                startService(intent);


            }
        });


        // The adapter holds the same storyMusicList instance that the tasks fill.
        storyListAdapter = new StoryListAdapter(this, storyMusicList);
        storyListView.setAdapter(storyListAdapter);

        listView = storyListView.getRefreshableView();
        // Added as non-selectable and hidden; the scroll listener makes it visible only when a
        // load starts.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);

        // The wrapper keeps OVER_SCROLL_ALWAYS for its pull gesture, while the inner list does not
        // overscroll.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only once scrolling has stopped. getCount includes the header and footer,
                // so with 20 stories the count is 22 and a load starts when position 21 is the
                // last one visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否已经到了最后一项
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        if (canLoadMore) {
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            // An AsyncTask instance can execute only once, so a new one is created
                            // each time; the status check keeps at most one load running.
                            if (getMoreStoryTask == null) {
                                getMoreStoryTask = new GetMoreStoryTask();
                                getMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                if (getMoreStoryTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    getMoreStoryTask = new GetMoreStoryTask();
                                    getMoreStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Loading more is enabled only once all the views above exist.
        canLoadMore = true;
    }

    /**
     * Called by the reload button to fetch the collected stories again.
     */
    private void refresh(final boolean force) {
        // canLoadMore is the flag the scroll listener checks before showing the footer and starting
        // GetMoreStoryTask.
        canLoadMore = true;
        getStoryTask = new GetStoryTask();
        getStoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Fetches the works for the collected ids and rebuilds storyMusicList with them.
     */
    public class GetStoryTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetStoryTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            com.elneto.mibaby.api.Result result = null;
            try {
                offset = 0;
                // The ids are sent as a JSON array string, for example ["a","b"], together with
                // the page offset and limit.
                result = ApiClient.getWorkInfo(getApp(), offset, limit, jsonStoryIds.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    // Here "0" is the success code; any other code only logs the server message
                    // and leaves the list as it was.
                    if (result.getCode().equals("0")) {
                        JSONObject obj = (JSONObject) result.entity;
                        JSONArray jsonArray = obj.getJSONArray("works");

                        Gson gson = new Gson();
                        // The list is cleared before the new page is added, so a reload replaces
                        // the items rather than appending to them.
                        storyMusicList.clear();
                        List<StoryMusic> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<StoryMusic>>() {
                        }.getType());
                        // offset moves past the received page; a full first page takes it from 0
                        // to 20.
                        offset = offset + list.size();
                        storyMusicList.addAll(list);

                        // Sets the collected flag on every story whose id appears in
                        // collectIdList; ids that appear more than once only set the same flag
                        // again.
                        for (int i = 0; i < collectIdList.size(); i++) {
                            for (StoryMusic storyMusic : storyMusicList) {
                                if (storyMusic.getId().equals(collectIdList.get(i))) {
                                    storyMusic.setCollect(true);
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
            // Ends the refresh indicator whether the request succeeded or not.
            storyListView.onRefreshComplete();
        }
    }

    /**
     * Binds each StoryMusic to a sleepstory_item row, showing its number, name, author, highlight
     * and collect icon.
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
            // The row position doubles as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Holder pattern: views are looked up once per inflated row and reused from the tag
            // when the row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sleepstory_item, null);
                holder = new Holder();

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
                ImageView ivPlayBtn = (ImageView) convertView.findViewById(R.id.ivPlayBtn);
                holder.ivCollect = (ImageView) convertView.findViewById(R.id.ivCollectBtn);
                holder.tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
                holder.icPlay = (ImageView) convertView.findViewById(R.id.icplay);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final StoryMusic story = storyMusicList.get(position);
            holder.tvName.setText(story.getName());
            holder.tvAuthor.setText(story.getAuthor());
            // Rows are numbered from 1 for display, while position itself starts at 0.
            holder.tvPosition.setText(String.valueOf(position + 1));

            // The checked row is drawn in green, and the play icon takes the place of its number.
            if (story.isChecked()) {
                holder.tvName.setTextColor(getResources().getColor(R.color.grass_green));
                holder.tvAuthor.setTextColor(getResources().getColor(R.color.grass_green));
                holder.icPlay.setVisibility(View.VISIBLE);
                holder.tvPosition.setVisibility(View.INVISIBLE);
            } else {
                holder.tvName.setTextColor(getResources().getColor(R.color.text_color33));
                holder.tvAuthor.setTextColor(getResources().getColor(R.color.text999));
                holder.icPlay.setVisibility(View.GONE);
                holder.tvPosition.setVisibility(View.VISIBLE);
            }

            if (story.isCollect()) {
                holder.ivCollect.setImageResource(R.drawable.collected);

            } else {
                holder.ivCollect.setImageResource(R.drawable.un_collect);
            }

            // The listener is bound again on every getView because rows are recycled; each one
            // captures the story and position of this particular bind.
            holder.ivCollect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!story.isCollect()) {
                        // The current flag decides the request: an uncollected story is collected,
                        // and a collected one is removed from the collection.
                        new CollectStoryTask(position, story.getId(), story.getName(), story.getAuthor()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CancelCollectTask(position, story.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

            return convertView;
        }

        public class Holder {
            public TextView tvName, tvAuthor, tvPosition;
            public ImageView ivCollect;
            public ImageView icPlay;
        }
    }

    /**
     * Sends a collect request for one story; on success it updates collectIdList and that story's
     * icon.
     */
    public class CollectStoryTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {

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
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                return ApiClient.collectStory(getApp(), storyId, storyName, storyAuthor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (result.getCode().equals("21000")) {
                        // The story is looked up by the position captured at bind time, so it is
                        // the row that was on that index when the icon was tapped.
                        collectIdList.add(storyMusicList.get(position).getId());
                        storyMusicList.get(position).setCollect(true);
                        storyListAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a request to remove one story from the collection; on success it clears that story's
     * flag and id.
     */
    public class CancelCollectTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        public String storyId;
        public int position;

        public CancelCollectTask(int position, String storyId) {
            this.storyId = storyId;
            this.position = position;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                return ApiClient.cancelCollect(getApp(), storyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (result.getCode().equals("21002")) {
                        // getId returns a String, so this is remove(Object): it drops the first
                        // equal id and leaves the list unchanged when none matches.
                        collectIdList.remove(storyMusicList.get(position).getId());
                        storyMusicList.get(position).setCollect(false);
                        storyListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches the three transport buttons; play/pause is chosen from isPlay, not from the icon
     * being shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayOrPause:
                if (isPlay) {
                    pause();
                } else {
                    play();
                }
                break;
            case R.id.ivNext:
                next();
                break;
            case R.id.ivLast:
                last();
                break;
            default:
                break;
        }
    }

    /**
     * Turns milliseconds into zero-padded mm:ss: 125000 becomes 125 s, then "02:05"; minutes are
     * not capped, so 6000000 gives "100:00".
     */
    private String duration2Time(int duration) {
        duration /= 1000;
        int minute = duration / 60;
        int second = duration % 60;
        return (minute < 10 ? "0" + minute : minute + "") +
                ":" +
                (second < 10 ? "0" + second : second + "");
    }

    /**
     * Sends the target position to the service, in the same unit as the seek bar.
     */
    private void seekTo(int position) {
        Intent intent = new Intent("ACTION_OPT_MUSIC_SEEK_TO");
        intent.putExtra("PARAM_MUSIC_SEEK_TO", position);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Prepares the bar for a new track, with range 0 to duration and both labels set, then starts
     * the ticks.
     */
    private void updateMusicDurationInfo(int duration) {
        musicSeekBar.setProgress(0);
        musicSeekBar.setMax(duration);
        tvCurrentTime.setText(duration2Time(0));
        tvTotalTime.setText(duration2Time(duration));
        startUpdateSeekBarProgress();

    }

    /**
     * Removes the queued tick, which stops the bar from advancing until startUpdateSeekBarProgress
     * is called again.
     */
    private void stopUpdateSeekBarProgree() {
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }

    /**
     * Removes any pending tick first, so repeated calls still leave only one tick queued and the
     * bar never moves faster than once a second.
     */
    private void startUpdateSeekBarProgress() {
        stopUpdateSeekBarProgree();
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    /**
     * Created during field initialization on the main thread, so ticks run on the main looper and
     * can update views directly.
     */
    public Handler mMusicHandler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {

            // Adds 1000 ms per tick; SeekBar clamps progress to its maximum, so at the end of a
            // track the bar stays at the duration.
            musicSeekBar.setProgress(musicSeekBar.getProgress() + 1000);
            tvCurrentTime.setText(duration2Time(musicSeekBar.getProgress()));
            // Each tick schedules the next one, which keeps the loop running until
            // stopUpdateSeekBarProgree removes it.
            startUpdateSeekBarProgress();
            return false;

        }
    });

    /**
     * Sets up the track panel's list, its close button and its item clicks, all bound to
     * AudiosList.
     */
    private void showMusicList(Context context) {
        lvStorymusic = (ListView) findViewById(R.id.lvStorymusic);
        musicadapter = new MusicAdapter(context, AudiosList);
        lvStorymusic.setAdapter(musicadapter);
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel with GONE.
                view.setVisibility(View.GONE);
            }
        });
        lvStorymusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //播放
                play(position);
            }
        });
    }

    /**
     * Asks the service to play the track at this index and restarts the ticks.
     */
    private void play(int position){
        optMusic("ACTION_OPT_MUSIC_PLAY",position);
        startUpdateSeekBarProgress();
    }


    /**
     * Lists the audios of the selected story in the track panel; it holds the same AudiosList that
     * the story click refills.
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
        public Object getItem(int i) {
            return musics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(CollectActivity.this).inflate(R.layout.music_item, null);
                holder = new Holder();
                holder.tvMusicName = (TextView) convertView.findViewById(R.id.tvMusicName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each row shows only the audio's name.
            holder.tvMusicName.setText(musics.get(position).getName());
            return convertView;
        }

        public class Holder {
            public TextView tvMusicName;
        }
    }


}

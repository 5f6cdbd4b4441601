/*
 * Plays a list of audio tracks with one MediaPlayer in a started service, steered and reported
 * through local broadcasts. onStartCommand loads the track list from the intent and starts the
 * first track; MusicReceiver then maps ACTION_OPT_* broadcasts to play, pause, next, last, seek
 * and loop-mode changes. play builds a new MediaPlayer for each new track, prepares it
 * asynchronously and sends the track name, duration and play status as ACTION_STATUS_* broadcasts.
 * A phone-state listener pauses playback when the phone rings, and onDestroy releases the player
 * and unregisters both listeners.
 */
package com.elneto.mibaby.discover;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elneto.mibaby.discover.bean.StoryMusic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/*
 * Play Music with MediaPlayer
 */

public class MusicService extends Service {


    public MusicReceiver mMusicReceiver = new MusicReceiver();

    /**
     * Replaced by a new instance in play for each new track and set to null in onDestroy, so any
     * outside reference to it can go stale.
     */
    public MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Filled from the PARAM_MUSIC_LIST extra in onStartCommand; next and last bound their index
     * arithmetic by its size.
     */
    public List<StoryMusic.AudiosBean> mMusicDatas = new ArrayList<>();

    /**
     * play updates this only once the new track is prepared, except for a position broadcast,
     * where the receiver sets it straight away.
     */
    public int mCurrentMusicIndex = 0;//当前播放歌曲

    /**
     * Set by pause and cleared at the end of each play; play combines it with the index to resume
     * instead of reloading.
     */
    public boolean mIsMusicPause = false;//是否暂停

    public static final String ACTION_OPT_MUSIC_PLAY="ACTION_OPT_MUSIC_PLAY";
    public static final String ACTION_OPT_MUSIC_PAUSE="ACTION_OPT_MUSIC_PAUSE";
    public static final String ACTION_OPT_MUSIC_NEXT="ACTION_OPT_MUSIC_NEXT";
    public static final String ACTION_OPT_MUSIC_LAST="ACTION_OPT_MUSIC_LAST";
    public static final String ACTION_OPT_MUSIC_SEEK_TO="ACTION_OPT_MUSIC_SEEK_TO";
    //添加列表循环和单曲循环
    public static final String ACTION_OPT_MUSIC_PLAYONE="ACTION_OPT_MUSIC_PLAYONE";
    public static final String ACTION_OPT_MUSIC_PLAYNEXT="ACTION_OPT_MUSIC_PLAYNEXT";



    /**
     * When true, completion restarts the same track; when false, completion is only broadcast so
     * the listener decides what plays next.
     */
    public boolean isPlayOneLoop = false;

    public static final String ACTION_STATUS_MUSIC_PLAY="ACTION_STATUS_MUSIC_PLAY";
    public static final String ACTION_STATUS_MUSIC_PAUSE="ACTION_STATUS_MUSIC_PAUSE";
    public static final String ACTION_STATUS_MUSIC_DURATION="ACTION_STATUS_MUSIC_DURATION";
    public static final String ACTION_STATUS_MUSIC_COMPLETE="ACTION_STATUS_MUSIC_COMPLETE";
    public static String ACTION_STATUS_MUSIC_NAME="MUSICE_NAME";
    public static final String PARAM_MUSIC_CURRENT_POSITION="PARAM_MUSIC_CURRENT_POSITION";
    public static final String PARAM_MUSIC_SEEK_TO="PARAM_MUSIC_SEEK_TO";
    public static final String PARAM_MUSIC_DURATION="PARAM_MUSIC_DURATION";
    public static final String PARAM_MUSIC_IS_OVER="PARAM_MUSIC_IS_OVER";
    public Timer timer;
    public TelephonyManager tmgr;

    public boolean mResumeAfterCall = false;

    /**
     * Only the ringing state acts; idle and off-hook do nothing, so playback is not resumed after
     * a call.
     */
    public PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    pause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    break;
            }
        }
    };

    public MusicService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBoardCastReceiver();

        // 加入监听来电的代码
        tmgr = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Removed again in onDestroy by listening with LISTEN_NONE.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCurrentMusicIndex = 0;
        // Releasing frees the player's native resources; the index reset means no old position
        // carries over.
        mMediaPlayer.release();
        mMediaPlayer = null;
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the list and begins again from index 0.
        mCurrentMusicIndex=0;
        initMusicDatas(intent);
        play(mCurrentMusicIndex);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients control the service only by broadcasts.
        return null;
    }

    /*
     * 初始化音乐列表
     */
    private void initMusicDatas(Intent data){
        // A null intent leaves the existing list untouched.
        if(data==null)
            return;
        List<StoryMusic.AudiosBean> audios = (List<StoryMusic.AudiosBean>) data.getSerializableExtra("PARAM_MUSIC_LIST");
        mMusicDatas.clear();
        mMusicDatas.addAll(audios);
    }
    /*
     * 注册广播
     */
    private void initBoardCastReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPT_MUSIC_PLAY);
        filter.addAction(ACTION_OPT_MUSIC_PAUSE);
        filter.addAction(ACTION_OPT_MUSIC_NEXT);
        filter.addAction(ACTION_OPT_MUSIC_LAST);
        filter.addAction(ACTION_OPT_MUSIC_SEEK_TO);
        //添加列表循环和单曲循环
        filter.addAction(ACTION_OPT_MUSIC_PLAYONE);
        filter.addAction(ACTION_OPT_MUSIC_PLAYNEXT);
        
        // LocalBroadcastManager keeps these actions inside the app process; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, filter);
    }
    /*
     * 广播接收者
     */
    public class MusicReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            // 10000 is the default when the intent has no position extra, and that value is read
            // as "play the current track".
            int extra=intent.getIntExtra("position", 10000);
            if(action.equals(ACTION_OPT_MUSIC_PLAY)){

                // not position -->play current song
                // else play position
                if(extra==10000)
                    play(mCurrentMusicIndex);
                else{
                    play(extra);
                    // The index is stored right after play starts loading, whereas play itself
                    // sets it only once the track is prepared.
                    mCurrentMusicIndex=extra;
                }

            }else if(action.equals(ACTION_OPT_MUSIC_PAUSE)){
                pause();
            }else if(action.equals(ACTION_OPT_MUSIC_LAST)){
                last();
            }else if(action.equals(ACTION_OPT_MUSIC_NEXT)){
                next();
            }else if(action.equals(ACTION_OPT_MUSIC_SEEK_TO)){
                seekTo(intent);
            }else if (action.equals(ACTION_OPT_MUSIC_PLAYONE))
            {
                isPlayOneLoop = true;
            }else if (action.equals(ACTION_OPT_MUSIC_PLAYNEXT))
            {
                isPlayOneLoop = false;
            }
        }

    }
    /*
     * play next song
     */
    private void next(){
        // Advances by one and wraps from the last track to 0. Example: with 3 tracks at index 2,
        // 2+1 equals the size, so the index resets and track 0 plays; with an empty list neither
        // branch applies.
        if(mCurrentMusicIndex+1< mMusicDatas.size()) {
            play(mCurrentMusicIndex + 1);
        }else if(mCurrentMusicIndex+1== mMusicDatas.size()){
            mCurrentMusicIndex = 0;
            play(mCurrentMusicIndex);
        }
    }
    /*
     * play previous song
     */
    private void last(){
        // Steps back by one; at index 0 it replays track 0 rather than wrapping to the end.
        if(mCurrentMusicIndex!=0){
            play(mCurrentMusicIndex-1);
        }else if(mCurrentMusicIndex==0){
            play(mCurrentMusicIndex);
        }
    }
    /*
     * pause with mediaPlayer.pause
     */
    private void pause(){
        // Also called by the phone-state listener; the pause status goes out without a position
        // extra.
        mMediaPlayer.pause();
        mIsMusicPause=true;
        sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PAUSE);
    }

    /*
     * stop
     */
    private void stop(){
        mMediaPlayer.stop();
    }

    private void seekTo(Intent data){
        // A seek request arriving while paused is dropped; the target defaults to 0 when
        // PARAM_MUSIC_SEEK_TO is absent.
        if(mMediaPlayer.isPlaying()){
            int seekToPosition=data.getIntExtra(PARAM_MUSIC_SEEK_TO, 0);
            mMediaPlayer.seekTo(seekToPosition);
        }
    }
    /*
     * play music for start
     */
    private void play(final int index) {
        // Indexes at or past the end of the list are ignored.
        if(index>=mMusicDatas.size()){
            return;
        }

        // The name is broadcast before loading begins, so the UI updates while the new source
        // prepares.
        sendMusicNameBroadCast(mMusicDatas.get(index).getName());

        // Resume path: when the requested track is the current one and it is paused, the existing
        // player continues from where it stopped.
        if(mCurrentMusicIndex==index&&mIsMusicPause){
            mMediaPlayer.start();
            sendMusicDurationBroadCast(mMediaPlayer.getDuration());
            sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PLAY);
            return;
        }

        // The old player has its listeners detached before release, so none of its callbacks can
        // fire against the new track.
        mMediaPlayer.stop();
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer=null;
        mMediaPlayer=new MediaPlayer();
        try {
            // An empty URL skips setDataSource and prepareAsync, so onPrepared never follows and
            // the track never starts.
            if(!TextUtils.isEmpty(mMusicDatas.get(index).getPlay_url())) {
                mMediaPlayer.setDataSource(mMusicDatas.get(index).getPlay_url());
                mMediaPlayer.prepareAsync();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        // Playback starts and the index is committed only here, followed by duration and then play
        // status with the current position.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                mMediaPlayer.start();
                mCurrentMusicIndex=index;
                int duration=mMediaPlayer.getDuration();

                mMusicDatas.get(index).getDuration();
                sendMusicDurationBroadCast(duration);
                sendMusicStatusBroadCast(ACTION_STATUS_MUSIC_PLAY);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // With the pause flag clear, play on the current index takes the reload path and
                // restarts the track from its start; otherwise only completion is broadcast and
                // the service does not advance by itself.
                if (isPlayOneLoop)
                {
                    play(mCurrentMusicIndex);
                }else {
                    sendMusicCompleteBroadCast();
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer arg0) {
                // A finished seek always restarts playback on that player.
                arg0.start();

            }
        });
        // Cleared even when loading was skipped, so a later play of this index reloads rather than
        // resumes.
        mIsMusicPause=false;
    }
    /*
     * broadcast of music status
     * ACTION_STATUS_MUSIC_PLAY,play music
     * ACTION_STATUS_MUSIC_PAUSE,pause music
     * ACTION_STATUS_MUSIC_COMPLETE,music over
     */
    private void sendMusicStatusBroadCast(String status){
        Intent musicCurrentIntent=new Intent(status);

        // Only the play status carries PARAM_MUSIC_CURRENT_POSITION; other statuses send just the
        // action.
        if(status.equals(ACTION_STATUS_MUSIC_PLAY)){
            int musicCurrent=mMediaPlayer.getCurrentPosition();
            musicCurrentIntent.putExtra(PARAM_MUSIC_CURRENT_POSITION, musicCurrent);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(musicCurrentIntent);
    }

    private void sendMusicDurationBroadCast(int duration){
        Intent durationIntent=new Intent(ACTION_STATUS_MUSIC_DURATION);
        durationIntent.putExtra(PARAM_MUSIC_DURATION, duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(durationIntent);
    }

    private void sendMusicCompleteBroadCast(){
        Intent completeIntent=new Intent(ACTION_STATUS_MUSIC_COMPLETE);
        // PARAM_MUSIC_IS_OVER is true only when the finished track is the last one; with 4 tracks,
        // only index 3 sets it.
        completeIntent.putExtra(PARAM_MUSIC_IS_OVER,(mCurrentMusicIndex== mMusicDatas.size()-1));
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

    private void sendMusicNameBroadCast(String name){
        // The name travels under the "title" extra of an ACTION_STATUS_MUSIC_NAME broadcast.
        Intent completeIntent=new Intent(ACTION_STATUS_MUSIC_NAME);
        completeIntent.putExtra("title",name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
    }

}

/*
 * Shows up to two audio clips as rows with a mm:ss length, and plays the clip whose frame is
 * tapped. A tap on a path that exists as a file plays it at once; otherwise DownLoadTask fetches
 * it on its own thread and posts DOWNLOAD_FINALLY to mHandler, which calls playVoice. Playback
 * state (the player, timer, countdown views and isPlaying) sits in static fields, so all instances
 * share one playback and the static onPause can stop it. A Timer counts down once a second through
 * playHandler, and stopPlayVoice restores the full length text and the start icon.
 */
package com.elneto.mibaby.common.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.utils.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;

public class AudioAdapter extends BaseAdapter {

	/**
	 * Message code for download progress; obj carries the percentage as an Integer.
	 */
	public static final int UPDATE_PROGRESS_BAR = 1001;

    public static TextView timeView;

    /**
     * Length in seconds of the clip being played; playVoice counts down from it and stopPlayVoice
     * writes it back to timeView.
     */
    public static int   time       ;      // 播放时间

    public static Timer timer      ;

    public Context mContext      ;

    public static ImageView commBtn;

    public static  MediaPlayer mediaPlayer;

    /**
     * Set just before start(); stopPlayVoice, onPause or a failed prepare clears it. While it is
     * true, tapping any row stops playback instead of starting a clip.
     */
    public static boolean isPlaying     = false;

    /**
     * Message code posted at the end of a download; obj is the saved File or null.
     */
    public static final int DOWNLOAD_FINALLY = 1002;

    public List<AudioInfo> mAudios;

    public AudioAdapter(Context context,List<AudioInfo> audios){
        this.mContext = context;
        this.mAudios  = audios;
    }

    @Override
    public int getCount() {
        // Caps the list at two rows: 1 clip gives 1, 5 clips give 2.
        if(mAudios.size() <= 2)
            return mAudios.size();
        else
            return 2;
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position itself, not the AudioInfo; getItemId is 0 for every row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are looked up once per inflated row and the holder is kept as the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item_audio_net, null);
            View frame = convertView.findViewById(R.id.frame);
			ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
			TextView timeText = (TextView) convertView.findViewById(R.id.time_txt);

            holder.progressBar = progressBar;
			holder.timeText = timeText;
            holder.frame = frame;
			convertView.setTag(holder);
			convertView.setTag(holder);
		} else {
            holder = (Holder) convertView.getTag();
		}

		holder.position = position;
		final AudioInfo audio = mAudios.get(position);
		// A length of zero or less hides the text; INVISIBLE keeps its space so rows stay aligned.
		if(audio.getLength() > 0){
			holder.timeText.setVisibility(View.VISIBLE);
			int time = audio.getLength() ;
			int min  = time / 60 ;
			int sec  = time % 60 ;
			// Pads each part to two digits: 125 seconds gives min 2, sec 5 and "02:05"; 6000
			// seconds gives "100:00".
			String sTime = (min<10 ? "0" + min : "" + min)  + ":" + (sec<10? "0" + sec : "" +sec);
			holder.timeText.setText(sTime);
		}else{
			holder.timeText.setVisibility(View.INVISIBLE);
		}
		
		// The frame carries the holder too, so the click handler gets it back from the clicked
		// view.
		holder.frame.setTag(holder);
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Holder holder = (Holder) view.getTag();
                // The click toggles: with a clip playing, any tap stops it and nothing new starts.
                if(isPlaying){
                    stopPlayVoice();
                }else{
                    // Records the tapped row's text and button in the static fields so the timer,
                    // playHandler and stopPlayVoice update this row; both are looked up inside the
                    // frame.
                    timeView = (TextView)view.findViewById(R.id.time_txt);
                    time = mAudios.get(position).getLength();
                    commBtn = (ImageView)view.findViewById(R.id.comm_btn);
                    String path = mAudios.get(position).getFile();
                    // A clip not found locally is saved in AUDIO_DIR under the name
                    // ImageCache.hashKeyForDisk builds from its path.
                    final File tmp = new File(MibabyApplication.AUDIO_DIR,
                            ImageCache.hashKeyForDisk(path));
                    File localFile = new File(path);
                    if(localFile.exists()){
                        // 本地存在
                        playVoice(path);
                    }else{
                        // 本地不存在
                        holder.progressBar.setVisibility(View.GONE);
                        // The download runs off the UI thread; playback starts later from mHandler
                        // when DOWNLOAD_FINALLY arrives.
                        DownLoadTask task = new DownLoadTask(mAudios.get(position),tmp.getAbsolutePath());
                        task.start();
                    }
                }
            }
        });
        return convertView;
	}

    /**
     * 播放录音
     */
    public void playVoice(final String path){
        // Returns without any change when path does not name an existing file.
        File localFileForTest = new File(path);
        if(!localFileForTest.exists())
            return ;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // A new player is made on every call; it plays on the ring stream with the speakerphone
        // on.
        mediaPlayer               = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so the file is ready before the listener, timer and icon
            // are set up; any failure goes to the catch below.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and cleared here before stopPlayVoice runs, so
                    // stopPlayVoice skips stop() and release() on it.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();
                }
            });
            // Set before start() so a tap during playback is treated as a stop.
            isPlaying = true;
            mediaPlayer.start();
            // 每秒递减剩余时间并刷新显示
            TimerTask task = new TimerTask() {
                // Each task copies time when it is created: for a 10 s clip the first tick, one
                // second in, sends 9, the next 8, and so on.
                public int i = time;
                @Override
                public void run() {
                    i--;
                    // The task runs on the Timer thread, so it sends the seconds left as msg.what
                    // for playHandler to draw, rather than touching the view here.
                    playHandler.sendEmptyMessage(i);
                }
            };
            // A daemon timer, so it does not keep the process alive; the first tick comes after
            // 1000 ms, then one every 1000 ms.
            timer = new Timer(true);
            timer.schedule(task, 1000, 1000);

            showAnimation();
        } catch (Exception e){
            e.printStackTrace();
            // Undoes the partial setup so the next tap tries to play again instead of being read
            // as a stop.
            if(mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isPlaying = false;
        }
    }

    /**
     * 更新播放时间的handler
     */
    public Handler playHandler = new Handler() {
        // Made with no Looper argument, so it runs on the thread that built the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the seconds left, formatted like the row text: 9 gives "00:09".
            int time = msg.what;
            int min  = time / 60 ;
            int sec  = time % 60 ;
            String sTime = (min<10 ? "0" + min : "" + min)  + ":" + (sec<10? "0" + sec : "" +sec);
            timeView.setText(sTime);
        }
    };

    /**停止播放录音**/
    public void stopPlayVoice() {
        // The button and player are checked for null first; timeView is only written when timer
        // exists, and timer is only made after a tap has set timeView.
        if(commBtn != null){
            commBtn.setImageResource(R.drawable.audio_start);
        }
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if(timer != null){
            timer.cancel();
            int min = time / 60;
            int sec = time % 60;
            // Puts back the clip's full length, not the remaining count: "00:10" for a 10 s clip.
            String sTime = (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
            timeView.setText(sTime);
        }

        isPlaying = false;
        // Rebinds the rows so their views show the stopped state.
        notifyDataSetChanged();
    }

    /**
     * Static so a screen can stop the shared playback without an adapter instance; it leaves the
     * player alone unless a clip is playing, but always clears isPlaying.
     */
    public static void onPause(){
        if(isPlaying && mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            timer.cancel();
            int min = time / 60;
            int sec = time % 60;
            String sTime = (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
            timeView.setText(sTime);
            commBtn.setImageResource(R.drawable.audio_start);
        }
        isPlaying = false;
    }

    private void showAnimation(){
        // Shows the audio_end image on the row button while playing; stopPlayVoice and onPause set
        // audio_start back.
        commBtn.setImageResource(R.drawable.audio_end);
    }

    /**
     * Both setters only swap the list and do not call notifyDataSetChanged themselves.
     */
    public void setRadios(ArrayList<AudioInfo> audios){
        this.mAudios = audios;
    }

    public void setDetail(ArrayList<AudioInfo> audios){
        this.mAudios = audios;
    }

	public class Holder {
		/**
		 * Per-row views; position is rewritten on every bind.
		 */
		public ProgressBar progressBar;
		public TextView timeText ;
        public int position ;
        public View frame ;
	}

    /*******************************
     *  Download The New Audio File
     * *******************************/
    public class DownLoadTask extends Thread{
        /**
         * Worker thread that fetches audio.getFile() over HTTP and writes it to path.
         */
        public AudioInfo audio ;
        public String    path ;
        public DownLoadTask(AudioInfo audio,String path){
            this.audio = audio ;
            this.path  = path ;
        }
        @Override
        public void run() {
            super.run();
            HttpClient httpClient = ApiClient.getHttpClient();
            HttpMethodBase httpGET = null;
            File file = null ;
            try {
                // The client and GET request come from ApiClient; the body is read as a stream and
                // written in 1024-byte chunks.
                httpGET = ApiClient.getHttpGet(audio.getFile(), null, null);
                httpClient.executeMethod(httpGET);
                InputStream inps = httpGET.getResponseBodyAsStream();
                file = new File(path);
                // Creates the target folder and any missing parents before the output stream is
                // opened.
                file.getParentFile().mkdirs();
                FileOutputStream outs = null;
                try {
                    outs = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int hasRead = 0;
                    int total   = 0 ;
                    int temp = 0 ;
                    while ((hasRead = inps.read(buffer)) != -1) {
                        outs.write(buffer, 0, hasRead);
                        total += hasRead ;
                        // Percent of audio.m_size received: 51200 of 102400 bytes gives 50; a size
                        // of zero gives 0 and avoids dividing by zero.
                        temp  = audio.m_size != 0 ? total *100 / audio.m_size : 0 ;
                        // Each chunk posts a message to mHandler, so progress reaches the
                        // handler's thread rather than staying on this worker.
                        Message msg = mHandler.obtainMessage(UPDATE_PROGRESS_BAR, (Integer)temp );
                        mHandler.sendMessage(msg);
                    }
                } finally {
                    // Streams close here even when a read or write throws, before the outer catch
                    // sees the error.
                    if (null != inps) {
                        inps.close();
                    }
                    if (null != outs) {
                        outs.close();
                    }
                }
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file keeps a truncated clip out of AUDIO_DIR.
                if (file != null) {
                    file.delete();
                    file = null;
                }
            } finally {
                // Releases the connection whatever the outcome.
                httpGET.releaseConnection();
            }
            // Sent even after an error. The file is null if the request or the read failed, and
            // playVoice checks that it exists.
            Message msg = mHandler.obtainMessage(DOWNLOAD_FINALLY,file);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Receives the worker's messages on the thread that built the adapter; DOWNLOAD_FINALLY with a
     * file starts playback through playVoice.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DOWNLOAD_FINALLY:
                    File file = (File)msg.obj;
                    if (file != null) {
                        playVoice(file.getAbsolutePath());
                    }
                break ;
                case UPDATE_PROGRESS_BAR:
                    int k = (Integer)msg.obj;
                break ;
            }
        }
    };
}

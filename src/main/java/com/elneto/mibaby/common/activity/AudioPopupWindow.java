/*
 * Shows a full-screen popup that records a voice clip or replays an existing one, then writes the
 * result into a shared list of AudioInfo and refreshes that list's adapter. Taps on the central
 * cordAudio button drive a state machine held in flag: FLAG_START begins recording, FLAG_STOP ends
 * it, FLAG_PLAY starts playback and FLAG_STOP_PLAY stops it. While recording, a one-second Timer
 * feeds mHandler with elapsed seconds plus 20; while playing, it feeds playTimeHandler with the
 * seconds left, and both handlers redraw timeTxt. The back, cancel, delete and complete actions
 * close the popup and reset the caller's rlAudio icon.
 */
package com.elneto.mibaby.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.adapter.VoicePlayClickListener;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.adapter.LocalAudioAdapter;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.utils.AudioRecorder;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频处理弹框
 */
public class AudioPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	/**
	 * Built in each constructor around mHandler; the value returned by stopRecoding decides the
	 * next state in stopCord.
	 */
	public AudioRecorder audioRecorder;
	/**
	 * Acquired when recording starts and released by stopCord or by a failed start, keeping the
	 * screen dimmed rather than off during recording.
	 */
	public PowerManager.WakeLock wakeLock;

	public ProgressBar progressBar;
	public TextView completeBtn, timeTxt, hintTxt;
	public LinearLayout recordLayout, delLayout, cencalLayout;
	public ImageView cordAudio, record, del, cencal;
	/**
	 * One-second ticker for either recording or playback; a new one is created on each start and
	 * cancelled before the state changes.
	 */
	public Timer timer;
	/**
	 * Created in playVoice; the stop, completion and confirm paths release it and set it back to
	 * null.
	 */
	public MediaPlayer mediaPlayer;
	public Activity context;
	public AudioAdapter adapter;
	public LocalAudioAdapter mAdapter;
	/**
	 * List owned by the caller; addVoice and delVoice change it in place.
	 */
	public List<AudioInfo> audios;
	/**
	 * Result of audioRecorder.stopRecoding, used as the clip length when a new recording is
	 * completed in record mode.
	 */
	public int length;
	public View backView;
	public View contentView;
	public ImageView rlAudio;
	/**
	 * Chooses which adapter addVoice and delVoice notify: true uses adapter, false uses mAdapter.
	 */
	public boolean isEdit;
	

	/**
	 * States of the main button stored in flag; each tap on cordAudio acts on the current state
	 * and moves to the next one.
	 */
	public final static int FLAG_START = 0;
	public final static int FLAG_STOP = 1;
	public static final int FLAG_PLAY = 2;
	public static final int FLAG_STOP_PLAY = 3;

	/**
	 * Entry mode, which picks the initial layout and what the complete button does with the list.
	 */
	public static final int FROM_RECORD = 4; // 从录音页面
	public static final int FROM_PLAY = 5;

	/**
	 * Clip used for playback and completion; stopCord points it at a freshly recorded file.
	 */
	public String filePath;
	/**
	 * Path of the clip the popup was opened with, kept so completion can remove the old entry even
	 * after a re-recording has changed filePath.
	 */
	public String filePathBk;
	public int flag = FLAG_START;
	public int from = 0;
	/**
	 * Clip length in seconds: read from the list in play mode, and updated on every tick while
	 * recording; the playback countdown starts from it.
	 */
	public int time;
	/**
	 * Four animation frames shown on cordAudio, picked by the small message codes in mHandler.
	 */
	public int[] images = { R.drawable.postgrow_play_0,
			R.drawable.postgrow_play_1, R.drawable.postgrow_play_2,
			R.drawable.postgrow_play_3 };

	/**
	 * In play mode the file and length of audios[position] are read, so position must be a valid
	 * index then; record mode ignores position.
	 */
	@SuppressLint("InvalidWakeLockTag")
	public AudioPopupWindow(final Activity context, List<AudioInfo> audios,
			AudioAdapter adapter, int from, int position,
			final ImageView rlAudio, boolean isEdit) {
		this.context = context;
		this.from = from;
		this.rlAudio=rlAudio;
		this.isEdit=isEdit;
		if (from == AudioPopupWindow.FROM_PLAY) {
			this.filePath = audios.get(position).getFile();
			this.filePathBk = audios.get(position).getFile();
			this.time = audios.get(position).getLength();
		}
		this.audios = audios;
		this.adapter = adapter;
		
		wakeLock = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "mibaby");
		// mHandler is an instance field initializer, which runs before this constructor body, so
		// it is already set when passed here.
		audioRecorder = new AudioRecorder(mHandler);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.popupwindow_audio, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
		this.contentView.startAnimation(anim);

		hintTxt = (TextView) contentView.findViewById(R.id.isRecording);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		// Max 300 matches the five-minute cap in mHandler, since the progress value is elapsed
		// seconds.
		progressBar.setMax(300);
		completeBtn = (TextView) contentView.findViewById(R.id.complete);
		timeTxt = (TextView) contentView.findViewById(R.id.time);
		recordLayout = (LinearLayout) contentView.findViewById(R.id.recordLayout);
		delLayout = (LinearLayout) contentView.findViewById(R.id.delLayout);
		cencalLayout=(LinearLayout) contentView.findViewById(R.id.cencalLayout);
		cordAudio = (ImageView) contentView.findViewById(R.id.cordAudio);
		record = (ImageView) contentView.findViewById(R.id.record);
		del = (ImageView) contentView.findViewById(R.id.del);
		cencal = (ImageView) contentView.findViewById(R.id.cencal);

		backView = contentView.findViewById(R.id.backView);

		completeBtn.setOnClickListener(this);
		cordAudio.setOnClickListener(this);
		record.setOnClickListener(this);
		del.setOnClickListener(this);
		cencal.setOnClickListener(this);
		backView.setOnClickListener(this);

		// Record mode starts idle; play mode shows the re-record, delete and complete controls and
		// the clip's full length, e.g. time 65 shows 01:05.
		if (from == AudioPopupWindow.FROM_RECORD) {
			setStartStatus();
			flag = 0;
		} else if (from == AudioPopupWindow.FROM_PLAY) {
			backView.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			delLayout.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.VISIBLE);
			hintTxt.setVisibility(View.GONE);
			flag = FLAG_PLAY;
			playTimeHandler.sendEmptyMessage(time);
			cordAudio.setImageResource(R.drawable.postgrow_start_audio_normal);
		}
	}
	
	
	/**
	 * Same setup as the first constructor but for a LocalAudioAdapter; isEdit stays false, so list
	 * changes notify mAdapter.
	 */
	@SuppressLint("InvalidWakeLockTag")
	public AudioPopupWindow(final Activity context, List<AudioInfo> audios,
			LocalAudioAdapter adapter, int from, int position,
			final ImageView rlAudio) {
		this.context = context;
		this.from = from;
		this.rlAudio=rlAudio;
		if (from == AudioPopupWindow.FROM_PLAY) {
			this.filePath = audios.get(position).getFile();
			this.filePathBk = audios.get(position).getFile();
			this.time = audios.get(position).getLength();
		}
		this.audios = audios;
		this.mAdapter = adapter;
		wakeLock = ((PowerManager) context
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "mibaby");
		audioRecorder = new AudioRecorder(mHandler);
				
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.popupwindow_audio, null);

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_ins);
		this.contentView.startAnimation(anim);

		hintTxt = (TextView) contentView.findViewById(R.id.isRecording);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		progressBar.setMax(300);
		completeBtn = (TextView) contentView.findViewById(R.id.complete);
		timeTxt = (TextView) contentView.findViewById(R.id.time);
		recordLayout = (LinearLayout) contentView.findViewById(R.id.recordLayout);
		delLayout = (LinearLayout) contentView.findViewById(R.id.delLayout);
		cencalLayout=(LinearLayout) contentView.findViewById(R.id.cencalLayout);
		cordAudio = (ImageView) contentView.findViewById(R.id.cordAudio);
		record = (ImageView) contentView.findViewById(R.id.record);
		del = (ImageView) contentView.findViewById(R.id.del);
		cencal = (ImageView) contentView.findViewById(R.id.cencal);

		backView = contentView.findViewById(R.id.backView);

		completeBtn.setOnClickListener(this);
		cordAudio.setOnClickListener(this);
		record.setOnClickListener(this);
		del.setOnClickListener(this);
		cencal.setOnClickListener(this);
		backView.setOnClickListener(this);

		if (from == AudioPopupWindow.FROM_RECORD) {
			setStartStatus();
			flag = 0;
		} else if (from == AudioPopupWindow.FROM_PLAY) {
			backView.setVisibility(View.GONE);
			recordLayout.setVisibility(View.VISIBLE);
			delLayout.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.VISIBLE);
			hintTxt.setVisibility(View.GONE);
			flag = FLAG_PLAY;
			playTimeHandler.sendEmptyMessage(time);
			cordAudio.setImageResource(R.drawable.postgrow_start_audio_normal);
		}
	}


	/**
	 * Codes below 20 choose a cordAudio frame: 0-1 frame 0, 2-5 frame 1, 6-9 frame 2, 10-13 frame
	 * 3, while 14-19 do nothing. Codes from 20 up are recording ticks carrying elapsed seconds
	 * plus 20, which keeps them apart from the frame codes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				cordAudio.setImageResource(images[0]);
				break;
			case 1:
				cordAudio.setImageResource(images[0]);
				break;
			case 2:
				cordAudio.setImageResource(images[1]);
				break;
			case 3:
				cordAudio.setImageResource(images[1]);
				break;
			case 4:
				cordAudio.setImageResource(images[1]);
				break;
			case 5:
				cordAudio.setImageResource(images[1]);
				break;
			case 6:
				cordAudio.setImageResource(images[2]);
				break;
			case 7:
				cordAudio.setImageResource(images[2]);
				break;
			case 8:
				cordAudio.setImageResource(images[2]);
				break;
			case 9:
				cordAudio.setImageResource(images[2]);
				break;
			case 10:
				cordAudio.setImageResource(images[3]);
				break;
			case 11:
				cordAudio.setImageResource(images[3]);
				break;
			case 12:
				cordAudio.setImageResource(images[3]);
				break;
			case 13:
				cordAudio.setImageResource(images[3]);
				break;
			default:
				if (msg.what >= 20)// 这个数根据一个开始录制时间的常量来进行修改
				{
					// Code 320 means 300 seconds have elapsed, so recording is stopped at five
					// minutes and the text is fixed at 5:00.
					if (msg.what >= (300 + 20)) {
						Toast.makeText(context, "语音时长已满", Toast.LENGTH_LONG)
								.show();
						timeTxt.setText("5:00");
						stopCord();
					} else {
						// Example: code 85 gives 65 seconds, so progress is 65 of 300 and the text
						// reads 01:05.
						progressBar.setProgress(msg.what - 20);
						int temp = msg.what - 20;
						int minute = temp / 60;
						int second = temp % 60;
						String secondStr;
						String minuteStr;
						if (minute >= 10) {
							minuteStr = minute + "";
						} else {
							minuteStr = "0" + minute;
						}
						if (second >= 10) {
							secondStr = second + "";
						} else {
							secondStr = "0" + second;
						}
						String time = minuteStr + ":" + secondStr;
						timeTxt.setText(time);
					}
				}
				break;
			}
		}

	};

	/**
	 * Formats msg.what as seconds into mm:ss; it shows the full length at rest and the countdown
	 * during playback.
	 */
	public Handler playTimeHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// The countdown can go below zero before the timer is cancelled; negative values are
			// shown as 00:00.
			if (msg.what < 0)
				msg.what = 0;
			int temp = msg.what;
			int minute = temp / 60;
			int second = temp % 60;
			String secondStr;
			String minuteStr;
			if (minute >= 10) {
				minuteStr = minute + "";
			} else {
				minuteStr = "0" + minute;
			}
			if (second >= 10) {
				secondStr = second + "";
			} else {
				secondStr = "0" + second;
			}
			String time = minuteStr + ":" + secondStr;
			timeTxt.setText(time);
		}
	};

	/**
	 * Appends an entry only if the file exists, refreshes the adapter chosen by isEdit and sets
	 * the host activity's result to RESULT_OK.
	 */
	private void addVoice(String path, int lenght) {
		File file = new File(path);
		if (!file.exists())
			return;
		try {
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.setFile(path);
			audioInfo.setLength(lenght);
			audios.add(audioInfo);
			if(isEdit){
				adapter.notifyDataSetChanged();
			}else{
				mAdapter.notifyDataSetChanged();
			}
		
			context.setResult(Activity.RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the whole list and removes only the last entry whose file equals path; nothing changes
	 * when none match.
	 */
	private void delVoice(String path) {
		AudioInfo temp = null;
		try {
			Iterator<AudioInfo> it = audios.iterator();
			while (it.hasNext()) {
				AudioInfo audio = it.next();
				if (audio.getFile().equals(path)) {
					temp = audio;
				}
			}
			if (temp != null) {
				audios.remove(temp);
				if (isEdit) {
					adapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Visible only in the idle state; closes without touching the list.
		case R.id.backView:
			setAudioImage(R.drawable.audio_recorder);
			dismiss();
			break;
		// After confirmation, stops the ticker and any playing clip and closes without adding
		// anything to the list.
		case R.id.cencal:
			new AlertDialog.Builder(context)
			.setMessage("你确定要放弃这段录音吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (timer != null) {
						timer.cancel();
					}
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					setAudioImage(R.drawable.audio_recorder);
					dismiss();
				}
			})
			.create()
			.show();
			
			break;
		// After confirmation, stops playback and the ticker and returns to idle; filePathBk is
		// kept, so a later completion still replaces the original entry.
		case R.id.record:
			new AlertDialog.Builder(context)
			.setMessage("你确定要重录吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
					if (timer != null) {
						timer.cancel();
					}
					flag = AudioPopupWindow.FLAG_START;
					setStartStatus();
				}
			})
			.create()
			.show();
			
			
			break;
		// The delete row is shown only in play mode and hidden again by setStartStatus on
		// re-recording, so filePath here is the opened clip.
		case R.id.del:
			new AlertDialog.Builder(context)
			.setMessage("你确定要删除吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (timer != null) {
						timer.cancel();
					}
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					delVoice(filePath);
					setAudioImage(R.drawable.audio_recorder);
					dismiss();
				}
			})
			.create()
			.show();
			
			break;
		case R.id.cordAudio:
			// Local copy of the state at tap time; the branches assign this.flag to move to the
			// next state.
			int flag = this.flag;
			switch (flag) {
			case AudioPopupWindow.FLAG_START:
				// Set before the recorder starts so the next tap reaches the stop branch.
				this.flag = AudioPopupWindow.FLAG_STOP;
				hintTxt.setVisibility(View.VISIBLE);
				hintTxt.setText("录制中,点击停止");
				cordAudio.setImageResource(R.drawable.postgrow_play_0);
				backView.setVisibility(View.GONE);
				// 开始录制音频
				try {
					wakeLock.acquire();
					// Stops a chat voice message that is playing so it does not overlap the
					// recording.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();

					Time now = new Time();
					now.setToNow();
					// Name taken from the first 15 characters of Time.toString(), which hold the
					// date and time down to the second.
					String fileName = now.toString().substring(0, 15) + ".amr";
					String path = MibabyApplication.AUDIO_DIR;
					File file = new File(path);
					file.mkdirs();
					audioRecorder.startRecording(path, fileName,
							context.getApplicationContext());
					// Count starts at 20 so ticks land in mHandler's time range; the first tick,
					// after one second, sends 21 and sets time to 1.
					TimerTask task = new TimerTask() {
						public int count = 20;

						public void run() {
							count++;
							mHandler.sendEmptyMessage(count);
							time = count - 20;
						}
					};
					timer = new Timer(true);
					timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
				} catch (Exception e) {
					e.printStackTrace();
					if (wakeLock.isHeld())
						wakeLock.release();
					if (audioRecorder != null)
						audioRecorder.discardRecording();
					setStartStatus();
					Toast.makeText(context, R.string.recoding_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case AudioPopupWindow.FLAG_STOP:
				// 停止录音
				stopCord();
				break;
			// Countdown starts from time and the first tick comes one second later, e.g. time 10
			// shows 00:09 after one second.
			case AudioPopupWindow.FLAG_PLAY:
				hintTxt.setVisibility(View.GONE);
				// 循环读条
				TimerTask task = new TimerTask() {
					public int count = time;

					public void run() {
						count--;
						playTimeHandler.sendEmptyMessage(count);
					}
				};
				timer = new Timer(true);
				timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
				playVoice(filePath);
				cordAudio.setImageResource(R.drawable.postgrow_stop_audio_normal);
				this.flag = AudioPopupWindow.FLAG_STOP_PLAY;
				break;
			// Puts the full length back on screen and stops playback early; flag returns to
			// FLAG_PLAY only when a player existed.
			case AudioPopupWindow.FLAG_STOP_PLAY:
				hintTxt.setVisibility(View.GONE);
				playTimeHandler.sendEmptyMessage(time);
				if (timer != null)
					timer.cancel();
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					cordAudio
							.setImageResource(R.drawable.postgrow_start_audio_normal);
					this.flag = AudioPopupWindow.FLAG_PLAY;
				}
				break;
			}
			break;
		// Record mode appends the new clip with the recorder's length; play mode removes the
		// opened entry by filePathBk and appends filePath with time, so even an unchanged clip
		// moves to the end of the list.
		case R.id.complete:

			if (from == AudioPopupWindow.FROM_RECORD) {
				addVoice(filePath, length);
			} else if (from == AudioPopupWindow.FROM_PLAY) {
				delVoice(filePathBk);
				addVoice(filePath, time);
			}
			if (timer != null) {
				timer.cancel();
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			setAudioImage(R.drawable.audio_recorder);
			dismiss();
			break;
		}
	}

	/**
	 * Returns without playing if the file is missing; otherwise plays on the ring stream through
	 * the speaker, and exceptions during setup or start are caught and ignored.
	 */
	private void playVoice(String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		am.setMode(AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On natural end, frees the player and, unless a re-recording has set
							// flag back to FLAG_START, returns the button to play and shows the
							// full length; the ticker is cancelled either way.
							try {
								mediaPlayer.release();
								mediaPlayer = null;
								if (flag != AudioPopupWindow.FLAG_START) {
									cordAudio
											.setImageResource(R.drawable.postgrow_start_audio_normal);
									flag = AudioPopupWindow.FLAG_PLAY;
									playTimeHandler.sendEmptyMessage(time);
								}
								if (timer != null)
									timer.cancel();
							} catch (Exception e) {
								if (timer != null)
									timer.cancel();
								if (flag != AudioPopupWindow.FLAG_START) {
									playTimeHandler.sendEmptyMessage(time);
									cordAudio
											.setImageResource(R.drawable.postgrow_start_audio_normal);
									flag = AudioPopupWindow.FLAG_PLAY;
								}
								if (mediaPlayer != null) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								e.printStackTrace();

							}
						}
					});
			mediaPlayer.start();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Used on each dismiss path in onClick to put the caller's image back to the recorder icon.
	 */
	private void setAudioImage(int resource) {
		rlAudio.setImageResource(resource);	
	}
	
	/**
	 * 重置为待录音状态
	 */
	private void setStartStatus() {
		// Only drops the timer and mediaPlayer references; callers that may have a running timer
		// or player stop them first, as the re-record path does.
		progressBar.setProgress(0);
		backView.setVisibility(View.VISIBLE);
		completeBtn.setVisibility(View.INVISIBLE);
		timeTxt.setText("00:00");
		hintTxt.setVisibility(View.VISIBLE);
		hintTxt.setText("轻触开始录音");
		recordLayout.setVisibility(View.INVISIBLE);
		delLayout.setVisibility(View.INVISIBLE);
		cencalLayout.setVisibility(View.INVISIBLE);
		cordAudio.setImageResource(R.drawable.postgrow_cord_audio_normal);
		timer = null;
		mediaPlayer = null;
	}

	/**
	 * 停止录音
	 */
	private void stopCord() {
		// Releases the wake lock and ticker, then branches on the recorder's return: a positive
		// value is the clip length, -1011 is handled as missing record permission, and anything
		// else as too short; the last two return to idle.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (timer != null)
			timer.cancel();
		hintTxt.setVisibility(View.GONE);
		length = audioRecorder.stopRecoding();
		if (length > 0) {
			recordLayout.setVisibility(View.VISIBLE);
			cencalLayout.setVisibility(View.VISIBLE);
			completeBtn.setVisibility(View.VISIBLE);
			cordAudio.setImageResource(R.drawable.postgrow_start_audio_normal);
			// filePath now names the new recording, so playback and completion use it instead of
			// the opened clip.
			filePath = audioRecorder.getFile().getAbsolutePath();
			flag = AudioPopupWindow.FLAG_PLAY;
		} else if (length == -1011) {
			// 无录音权限
			Toast.makeText(context.getApplicationContext(), "无录音权限",
					Toast.LENGTH_SHORT).show();
			setStartStatus();
			flag = AudioPopupWindow.FLAG_START;
		} else {
			// 录音时间太短
			Toast.makeText(context.getApplicationContext(), "录音时间太短",
					Toast.LENGTH_SHORT).show();
			setStartStatus();
			flag = AudioPopupWindow.FLAG_START;
		}
	}

	/**
	 * Shows the popup at the bottom of the anchor view's window only when it is not already
	 * showing, so repeated calls do nothing.
	 */
	public void showPopupWindow(View view) {
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} 
	}

}

/*
 * Lists local audio clips, each row a voice icon and its length as mm:ss. Playback state (player,
 * animation, icon view and isPlaying) is static, so all instances share it and the static onPause
 * can halt it. stopPlayVoice and onPause both stop the animation, reset the icon, and stop and
 * release the player.
 */
package com.elneto.mibaby.common.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.AudioInfo;

import java.util.ArrayList;

public class LocalAudioAdapter extends BaseAdapter {
	/**
	 * 播放动画
	 */

	public static AnimationDrawable voiceAnimation ;

    public static ImageView voiceIconView ;

	public Context mContext ;

    public ArrayList<AudioInfo> mAudios  ;

    public static  boolean        isPlaying      = false;

    public static MediaPlayer mediaPlayer     ;

    public static final int FROM_POSTGROW = 1 ;
	
	public LocalAudioAdapter(Context context,ArrayList<AudioInfo> audios){
		this.mContext = context ;
        this.mAudios  = audios ;
	}
	
	@Override
	public int getCount() {
		// Unlike AudioAdapter, every clip gets a row.
		return mAudios.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_audio, null);
			Holder holder = new Holder();
			ImageView voiceIcon = (ImageView) convertView
					.findViewById(R.id.iv_voice);
			TextView timeText = (TextView) convertView.findViewById(R.id.time_txt);
			holder.timeText = timeText;
			holder.voiceIcon = voiceIcon;
			// The icon carries the holder too, so code given the icon view can reach its row.
			voiceIcon.setTag(holder);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		holder.position = position;
		// Each bind resets the icon to the still post_voice_3 image, so a recycled row does not
		// keep a playing frame.
		holder.voiceIcon.setImageResource(R.drawable.post_voice_3);
        int time = mAudios.get(position).getLength();
        int min  = time/60 ;
        int sec  = time%60 ;
        // Same padding as the network list: 75 seconds gives "01:15".
        String sTime = (min < 10 ? "0" + min : ""+min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
        holder.timeText.setText(sTime);
		return convertView;
	}

	public class Holder {
		public ImageView voiceIcon;
		public TextView timeText;
        public int position ;
	}

	/**停止播放语音**/
	public  void stopPlayVoice() {
		if(voiceAnimation!=null){
			voiceAnimation.stop();
		}
        // voiceIconView is used without a null check, so it must be set before this is called;
        // notifyDataSetChanged then redraws the rows.
        voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
        isPlaying = false ;
        notifyDataSetChanged();
	}

    /**
     * Static so a screen can halt the shared playback without an adapter; it does nothing unless
     * isPlaying is true and, unlike stopPlayVoice, does not refresh the rows.
     */
    public static void onPause(){
        if(isPlaying){
            if(voiceAnimation!=null)
                voiceAnimation.stop();
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            isPlaying = false ;
        }
    }

}

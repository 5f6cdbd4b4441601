/*
 * Plays the video at the URI given in the "videoPath" extra as soon as the screen opens. Each time
 * it ends, playback starts again and tvBack is shown. A tap on llView closes the screen.
 */
package com.elneto.mibaby.growth.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class PreviewViewActivity extends BabyActivity {
	
	public TextView tvBack;
	
	public VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewview);
		
		RelativeLayout llView = (RelativeLayout) findViewById(R.id.llView);
		
		tvBack = (TextView) findViewById(R.id.tvBack);
		
		Intent it = getIntent();
		String videoPath = it.getStringExtra("videoPath");
		
		videoView = (VideoView) findViewById(R.id.videoView);
				
		videoView.setVideoURI(Uri.parse(videoPath));
		
		videoView.start();
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion makes the video loop until the screen is closed.
				videoView.start();
				tvBack.setVisibility(View.VISIBLE);
			}
		});
		
		llView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}

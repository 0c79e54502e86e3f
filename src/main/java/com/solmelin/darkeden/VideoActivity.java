/*
 * Plays a video bundled under res/raw, named by the "path" extra that DarkEdenActivity.ViewVideo
 * supplies, with no media controls and the screen kept on. Either the end of playback or the skip
 * button calls ArcaneJniManager.completeVideoJava and finishes the activity. onDestroy calls it
 * again, so on those paths native code receives the completion call twice.
 */
package com.solmelin.darkeden;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.solmelin.darkeden.manager.ArcaneJniManager;

public class VideoActivity extends Activity{
	VideoActivity instance;
	VideoView videoPlayer;
	
	
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		instance = this;
		videoPath = getIntent().getStringExtra("path");
		
		// onCreate already runs on the UI thread, so runOnUiThread runs this block at once.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				videoPlayer = (VideoView)findViewById(R.id.videoPlayer);
				videoPlayer.setMediaController(null);
				videoPlayer.setVideoPath("android.resource://" + BuildConfig.APPLICATION_ID + "/raw/" + videoPath);
				videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				        @Override
				        public void onCompletion(MediaPlayer mp) {
				            // runOnUiThread runs the call immediately when already on the UI
				            // thread and posts it otherwise.
				            instance.runOnUiThread(new Runnable() {

				                @Override
								public void run() {
				                	ArcaneJniManager.completeVideoJava();
				               }
				            });
				            finish();
				        }
				    });
				videoPlayer.start();
				
				ImageButton skipButton = (ImageButton)findViewById(R.id.button2);
				skipButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Playback is paused before finishing so that it stops while the activity
						// closes.
						videoPlayer.pause();
						
						instance.runOnUiThread(new Runnable() {

			                @Override
							public void run() {
			                	ArcaneJniManager.completeVideoJava();
			               }
			            });
						
						finish();
					}
				});
			}

		});
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	/**
	 * The empty override disables Back, so the video can only be left by finishing playback or
	 * pressing skip.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ArcaneJniManager.completeVideoJava();
	}
}

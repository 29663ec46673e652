/*
 * Plays the video whose address arrives in the "fileUrl" extra, in landscape with a
 * MediaController. When the player is prepared, the loading view is hidden. If the "pay_mode"
 * extra is 1, a background thread then waits five seconds and posts TIMEOUT, and the Handler
 * pauses playback. Completion finishes the activity and errors are only logged. onResume and
 * onPause report to the analytics agent.
 */
package com.p1001.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;

import com.p1001.R;
import com.p1001.util.FullScreenVideoView;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayer extends Base2Activity {
	
	private FullScreenVideoView mVideoView;
	private MediaController mMediaController;
	private View loading;
	private boolean isDestroy;
	
	 protected static final int TIMEOUT = 22;

	  
   /**
    * Runs on the main thread and pauses on any message, whatever its what value.
    */
   private android.os.Handler handler = new android.os.Handler(){
	   @Override
	public void handleMessage(Message msg) {
		pauseVideo();
	}
   };
	   
	     @Override
	    protected void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	          isDestroy = false;
	          setContentView(R.layout.fragment_hint);
	          mVideoView=(FullScreenVideoView) this.findViewById(R.id.play_video);
	          mMediaController = new MediaController(this);
	          loading = this.findViewById(R.id.videoPlay_loading);
	          mVideoView.setMediaController(mMediaController);
	          // Landscape is requested only when it is not already the requested orientation.
	          if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
	        	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	          }
	          Intent intent = getIntent();
	          String fileUrl = intent.getStringExtra("fileUrl");
	          // Defaults to 0 when the extra is absent; only the value 1 arms the five-second
	          // pause.
	          final int pay_mode = intent.getIntExtra("pay_mode", 0);
	          mVideoView.setVideoURI(Uri.parse(fileUrl));
	          mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					System.out.println(what+":what"+extra+":extra");
					// Not handled here: the view shows its error dialog, whose OK ends as a completion.
					return false;
				}
	          });
	          mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					loading.setVisibility(View.GONE);
					// The five seconds are counted from preparation. When the message arrives,
					// pauseVideo pauses only if the view is still playing.
					if(pay_mode == 1){
						new Thread(){
							public void run() {
								super.run();
								try {
									Thread.sleep(5000);
									handler.sendEmptyMessage(TIMEOUT);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
					
							};}.start();
					}
				}
	        	  
	          });
	          mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Leaves the screen as soon as the video finishes.
					VideoPlayer.this.finish();
				}
	          });
	          mVideoView.requestFocus();
	          mVideoView.start();
	     }

		@Override
		public void onDestroy() {
			isDestroy = true;
			super.onDestroy();
			mVideoView.pause();
		}
		
		/**
		 * startVideo and pauseVideo check isPlaying first, so each does nothing when the player is
		 * already in the requested state.
		 */
		public void startVideo(){
			if(!mVideoView.isPlaying()){
				mVideoView.start();
			}
		}
		
		public void pauseVideo(){
			if(mVideoView.isPlaying()){
				mVideoView.pause();
			}
		}
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

}

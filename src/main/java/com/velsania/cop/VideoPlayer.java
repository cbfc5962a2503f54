/*
 * Plays the video whose URI arrives in the launching intent's "id" extra, covering buffering with
 * a cancelable progress dialog. The prepared listener dismisses the dialog and starts playback,
 * and the error listener dismisses it and closes the activity. The current position is saved under
 * "Position" and sought back to when the activity's state is restored.
 */
package com.velsania.cop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity {
	
	VideoView mVV;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		// The launching intent must carry extras with an "id" string holding the video URI.
		String url = getIntent().getExtras().getString("id");
		
		mVV = (VideoView) findViewById(R.id.video);
		pDialog  = new ProgressDialog(this);
		pDialog.setTitle("Videos");
		pDialog.setMessage("Buffering...");
		pDialog.setCancelable(true);
		// The dialog is shown before the URI is set, so it covers the whole buffering time; being
		// cancelable, it can be dismissed with back while the video loads.
		pDialog.show();
		
		try{
			
			MediaController mediac = new MediaController(this);
			mediac.setAnchorView(mVV);
			Uri vid = Uri.parse(url);
			
			mVV.setMediaController(mediac);
			mVV.setVideoURI(vid);
			
		}catch (Exception e){
			Log.e("Error", e.getMessage());
			e.printStackTrace();
			pDialog.dismiss();
			finish();
		}
		
		mVV.requestFocus();
		mVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				//Close the progress bar and play the video
				pDialog.dismiss();
				mVV.start();
			}
		}); 
		mVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			}
		});
		
		mVV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				pDialog.dismiss();
				finish();
				// Returning false tells MediaPlayer the error was not handled, so the completion
				// listener is called as well.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		try{
			// Any exception from stopping playback is swallowed so super.onDestroy still runs.
			mVV.stopPlayback();
		}catch( Exception e){
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The position is in milliseconds and is read back in onRestoreInstanceState.
		savedInstanceState.putInt("Position", mVV.getCurrentPosition());
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try{
			int position = savedInstanceState.getInt("Position");
		    mVV.seekTo(position);
		}catch(Exception e){
		}
		
	}
	
	
	
}

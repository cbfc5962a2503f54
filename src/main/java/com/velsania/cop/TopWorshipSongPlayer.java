/*
 * Plays a song file from external storage and shows its lyrics from the database, both picked by
 * static fields on MainTabFragmentActivity. onCreateView loads the lyrics, prepares and starts the
 * MediaPlayer at once, and sizes the seek bar to the track length in milliseconds. The play/pause
 * button decides what to do from a tag string. Playing starts startPlayProgressUpdater, which
 * reposts itself every second through the shared handler while the player runs. The teardown
 * callbacks stop the player, and onDestroy also releases it.
 */
package com.velsania.cop;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.cop.db.MySQLiteHelper;

public class TopWorshipSongPlayer extends Fragment {

	private ImageButton btnPlay;
	private SeekBar seekBar;
	private MediaPlayer mp;	
	/**
	 * Carries the delayed seek bar updates posted by startPlayProgressUpdater; onDestroyView
	 * clears every pending post by passing a null token.
	 */
	private final Handler handler = new Handler();
	View view;
	MySQLiteHelper db;
	TextView txtlyrics;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_top_worship_song_player, container, false);
		db= new MySQLiteHelper(getActivity());
		// The lyrics are looked up by MainTabFragmentActivity.sSongID, so that static must be set
		// before this fragment is created.
		String lyrics = db.GetSongLyrics(MainTabFragmentActivity.sSongID);		

		ActionBar ab = getActivity().getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		View mAb = getActivity().getLayoutInflater().inflate(R.layout.my_action_bar_norefresh, null);

		TextView txtTitle = (TextView) mAb.findViewById(R.id.txtTitle);
		txtTitle.setText("Play Worship Song");

		ab.setCustomView(mAb);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		txtlyrics = (TextView)view.findViewById(R.id.txtLyricsContent);
		txtlyrics.setText("");
		txtlyrics.setText(lyrics);
		
		btnPlay = (ImageButton) view.findViewById(R.id.btnPlayStop);	
		btnPlay.setTag("play");
		

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				buttonClick();			
			}
		});

		TextView songTitle = (TextView) view.findViewById(R.id.songtitle);
		songTitle.setText(MainTabFragmentActivity.sSongTitle); 
		seekBar = (SeekBar) view.findViewById(R.id.SeekBar01);		
		// The path points into the same /WorshipSongs folder under external storage that
		// TopWorshipSongs creates and hands to its adapter.
		String filePath = Environment.getExternalStorageDirectory() + "/WorshipSongs/" +  MainTabFragmentActivity.sSongFileName;						

		try{					

			mp = new MediaPlayer();
			mp.setDataSource(filePath);           
			// prepare() is synchronous and must finish before start() and getDuration() are valid.
			mp.prepare();                    	
			mp.start();					

			// The maximum is the duration in milliseconds, so a progress value can go straight to
			// seekTo; a 200-second track gives a maximum of 200000.
			seekBar.setMax(mp.getDuration());

			seekBar.setOnTouchListener(new View.OnTouchListener() {         

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					seekChange(v);
					// Returning false lets the SeekBar handle the touch itself, so the thumb still
					// moves after seekChange has read it.
					return false;
				}
			});

		}
		catch (Exception ex)
		{		

			// After a failure the tag reads "pause", so a tap takes the else branch of buttonClick
			// and shows the play icon instead of calling start.
			btnPlay.setTag("pause");
			Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}

		ImageButton btn = (ImageButton) mAb.findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener(){		

			@Override
			public void onClick(View v) {

				// stop() is wrapped because the player may not be in a state that allows it; any
				// error is ignored so the back navigation still happens.
				try{

					mp.stop();					
				}catch(Exception ex){}

				((MainTabFragmentActivity) getActivity()).viewFragmentDetails(11);			

			}

		});


		return view;		
	}	


	/**
	 * Each call copies the player position to the bar and, while playing, posts itself again 1000
	 * ms later. Once the player is not playing, the chain ends: it pauses and resets the bar to 0.
	 * After the pause button is tapped, the next tick sends the bar back to 0.
	 */
	public void startPlayProgressUpdater() {

		seekBar.setProgress(mp.getCurrentPosition());

		if (mp.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}
			};
			handler.postDelayed(notification,1000);
		}else{

			mp.pause();
			seekBar.setProgress(0);

		}        
	}

	private void seekChange(View v){

		// Seeking happens only while playing; a touch while paused moves the thumb but not the
		// playback position.
		if(mp.isPlaying()){

			SeekBar sb = (SeekBar)v;
			mp.seekTo(sb.getProgress());

		}
	}

	
    /**
     * The tag names the action the next tap performs. It starts as "play" although onCreateView
     * already started playback, so the first tap keeps playing, swaps in the pause icon and starts
     * the seek bar updater.
     */
    private void buttonClick()  {    	
    	
    	Resources res = getActivity().getResources();
    	 
    	if(btnPlay.getTag().equals("play")){  

    		Drawable drw = res.getDrawable(R.drawable.icon_playback_pause);
			btnPlay.setImageDrawable(drw);
			btnPlay.setTag("pause");
    	
			try{				

				mp.start();                        
				startPlayProgressUpdater(); 

			}catch (Exception e) {           

				// If start or the updater throws, the player is paused, but the button still shows
				// the pause icon.
				mp.pause();  
			}
    	}
  
    	else{              

    		Drawable drw = res.getDrawable(R.drawable.icon_playback_play);
			btnPlay.setImageDrawable(drw);
			btnPlay.setTag("play");

			mp.pause();
    	}
	}
    


	@Override
    public void onDetach() {
        super.onDetach();            
               
     
        try{

        	mp.stop();     

        }catch(Exception ex){}
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();            
                
        try{

        	mp.stop();     
        	// After release the player cannot be used again, so nothing that runs after onDestroy
        	// may call it.
        	mp.release();

        }catch(Exception ex){}
    }
	
	/**
	 * Each teardown callback stops the player and swallows any error, so repeated calls do not
	 * break teardown. The player is released at destroy, and the seek bar updater no longer runs
	 * once the view is gone.
	 */
	@Override
	public void onDestroyView() {
	   
	    super.onDestroyView();            
	    handler.removeCallbacksAndMessages(null);
	     
	    try{
	    	
	    	mp.stop();     
	    	
	    }catch(Exception ex){}
	    
	}	
   
}

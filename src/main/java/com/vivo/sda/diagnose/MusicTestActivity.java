/*
 * Plays the bundled music.mp3 asset on a background thread. A second button toggles the audio mode
 * between normal and in-call and relabels itself. Loading and release share the activity's lock
 * and a null-player check, and onDestroy also restores MODE_NORMAL before releasing the player.
 */
package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;

import java.io.IOException;

public class MusicTestActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = LogUtils.getTag(MusicTestActivity.class);
	public Context mContext;
    private Button startPlayButton;
    private Button bt_swi;
    private TextView tvPrompt;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set in initView and then used by every click and by onDestroy.
     */
    AudioManager am = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_test);
		mContext = MyApplication.getContext();
		initView();
	}
	
	public void initView()
	{
		startPlayButton = (Button) findViewById(R.id.btn_start);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		bt_swi = (Button) findViewById(R.id.btn_switch);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		tvPrompt.setVisibility(View.INVISIBLE);
		startPlayButton.setOnClickListener(this);
		bt_swi.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		 am.isSpeakerphoneOn();
		 am.getMode();
		 am.isBluetoothScoOn();

		switch (v.getId()) {
		case R.id.btn_start:
			 new Thread(new Runnable() {
         	    	public void run() {
         	    		synchronized (MusicTestActivity.this) {
         	    			// A null player means onDestroy has already released it, so the thread
         	    			// does nothing.
         	    			if (mMediaPlayer != null) {
         	    				initMediaPlayer();
         	    				mMediaPlayer.start();
         	    			}
         	    		}
         	    	}
         	    }).start();
			    tvPrompt.setVisibility(View.VISIBLE);
				// Disabling the start button keeps the player from being loaded a second time.
				startPlayButton.setEnabled(false);
				startPlayButton.setClickable(false);
			break;
		case R.id.btn_switch:
			LogUtils.d(TAG, "befor change  am.getMode() == "+am.getMode());
			// Only MODE_NORMAL switches to MODE_IN_CALL, with the switch_speaker label. Any other
			// mode goes back to MODE_NORMAL with the switch_receiver label.
			if(am.getMode()==AudioManager.MODE_NORMAL)
			{
				bt_swi.setText(mContext.getResources().getString(R.string.switch_speaker));
				am.setMode(AudioManager.MODE_IN_CALL);
			}
			else
			{
				bt_swi.setText(mContext.getResources().getString(R.string.switch_receiver));
				am.setMode(AudioManager.MODE_NORMAL);
			}
			LogUtils.d(TAG, "after change  am.getMode() == "+am.getMode());
			
			break;
		default:
			break;
		}
	}


    public void initMediaPlayer() {
		try {
			AssetFileDescriptor lAssetFileDescriptor = getAssets()
			.openFd("music.mp3");
			if(mMediaPlayer != null)
			{
				mMediaPlayer.setDataSource(lAssetFileDescriptor.getFileDescriptor(),
						lAssetFileDescriptor.getStartOffset(), lAssetFileDescriptor
								.getLength());
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
			}
			// The descriptor is closed even when the player is null, so it is never left open.
			lAssetFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    
    @Override
    protected void onDestroy() {
    	synchronized (this) {
    	if (mMediaPlayer != null) {
    		LogUtils.d(TAG, "onDestroy");
    		// Restores normal mode before releasing, so an in-call mode set by the switch button
    		// does not outlast the activity. This runs only while the player is still non-null.
    		am.setMode(AudioManager.MODE_NORMAL);
    		if (mMediaPlayer.isPlaying()) {
    			mMediaPlayer.stop();
    		}
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    	}
    	}
    	super.onDestroy();
    }
}

/*
 * Plays the bundled music.mp3 asset once, but only when a wired headset is reported as connected.
 * Pressing the button starts a background thread that holds the activity's lock while it loads,
 * prepares and starts the player. onDestroy takes the same lock to stop and release the player and
 * set it to null, so any thread that runs afterwards finds null and returns.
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
import android.widget.Toast;

import com.vivo.sda.R;
import com.vivo.sda.detect.MyApplication;
import com.vivo.sda.utils.LogUtils;

import java.io.IOException;

public class MusicPlayActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LogUtils.getTag(MusicPlayActivity.class);
    public Context mContext;
    private TextView tvPrompt;
    /**
     * Created together with the activity and used for one playback; it becomes null only in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private Button startPlayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "MusicPlayActivity onCreate");
        setContentView(R.layout.activity_music_play);
        mContext = MyApplication.getContext();
        initView();
    }

    public void initView() {
        startPlayButton = (Button) findViewById(R.id.btn_start);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        tvPrompt.setText(mContext.getResources().getString(R.string.headset_prompt));
        tvPrompt.setVisibility(View.INVISIBLE);
        startPlayButton.setOnClickListener(this);
        startPlayButton.setText(mContext.getResources().getString(R.string.headset_start_play));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start: {
                boolean isHeadsetOn = false;
                // If the audio service is unavailable, the headset counts as absent and only the
                // toast is shown.
                AudioManager audoManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audoManager != null) {
                    isHeadsetOn = audoManager.isWiredHeadsetOn();
                }
                LogUtils.d(TAG, " isHeadsetOn is " + isHeadsetOn);
                if (!isHeadsetOn) {
                    Toast.makeText(this, mContext.getResources().getString(R.string.headset_not_eirphone), Toast.LENGTH_LONG).show();
                } else {
                    tvPrompt.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        public void run() {
                            // Uses the same monitor as the synchronized(this) block in onDestroy,
                            // so loading cannot overlap release. The null check stops a thread
                            // that runs after destruction.
                            synchronized (MusicPlayActivity.this) {
                                if (mMediaPlayer == null) {
                                    return;
                                }
                                initMediaPlayer();
                                mMediaPlayer.start();
                            }
                        }
                    }).start();
                    // The button is disabled after one successful press, so initMediaPlayer does
                    // not set a data source again on a player that already has one.
                    startPlayButton.setEnabled(false);
                    startPlayButton.setClickable(false);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Runs on the worker thread, where the blocking prepare() does not stall the UI. The asset
     * descriptor is closed once setDataSource has returned, and an IOException is only logged.
     */
    public void initMediaPlayer() {
        try {
            AssetFileDescriptor lAssetFileDescriptor = getAssets().openFd("music.mp3");
            mMediaPlayer.setDataSource(lAssetFileDescriptor.getFileDescriptor(), lAssetFileDescriptor.getStartOffset(), lAssetFileDescriptor.getLength());
            lAssetFileDescriptor.close();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Thread playThread = new Thread() {
        @Override
        public void run() {
            super.run();
        }
    };

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (mMediaPlayer != null) {
                LogUtils.d(TAG, "onDestroy");
                // stop() is called only while playing. release() follows in either case, and
                // nulling the field makes any later worker thread return early.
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

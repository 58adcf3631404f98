/*
 * Creates a MediaPlayer in initViews, prepares it synchronously on the named file under the voice
 * directory and starts playback at once. initListeners then toggles pause and play on the same
 * player, and onDestroy releases it.
 */
package com.obvevia.callrecord.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

import java.io.File;

import json.serializer.AdUtils;

/**
 * Plays the recording named by the extra "voiceName" from the voice directory; the button pauses
 * and plays again.
 */
public class AudioPlayActivity extends BaseActivity {
    public MediaPlayer player;
    public Button playButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_play;
    }

    @Override
    public void initViews() {
        String name = getIntent().getStringExtra("voiceName");
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        playButton = findViewById(R.id.btn_play);
        player = new MediaPlayer();
        try {
            // A missing voiceName extra makes the File constructor throw a NullPointerException,
            // which the catch turns into the failure toast.
            player.setDataSource(new File(AdUtils.getVoiceDir(), name).getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            showToast("播放失败");
        }
    }

    @Override
    public void initListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    // The label names the next action: when paused it shows play, and when playing
                    // it shows pause.
                    playButton.setText("播放");
                } else {
                    player.start();
                    playButton.setText("暂停");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released once the activity is destroyed, so its native resources are freed
        // and the field is not used after this.
        player.release();
    }
}

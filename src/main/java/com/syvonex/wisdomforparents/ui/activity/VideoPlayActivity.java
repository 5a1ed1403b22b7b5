/*
 * Streams the video at the "videopath" extra in a VideoView with a MediaController, and shows a
 * loading spinner until the player is prepared. An empty or missing path changes the title and
 * hides the spinner without starting playback. Back closes the screen, and onDestroy stops any
 * playback.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

/**
 * Plays a post's video from its server address, the "videopath" extra (SERVER + imgPath), with
 * the system's player controls.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private VideoView mVideoView;
    private ProgressBar mPb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        TextView head_text = (TextView) findViewById(R.id.head_text);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mPb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        String path = getIntent().getStringExtra("videopath");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string; the early
        // return leaves mVideoView set but never given a URI.
        if (TextUtils.isEmpty(path)) {
            head_text.setText("无法播放此视频");
            mPb_loading.setVisibility(View.GONE);
            return;
        }
        head_text.setText("视频");
        mVideoView.setMediaController(new MediaController(this));
        // The spinner stays up through the initial buffering and is hidden only once the
        // MediaPlayer reports it is prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPb_loading.setVisibility(View.GONE);
            }
        });
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back_action) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen goes away; mVideoView is assigned before the
        // empty-path return, so it is never null here.
        mVideoView.stopPlayback();
    }
}

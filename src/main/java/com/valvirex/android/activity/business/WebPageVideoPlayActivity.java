/*
 * Sets up a VideoView with playback controls and a completion listener that closes the screen,
 * then starts the stream from the intent's URL.
 */
package com.valvirex.android.activity.business;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;

/**
 * Plays the video a web page links to ("videoUrl"), and closes when it ends.
 */
public class WebPageVideoPlayActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page_video_play);
        VideoView videoView = findViewById(R.id.web_page_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(player -> finish());
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // Without a URL nothing is loaded, and the screen stays open and empty until the user
        // leaves it.
        if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
    }
}

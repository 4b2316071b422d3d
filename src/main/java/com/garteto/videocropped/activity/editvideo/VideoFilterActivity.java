package com.garteto.videocropped.activity.editvideo;

import android.os.Bundle;

import com.lomotif.ydv.editor.R;

/**
 * Sticker editor (type 8). For now only the preview trimmer and the back handler.
 */
public class VideoFilterActivity extends BaseVideoEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_filter);
        setupPlayer();
    }

    @Override
    public void initOutputPath() {
    }

    @Override
    protected void initViews() {
    }
}

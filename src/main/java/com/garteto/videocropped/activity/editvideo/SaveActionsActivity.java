package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.VideoHomeActivity;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;

import java.io.File;

/**
 * Result screen of the editors: names the saved file and its folder, shares it, or opens My videos
 * with the new video marked. Back returns to the home screen.
 */
public class SaveActionsActivity extends AppCompatActivity {
    private File savedFile;
    private int saveType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_actions);
        CommonUtils.setTransparentStatusBar(this);
        // Defaults to 1 when absent and is passed unchanged to My videos.
        saveType = getIntent().getIntExtra("type", 1);
        // The extra is required: File throws NullPointerException for a null path.
        savedFile = new File(getIntent().getStringExtra("selectedVideo"));
        ((TextView) findViewById(R.id.save_name_txt)).setText(savedFile.getName());
        ((TextView) findViewById(R.id.save_dir_txt)).setText(savedFile.getParent());
    }

    public void shareVideoAction(View v) {
        FileUtils.shareVideo(this, "video/*", savedFile);
    }

    public void myVideoAction(View v) {
        // The new video is listed first, so one marked item is the saved one.
        Intent intent = new Intent(this, MyVideoActivity.class);
        intent.putExtra("type", saveType);
        intent.putExtra("SelectedCount", 1);
        CommonUtils.startActivityMaybeForResult(this, intent, 1004);
    }

    public void saveActionsBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, VideoHomeActivity.class);
        // Drops the activities above an existing home screen, so back never returns to the
        // finished editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here keeps this screen out of the stack as well.
        finish();
    }
}

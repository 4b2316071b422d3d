/*
 * Shows the launch image with Glide and, whether it loads or fails, opens the home screen two
 * seconds later and closes itself with a fade.
 */
package com.garteto.videocropped.constans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.VideoHomeActivity;

public class SplashAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_google);
        ImageView im_bg = findViewById(R.id.im_bg);


        // The listener only adds timing; Glide itself still puts the loaded drawable into im_bg.
        Glide.with(this)
                .load(R.drawable.launch_image)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Navigation is scheduled once the image has loaded; a failed load
                        // schedules it too, through onException.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 跳转到对应的界面
                                Intent intentChanger = new Intent(SplashAdActivity.this, VideoHomeActivity.class);
                                // finish() right after startActivity takes the splash off the back
                                // stack, so Back from the home screen does not return here.
                                startActivity(intentChanger);
                                finish();
                                // Called after the switch so the fade-in and fade-out animations
                                // replace the default transition.
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }
                        }, 2000);
                        // false tells Glide the listener did not consume the resource, so Glide
                        // still sets it into the target.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // onResourceReady never reads its resource argument, so passing null only
                        // fills the slot, and its false result is handed back to Glide.
                        return onResourceReady(null, model, target, false, isFirstResource);
                    }
                })
                .into(im_bg);
    }
}

/*
 * Plays the video whose URL arrives in the "url" intent extra, in a VideoView with standard media
 * controls. showVideo first starts a spinning progress image, then attaches the controller and
 * URI. Once the player is prepared, the spinner is hidden and playback starts. An exception during
 * setup or a playback error closes the activity.
 */
package com.belnodex.paintmaster;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoViewActivity extends AppCompatActivity {

    private VideoView videoview;
    ImageView iv;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoview= findViewById(R.id.home_act_video);
        // This is null when the launching intent has no "url" extra.
        url= getIntent().getStringExtra("url");
        iv= findViewById(R.id.iv_progress);
        showVideo();
    }


    private void showVideo() {
        try {
            show_animation();
            MediaController mediaController = new MediaController(
                    this);
            mediaController.setAnchorView(videoview);
            mediaController.setMediaPlayer(videoview);
            Uri video = Uri.parse(url);
            videoview.setMediaController(mediaController);
            videoview.setVideoURI(video);


        } catch (Exception e) {
            // finish() does not leave this method, so the focus request and listeners below are
            // still set after a failure.
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            finish();

        }

        videoview.requestFocus();
        // Playback starts only after the player is prepared, and the spinner is stopped and hidden
        // at that point.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {

                iv.clearAnimation();
                iv.setVisibility(View.GONE);
                videoview.start();
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                finish();
                return true;
            }
        });

    }

    private void show_animation() {
        iv.setVisibility(View.VISIBLE);
        // The image rotates a full turn around its own centre at constant speed, once per 1000 ms,
        // and repeats until clearAnimation is called on prepare.
        RotateAnimation rotateAnimation= new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        iv.setAnimation(rotateAnimation);
        iv.startAnimation(rotateAnimation);

    }
}

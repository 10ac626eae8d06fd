/*
 * Home screen that, on each resume until a featured item has loaded, posts the saved username to
 * the server and fills an image, title, description, like count, author name and picture from the
 * returned data object. The video_id and username kept from that reply feed two actions. Tapping
 * the like count posts a like for that id and redraws the count and heart. Tapping the author name
 * opens the image list for that username. Toolbar and drawer wiring comes from the parent class
 * through setup, and the collapsing app bar clears its title once fully collapsed.
 */
package com.belnodex.paintmaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.imageList.ImageListActiviy;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled either from the layout in onCreate or from the server reply in onResume; the
 * reply-backed ones stay null until that reply arrives.
 */
public class MainActivity extends Parent_Activity {
    ImageView imageViewOfTheWeek;
    TextView textViewusername;
    ImageView iv_user_pic;
    TextView likeview;
    TextView descTextView;
    ImageView iv;
    TextView vidTitleTextView;
    AQuery aQuery;
    MediaController mediaController;
    RelativeLayout relativeLayout;
    /**
     * Set from the server reply; sendLikeRequest does nothing while it is null.
     */
    String video_id;
    /**
     * Doubles as a loaded flag: onResume fetches only while this is null, so once a reply with
     * video_url arrives, later resumes skip the request.
     */
    String video_url = null;
    /**
     * Passed to the image list when the author name is tapped; null before the reply, and an empty
     * string if the reply has no username.
     */
    String user_name_video_of_week = null;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView because the parent looks up the toolbar and drawer by id in
        // this layout. Passing a real drawer id makes it build the drawer toggle that the parent's
        // onPostCreate syncs.
        setup(MainActivity.this, R.id.toolbar, R.id.drawer_layout);
        Typeface helveticaFont = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        TextView txtvideoweek = findViewById(R.id.tv_vid_week);
        txtvideoweek.setTypeface(helveticaFont);
        relativeLayout = findViewById(R.id.rel_like);
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        AppBarLayout appBarLayout = findViewById(R.id.appbar_main);
        imageViewOfTheWeek = findViewById(R.id.home_act_video);
        aQuery = new AQuery(this);
        textViewusername = findViewById(R.id.tv_username_mug);
        textViewusername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ImageListActiviy.class);
                // Carries whatever username the last reply gave, which is still null if the name
                // is tapped before the fetch finishes.
                intent.putExtra("username", user_name_video_of_week);
                startActivity(intent);
            }
        });
        iv_user_pic = findViewById(R.id.iv_main_profile_pic);
        likeview = findViewById(R.id.txt_like_vid);
        likeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeRequest();
            }
        });
        vidTitleTextView = findViewById(R.id.tv_vid_title);
        descTextView = findViewById(R.id.tv_desc);
        iv = findViewById(R.id.iv_progress);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;


            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first callback, and reused afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the range, so with a
                // range of 300 an offset of -300 sums to 0 and marks full collapse, which blanks
                // the title.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("");
                    isShow = false;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped once a reply has set video_url. It is also skipped when no network is reported,
        // and then nothing retries until the next resume.
        if (video_url == null) {
            if (Constant.isNetworkAvailable(this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", QuickStartPreferences.getString(getApplicationContext(), "username"));
                    // A fixed user_id is sent along with the username saved at login.
                    jsonObject.put("user_id", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Network.networkCommunicate(MainActivity.this, jsonObject.toString(), "https://api.example/app/ImageOfTheWeek.php", new ResponseListener() {
                    @Override
                    public void listenResponse(JSONObject response) throws JSONException {

                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // Without video_url in the data object no view changes and video_url
                            // stays null, so the next resume asks again.
                            if (jsonObject.has("video_url")) {
                                video_url = jsonObject.getString("video_url");
                                Glide.with(MainActivity.this).load(video_url).into(imageViewOfTheWeek);

                                // Optional text fields fall back to an empty string when absent.
                                likeview.setText(jsonObject.has("likes") ? jsonObject.getString("likes") : "");
                                vidTitleTextView.setText(jsonObject.has("video_title") ? jsonObject.getString("video_title") : "");
                                descTextView.setText(jsonObject.has("desc") ? jsonObject.getString("desc") : "");
                                // video_id and isliked are read without a has check. If either is
                                // missing, a JSONException is thrown and caught below, keeping the
                                // views already set and leaving the later ones untouched.
                                video_id = jsonObject.getString("video_id");
                                textViewusername.setText(jsonObject.has("full_name") ? jsonObject.getString("full_name") : "");
                                user_name_video_of_week = jsonObject.has("username") ? jsonObject.getString("username") : "";
                                // When full_name is absent, the name view shows the username
                                // instead.
                                if (!jsonObject.has("full_name")) textViewusername.setText(user_name_video_of_week);
                                // The decoded heart bitmap is handed to AQuery as the preset image
                                // for the profile picture load; an absent pic_url becomes an empty
                                // URL.
                                Bitmap presetBitmap = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_heart);
                                aQuery.id(iv_user_pic).image(jsonObject.has("pic_url") ? jsonObject.getString("pic_url") : "", false,
                                        true, 0, 0, presetBitmap, 0);
                                // Shows the filled heart when the user already likes this item and
                                // the dislike icon otherwise, drawn to the right of the like
                                // count.
                                if (jsonObject.getBoolean("isliked")) {
                                    // Context.getDrawable exists only from Lollipop, so older
                                    // versions go through Resources.getDrawable.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                        likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, MainActivity.this.getDrawable(R.drawable.ic_heart), null);
                                    } else {
                                        likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_heart), null);
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                        likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, MainActivity.this.getDrawable(R.drawable.ic_heart_dislike), null);
                                    } else {
                                        likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_heart_dislike), null);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network errors and array replies are ignored, so the views keep their layout
                    // defaults.
                    @Override
                    public void listenError(String error) {

                    }

                    @Override
                    public void listenResponse(JSONArray response) throws JSONException {

                    }
                });
            }
        }
        // Logs the saved picture preference on every resume, whether or not a fetch ran.
        Log.d("pic", QuickStartPreferences.getString(getApplicationContext(), "pic"));
    }

    /**
     * Spins the progress image about its own centre at constant speed, one full turn per second,
     * repeating until the animation is cleared.
     */
    private void show_animation() {
        RotateAnimation animation1 =
                new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);

        animation1.setInterpolator(new LinearInterpolator());
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setDuration(1000);

        iv.setAnimation(animation1);
        iv.startAnimation(animation1);
    }

    @Override
    public void onBackPressed() {


        // Looks the drawer up by id rather than using the parent's field; an open drawer is closed
        // instead of leaving the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Requests garbage collection before the default back handling, which here is the
            // parent's drawer-aware version.
            Runtime.getRuntime().gc();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    public void sendLikeRequest() {
        // Runs only after onResume's reply supplied video_id and while a network is available;
        // otherwise the tap does nothing.
        if (video_id != null && Constant.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", QuickStartPreferences.getString(this, "username"));
                // The like is posted as type Video against the stored id, under the saved
                // username.
                jsonObject.put("type", "Video");
                jsonObject.put("id", video_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Network.networkCommunicate(this, jsonObject.toString(), "https://api.example/app/likes.php", new ResponseListener() {
                @Override
                public void listenResponse(JSONObject response) throws JSONException {
                    // The count is replaced from data.likes, or blanked when the reply has no data
                    // object.
                    likeview.setText(response.has("data") ? response.getJSONObject("data").getString("likes") : "");
                    // Only the exact success message shows the filled heart. Any other message, or
                    // none, shows the dislike icon, so the icon follows the server's wording
                    // rather than the previous state.
                    if (response.has("message") && response.getString("message").equals("Video liked successfully")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, MainActivity.this.getDrawable(R.drawable.ic_heart), null);
                        } else {
                            likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_heart), null);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, MainActivity.this.getDrawable(R.drawable.ic_heart_dislike), null);
                        } else {
                            likeview.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_heart_dislike), null);
                        }
                    }
                }

                @Override
                public void listenError(String error) {

                }

                @Override
                public void listenResponse(JSONArray response) throws JSONException {

                }
            });
        }
    }
}

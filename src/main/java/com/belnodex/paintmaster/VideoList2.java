/*
 * onCreate wires the toolbar, the list and the spinner image, then calls getVideoList.
 * getVideoList builds the request body and, only when a network is available, starts the spinner
 * and posts through Network.networkCommunicate. Each listener callback stops and hides the
 * spinner. An object reply fills myVideos from its "media" array and sets a fresh
 * VideoListAdapter; an array reply or an error shows a toast instead.
 */
package com.belnodex.paintmaster;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.API;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's uploaded videos, the twin of ImageListActiviy: it asks the server for the list and
 * shows it through VideoListAdapter.
 */
public class VideoList2 extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView iv;
    private ArrayList<MyVideos> myVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the image list layout, which is where recycler_view_imagelist and iv_progress
        // come from.
        setContentView(R.layout.activity_image_list_activiy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view_imagelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        iv = findViewById(R.id.iv_progress);
        myVideos = new ArrayList<>();
        getVideoList();
    }

    /**
     * Posts the username from the intent extra, else the stored one, with timestamp 0 and count 50.
     */
    private void getVideoList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An intent extra takes precedence over the stored name; only the stored name is
            // trimmed.
            if (getIntent().hasExtra("username")) {
                jsonObject.put("username", getIntent().getStringExtra("username"));
            } else {
                jsonObject.put("username", QuickStartPreferences.getString(getApplicationContext(), QuickStartPreferences.USERNAME).trim());
            }
            jsonObject.put("timestamp", 0);
            jsonObject.put("count", 50);
        } catch (JSONException e) {
            // The body is still sent with whatever keys were put before the exception.
            e.printStackTrace();
        }
        // With no network nothing is sent and nothing is shown, so the list stays empty.
        if (Constant.isNetworkAvailable(this)) {
            show_animation();
            Network.networkCommunicate(this, jsonObject.toString(), API.GET_VIDELIST, new ResponseListener() {
                // getString and getJSONArray throw JSONException on a missing key, while optString
                // falls back to "" and optBoolean to false, so only thumbnail_url and isliked may
                // be absent.
                @Override
                public void listenResponse(JSONObject response) throws JSONException {
                    iv.clearAnimation();
                    iv.setVisibility(View.GONE);
                    // The spinner is already hidden before parsing starts, so a parse failure does
                    // not leave it spinning.
                    JSONArray jsonArray = response.getJSONArray("media");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        MyVideos video = new MyVideos();
                        video.setUrl(item.getString("media_url"));
                        video.setThumb(item.optString("thumbnail_url"));
                        video.setSenderUserName(item.getString("username"));
                        video.setDate(item.getString("uploaded_at"));
                        // getString also accepts a numeric likes value and keeps it as text.
                        video.setLike(item.getString("likes"));
                        video.setIsliked(item.optBoolean("isliked"));
                        video.set_id(item.getString("id"));
                        myVideos.add(video);
                    }
                    // myVideos is never cleared, and getVideoList is called only from onCreate, so
                    // the list is filled once.
                    recyclerView.setAdapter(new VideoListAdapter(VideoList2.this, myVideos));
                }

                // An array reply is treated as a failure, the same as listenError.
                @Override
                public void listenResponse(JSONArray response) throws JSONException {
                    iv.clearAnimation();
                    Constant.toast(VideoList2.this, "Something went Wrong");
                    iv.setVisibility(View.GONE);
                }

                @Override
                public void listenError(String error) {
                    iv.clearAnimation();
                    Constant.toast(VideoList2.this, "Something went Wrong");
                    iv.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A plain holder for one media item. Its fields stay null, and isliked stays false, until set.
     */
    public class MyVideos {
        String url, thumb, senderUserName, date, like, _id;
        boolean isliked;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getSenderUserName() {
            return senderUserName;
        }

        public void setSenderUserName(String senderUserName) {
            this.senderUserName = senderUserName;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getLike() {
            return like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public boolean isliked() {
            return isliked;
        }

        public void setIsliked(boolean isliked) {
            this.isliked = isliked;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back. true is returned for every item, so none reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Spins iv about its own centre, one turn per 1000 ms, repeating until a listener callback
     * clears it.
     */
    private void show_animation() {
        iv.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        iv.setAnimation(rotate);
        iv.startAnimation(rotate);
    }
}

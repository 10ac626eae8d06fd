/*
 * Asks a server for up to 50 images posted by one user and lists them. onCreate wires the toolbar,
 * the list and a spinner image, then starts the request. The username comes from the launching
 * Intent's "username" extra or, without it, from the stored username. The object callback stops
 * the spinner, turns each entry of the "media" array into a MyImage in the shared myImages list,
 * and hands that list to ImagelistAdapter. Array responses and errors only show a generic toast.
 */
package com.belnodex.paintmaster.imageList;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.R;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListActiviy extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView iv;
    private ArrayList<MyImage> myImages;

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawable
        // resources can be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list_activiy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view_imagelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        iv = findViewById(R.id.iv_progress);
        // Filled only by the object response callback and then passed to the adapter as it is.
        myImages = new ArrayList<>();
        getImageList();
    }

    private void getImageList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The extra takes priority over the stored username. The stored value is trimmed and
            // is "" if none was saved.
            if(getIntent().hasExtra("username")){
                jsonObject.put("username", getIntent().getStringExtra("username"));
            }else {
                jsonObject.put("username", QuickStartPreferences.getString(getApplicationContext(), QuickStartPreferences.USERNAME).trim());
            }
            // timestamp 0 and count 50 are sent as fixed values; no later page is requested from
            // here.
            jsonObject.put("timestamp", 0);
            jsonObject.put("count", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the network package's Constant. When its check fails, no request is made and the
        // spinner never appears.
        if (Constant.isNetworkAvailable(this)) {
            show_animation();
            Network.networkCommunicate(this, jsonObject.toString(), "https://www.gallery-host.example/app/ListPaintImage.php", new ResponseListener() {

                @Override
                public void listenResponse(org.json.JSONObject response) throws org.json.JSONException {
                    // Each of the three callbacks stops and hides the spinner first, so it never
                    // keeps turning after an answer.
                    iv.clearAnimation();
                    iv.setVisibility(View.GONE);
                    try {
                        Log.i("imagelist", response.toString());
                        // A missing "media" key, or a missing required field, throws
                        // JSONException, which is caught below. Entries before the bad one stay in
                        // myImages, but the adapter is never set, so the list stays empty.
                        JSONArray jsonArray = response.getJSONArray("media");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyImage myImage = new MyImage();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                myImage.setUrl(jsonObject1.getString("media_url"));
                                myImage.setUploadedBy(jsonObject1.getString("uploaded_by"));
                                myImage.setDate(jsonObject1.getString("uploaded_at"));
                                myImage.setLikes(jsonObject1.getString("likes"));
                                // username and isliked are optional and become "" and false when
                                // absent; the other fields must be present.
                                myImage.setSenderUsername(jsonObject1.optString("username",""));

                                myImage.setIsliked(jsonObject1.has("isliked") && jsonObject1.getBoolean("isliked"));
                                myImage.set_media_id(jsonObject1.getString("media_id"));
                                myImages.add(myImage);
                            }
                            // An empty array skips this line and leaves the view with no adapter
                            // at all.
                            recyclerView.setAdapter(new ImagelistAdapter(ImageListActiviy.this, myImages));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void listenResponse(JSONArray response) throws org.json.JSONException {
                    iv.clearAnimation();
                    Constant.toast(ImageListActiviy.this, "Something went Wrong");
                    iv.setVisibility(View.GONE);
                }

                @Override
                public void listenError(String error) {
                    iv.clearAnimation();
                    Constant.toast(ImageListActiviy.this, "Something went Wrong");
                    iv.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Inner class holding one entry's fields exactly as the server sent them; likes and the date
     * stay strings.
     */
    public class MyImage {
        String url, uploadedBy, date, likes, _media_id,senderUsername;
        boolean isliked;

        public String getSenderUsername() {
            return senderUsername;
        }

        public void setSenderUsername(String senderUsername) {
            this.senderUsername = senderUsername;
        }

        public boolean isliked() {
            return isliked;
        }

        public void setIsliked(boolean isliked) {
            this.isliked = isliked;
        }

        public String get_media_id() {
            return _media_id;
        }

        public void set_media_id(String _media_id) {
            this._media_id = _media_id;
        }

        public String getLikes() {
            return likes;
        }

        public void setLikes(String likes) {
            this.likes = likes;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUploadedBy() {
            return uploadedBy;
        }

        public void setUploadedBy(String uploadedBy) {
            this.uploadedBy = uploadedBy;
        }

        public String getDate() {
            return date;
        }


        public void setDate(String date) {
            this.date = date;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes back; every item returns true, which marks it as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
    private void show_animation() {
        iv.setVisibility(View.VISIBLE);
        // Spins the progress image about its own centre at one full turn per 1000 ms, linearly and
        // without end, until a callback clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        iv.setAnimation(rotate);
        iv.startAnimation(rotate);
    }
}

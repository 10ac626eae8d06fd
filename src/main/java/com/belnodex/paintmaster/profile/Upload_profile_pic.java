/*
 * Lists every image in the device's external media store in a four-column grid and returns the one
 * the user taps to the calling activity. onCreate assigns contentResolver before calling
 * getImageFiles, which needs it to read each image's id and file path into uris and then bind a
 * ThumbnailAdapter with onFilesSelectedListner. A tap sends the image id and its preview back to
 * that listener. The listener queries the file path for that id, puts the path and the preview
 * into the result intent and finishes with RESULT_OK.
 */
package com.belnodex.paintmaster.profile;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Upload_profile_pic extends AppCompatActivity implements View.OnClickListener {
    LinearLayout linearLayout;
    ImageView iv_open_image,iv_send;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so getImageFiles clearing and refilling it changes
     * what the grid shows.
     */
    ArrayList<Upload_profile_pic.Images> uris=new ArrayList<>();
    ThumbnailAdapter thumbnailAdapter;
    ContentResolver contentResolver;
    Calendar now_date = Calendar.getInstance();
    int index=0;


    /**
     * Holds the media store id and file path of one image, both as strings read straight from the
     * cursor.
     */
    public class Images{
        String image_id;
        String path;

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload__pic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Upload Profile pic");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView=findViewById(R.id.rv_worksheet_photos);
        contentResolver=getApplicationContext().getContentResolver();
        getImageFiles();
    }

    @Override
    public void onClick(View view) {

    }

    OnFilesSelectedListner onFilesSelectedListner= new OnFilesSelectedListner() {
        @Override
        public void onImageselected(String imageId,Bitmap thum) {
            // The DATA column is queried again by _ID so the returned path comes from the media
            // store row matching the id the adapter sent.
            Cursor cursor=contentResolver
                    .query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media._ID+"=?",
                            new String[]{imageId},
                            null
                    );
            // The loop sets the result once per matching row, so the last row wins. finish runs
            // only when at least one row matched, and with none the screen stays open without a
            // result.
            if(cursor.moveToFirst()){
                do {
                    String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.d("Image_id_cursor1",path);
                    Intent intent=new Intent();
                    // The preview travels as a Bitmap extra under "thumbnail" and the file path as
                    // a string under "uri". The caller reads these keys.
                    intent.putExtra("thumbnail",thum);
                    intent.putExtra("uri",path);
                    setResult(RESULT_OK,intent);
                }while (cursor.moveToNext());
                finish();

            }
            cursor.close();
        }
    };

    void AddView(Bitmap bitmap){
        View view=getLayoutInflater().inflate(R.layout.thumnail_view,null,false);
        // The size is in raw pixels (180 by 250), not density-independent units.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(180,250);
        linearLayout.setGravity(Gravity.CENTER);
        layoutParams.setMargins(2,0,2,0);
        ((ImageView)view.findViewById(R.id.iv_thumbnail_view)).setImageBitmap(bitmap);
        ImageView iv_cross=view.findViewById(R.id.thumnail_cross);
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup viewGroup= (ViewGroup) view.getParent();
                linearLayout.removeView(viewGroup);
                // The check keeps index from dropping below zero when more views are removed than
                // were counted.
                if(index!=0)
                    index--;
            }
        });
        view.setLayoutParams(layoutParams);
        // Removing existing children first means the container holds at most one thumbnail at a
        // time.
        if(linearLayout.getChildCount()>0)
            linearLayout.removeAllViews();
        linearLayout.addView(view);

    }

    void getImageFiles(){
        uris.clear();
        // A null projection, selection and sort order return every column of every external image
        // in the provider's default order.
        Cursor cursor=contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null
        );

        // An empty store skips the loop and leaves uris empty, so the grid shows nothing.
        if(cursor.moveToFirst()){
            do {
                Upload_profile_pic.Images images=new Upload_profile_pic.Images();
                Log.d("cursor",cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                images.setImage_id(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                images.setPath(cursor.getString((cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
                uris.add(images);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // A new layout manager and adapter are set on each call, so the grid is rebuilt from the
        // refreshed list.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        ThumbnailAdapter adapter=new ThumbnailAdapter(uris,onFilesSelectedListner);
        recyclerView.setAdapter(adapter);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

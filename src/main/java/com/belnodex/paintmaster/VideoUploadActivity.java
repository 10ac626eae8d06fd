/*
 * Lists the files in the Paintings folder at the root of external storage and logs the folder
 * path, the file count and each file name. It then hands the array to VideoAdapter for display in
 * a vertical RecyclerView.
 */
package com.belnodex.paintmaster;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class VideoUploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);



        RecyclerView recyclerView= findViewById(R.id.rv_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // targetPath is used only for logging. The listing itself uses the File built below for
        // the same folder.
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();

        String targetPath = ExternalStorageDirectoryPath + "/Paintings";

        Log.d("Files", "Path: " + targetPath);

        File targetLocation= new File( Environment.getExternalStorageDirectory(), "Paintings");

        File[] files = targetLocation.listFiles();
        // listFiles() returns null when the folder is missing or unreadable
        if (files == null) {
            // A zero-length array lets the logging loop run zero times and gives VideoAdapter an
            // empty array instead of null.
            files = new File[0];
        }

        Log.d("Files", "Size: "+ files.length);
        for (int i = 0; i < files.length; i++)

        {

            Log.d("Files", "FileName:" + files[i].getName());

        }
        recyclerView.setAdapter(new VideoAdapter(this,files));

    }


}

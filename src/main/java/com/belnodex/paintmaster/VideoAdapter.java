/*
 * Binds the given File array to rows of the platform simple_list_item_1 layout. Each row shows
 * only the file's name in text1, and the item count is the array's length.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/**
 * Lists the saved files of the Paintings folder by name.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.SviewHolder> {
    private final Context mContext;
    /**
     * The caller's array is kept as passed, not copied.
     */
    private final File[] files;

    public VideoAdapter(Context mContext, File[] files) {
        this.mContext = mContext;
        this.files = files;
    }

    @Override
    public SviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new SviewHolder(LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(SviewHolder holder, int position) {
        holder.tv_name.setText(files[position].getName());
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public class SviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public SviewHolder(View itemView) {
            super(itemView);
            // text1 is the one TextView in simple_list_item_1.
            tv_name = itemView.findViewById(android.R.id.text1);
        }
    }
}

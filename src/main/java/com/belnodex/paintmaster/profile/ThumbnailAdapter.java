/*
 * Shows one small preview per image path in a RecyclerView and reports a tapped item to an
 * OnFilesSelectedListner. onBindViewHolder reads the item's file path, decodes a reduced bitmap
 * through getPreview, and wires a click that passes the item's image id and that same bitmap to
 * the listener. The list passed to the constructor is used directly, so getItemCount and binding
 * follow whatever the caller holds in it.
 */
package com.belnodex.paintmaster.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.R;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.sviewHolder>{
    ArrayList<Upload_profile_pic.Images> uris;
    OnFilesSelectedListner onFilesSelectedListner;


    public ThumbnailAdapter(ArrayList<Upload_profile_pic.Images> uris, OnFilesSelectedListner onFilesSelectedListner) {
        this.uris = uris;
        this.onFilesSelectedListner = onFilesSelectedListner;
    }

    @NonNull
    @Override
    public sviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new sviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull sviewHolder holder, int position) {

        try {
            // Decoding happens on every bind, so each scroll back to an item reads the file from
            // disk again.
            final Bitmap bitmap =getPreview(Uri.fromFile(new File(uris.get(position).getPath())));
            holder.iv_thumnail.setImageBitmap(bitmap);

            holder.iv_thumnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click uses the position this holder was bound with, and it hands over
                    // the already decoded preview rather than decoding again.
                    onFilesSelectedListner.onImageselected(String.valueOf(uris.get(position).getImage_id()),bitmap);
                }
            });
        } catch (Exception e) {
            // Clearing both the image and the click listener keeps a recycled holder from showing,
            // or sending, the previous item's picture when this item fails.
            e.printStackTrace();
            holder.iv_thumnail.setImageBitmap(null);
            holder.iv_thumnail.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    class sviewHolder extends RecyclerView.ViewHolder{
        ImageView iv_thumnail;

        public sviewHolder(@NonNull View itemView) {
            super(itemView);
            iv_thumnail=itemView.findViewById(R.id.iv_thumbnail);
        }
    }
    /**
     * Decodes the file in two passes, first reading only its size and then decoding it shrunk so
     * that its longer side ends up near 96 pixels.
     */
    Bitmap getPreview(Uri uri) {
        File image = new File(uri.getPath());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        // Both sizes stay at -1 when the file cannot be decoded as an image, and the null returned
        // then leaves the thumbnail blank.
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // For a 4000 px long side this gives 41, which the decoder rounds down to a power of two
        // (32), giving about 125 px. Files under 96 px give 0, and the decoder treats that as 1,
        // so they load at full size.
        opts.inSampleSize = originalSize / 96;
        return BitmapFactory.decodeFile(image.getPath(), opts);
    }
}

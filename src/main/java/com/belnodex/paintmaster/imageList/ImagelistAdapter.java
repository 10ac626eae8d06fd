/*
 * Binds a list of image posts to RecyclerView rows, showing each picture as a full-width square
 * with its sender, date and like count, and wiring the like, share and delete controls. Likes and
 * deletes are sent as JSON bodies through Network.networkCommunicate. Their callbacks change the
 * shared myImages list in place and notify the adapter, so only the affected row is redrawn or
 * removed. A delete runs only after the user confirms in deleteDillog, which then calls
 * deleteImage. The context must be an AppCompatActivity, because both network methods cast it
 * before checking connectivity.
 */
package com.belnodex.paintmaster.imageList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.belnodex.paintmaster.R;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.API;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagelistAdapter extends RecyclerView.Adapter<ImagelistAdapter.sviewHolder> {
    private  Context mContext;

    private int h,w;
    private AQuery aQuery;

    /**
     * Shared with the caller: deleteImage removes entries from this list and sendLikeRequest
     * updates like fields on its items.
     */
    ArrayList<ImageListActiviy.MyImage> myImages;
    public ImagelistAdapter(Context context, ArrayList<ImageListActiviy.MyImage> myImages) {
        mContext =context;
        this.myImages = myImages;
        aQuery=new AQuery(context);
        // The result is truncated to int after the division, so a 2000 px tall screen gives 800.
        h=(int) (context.getResources().getDisplayMetrics().heightPixels/2.5);
        // Screen width in pixels, used for both sides of each image.
        w=context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public sviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new sviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imagelist,parent,false));
    }

    @Override
    public void onBindViewHolder(final sviewHolder holder, final int position) {
        // Width and height are both w, so every picture is laid out as a square as wide as the
        // screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,w);
        holder.imageView.setLayoutParams(params);
        // Delete is shown only on posts whose sender matches the username stored in preferences.
        // The else branch is needed because recycled holders keep the visibility set for an
        // earlier row.
        if(myImages.get(position).getSenderUsername().equals(QuickStartPreferences.getString(mContext,"username"))) {
            holder.tv_delete.setVisibility(View.VISIBLE);
        }else{
            holder.tv_delete.setVisibility(View.GONE);
        }
        // AQuery loads the URL with both memory and file caching enabled.
        aQuery.id(holder.imageView).image(myImages.get(position).getUrl(),true,true);
        holder.tv_date.setText(  myImages.get(position).getDate());
        holder.tvuser_name.setText(  myImages.get(position).getSenderUsername());
        // The like count is concatenated with a suffix, for example "12 likes".
        holder.likeView.setText( myImages.get(position).getLikes()+" likes");

        if (  myImages.get(position).isliked() ) {
            // Context.getDrawable exists only from API 21. Older versions fall back to
            // Resources.getDrawable. The filled heart is used when isliked is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_heart), null, null, null);
            } else {
                holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_heart), null, null, null);
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_heart_dislike), null, null, null);
            } else {
                holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_heart_dislike), null, null, null);
            }
        }
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not taken from the bound position,
                // because inserts or removals after binding shift rows.
                int current = holder.getAdapterPosition();
                deleteDillog(myImages.get(current).get_media_id(),myImages.get(current).getSenderUsername(),current);

            }
        });
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeRequest(holder.getAdapterPosition());
            }
        });

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(myImages.get(holder.getAdapterPosition()).getUrl());
            }
        });

    }

    @Override
    public int getItemCount() {
        return myImages.size();
    }

    public class sviewHolder extends RecyclerView.ViewHolder{
        ImageView imageView,shareView;
        TextView tvuser_name ,tv_date,likeView,tv_delete;
        public sviewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.iv_image);
            tvuser_name=itemView.findViewById(R.id.tv_user_name_image);
            tv_date=itemView.findViewById(R.id.tv_date_image_upload);
            likeView=  itemView.findViewById(R.id.iv_vid_like);
            tv_delete=  itemView.findViewById(R.id.iv_vid_delete);
            shareView=  itemView.findViewById(R.id.iv_vid_share);
        }
    }
    /**
     * Does nothing but toast if there is no connection. On a JSON reply it shows the server
     * message, takes likes from data.likes when present and otherwise keeps the old count, then
     * rebinds only that row with notifyItemChanged.
     */
    public   void sendLikeRequest(final int postion){
        if( Constant.isNetworkAvailable((AppCompatActivity) mContext)){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("username",QuickStartPreferences.getString(mContext,"username"));
                // The like endpoint is shared, and this field marks the media as an image.
                jsonObject.put("type","Image");
                jsonObject.put("media_id",myImages.get(postion).get_media_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Network.networkCommunicate(mContext, jsonObject.toString(), API.LIKE_VIDEOS, new ResponseListener() {
                @Override
                public void listenResponse(JSONObject response) throws JSONException {
                    Constant.toast(mContext,response.getString("message"));
                    myImages.get(postion).setLikes(response.has("data")?response.getJSONObject("data").getString("likes"):myImages.get(postion).getLikes());
                    // The item is marked liked only when the message is exactly this text; any
                    // other message, including one for an unlike, sets it to not liked.
                    myImages.get(postion).setIsliked(response.has("message") && response.getString("message").equals("liked image successfully"));
                    notifyItemChanged(postion);
                }

                @Override
                public void listenResponse(JSONArray response) throws JSONException {

                }

                @Override
                public void listenError(String error) {

                }
            });
        }
    }
    /**
     * Sends the URL itself as plain text through the system chooser titled "Send to"; no image
     * data is attached.
     */
    public void shareImage(String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(shareIntent, "Send to"));
    }

    void deleteImage(String media_id,String username,final int pos) {
        // The item is captured before the request so the callback can find its current index,
        // because the list may shift while the request is in flight.
        final ImageListActiviy.MyImage image = myImages.get(pos);
        if( Constant.isNetworkAvailable((AppCompatActivity) mContext)){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("media_id",media_id);
                jsonObject.put("username",username);
            } catch (JSONException e) {
                Log.d("tag", e.getMessage());
            }
            Network.networkCommunicate(mContext, jsonObject.toString(), API.Image_delete, new ResponseListener() {
                @Override
                public void listenResponse(JSONObject response) throws JSONException {
                    // A reply with no message falls back to the went_wrong text. That text never
                    // matches the deleted string, so the list stays unchanged.
                    String message = response.optString("message",(mContext.getString(R.string.went_wrong)));
                    Constant.toast(mContext, message);
                    // The row is removed only when the server message equals the deleted string
                    // resource exactly.
                    if (message.equals(mContext.getString(R.string.deleted))) {
                        int at = myImages.indexOf(image);
                        myImages.remove(at);
                        notifyItemRemoved(at);
                    }
                }

                @Override
                public void listenError(String error) {
                    Constant.toast(mContext, mContext.getString(R.string.went_wrong));

                }

                @Override
                public void listenResponse(JSONArray array) throws JSONException {
                    // An array reply is treated the same as a failure.
                    Constant.toast(mContext, mContext.getString(R.string.went_wrong));
                }
            });
        }
    }
    /**
     * The OK button passes the values captured when the dialog was built to deleteImage. Cancel
     * only dismisses the dialog.
     */
    void deleteDillog(final String image_id, final String usernamem, final int pos){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.delete_image_dilaog);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteImage(image_id,usernamem,pos);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}

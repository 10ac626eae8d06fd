/*
 * Binds a list of uploaded videos to RecyclerView rows, each showing a thumbnail, uploader, date
 * and like count, and turns taps into actions: opening VideoViewActivity to play the video,
 * sharing its URL as text, liking, and deleting. Likes and deletes post JSON through
 * Network.networkCommunicate, then apply the reply to the shared myVideoses list and notify the
 * adapter so only that row redraws or disappears. Deleting asks for confirmation in a dialog
 * first, and the delete control appears only on the signed-in user's own videos.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.SviewHolder> implements View.OnClickListener {

    private Context mContext;
    AQuery aQuery;
    /**
     * The constructor stores the caller's list without copying it, and the like and delete replies
     * change it in place, so row positions follow this list.
     */
    ArrayList<VideoList2.MyVideos> myVideoses;
    int w,h;

    public VideoListAdapter(Context mContext, ArrayList<VideoList2.MyVideos> myVideoses) {
        this.mContext= mContext;
        this.myVideoses = myVideoses;
        aQuery= new AQuery(mContext);
        // Both sizes are truncated to whole pixels. On a 1080x1920 screen h becomes 768 and w
        // becomes 900.
        h= (int) (mContext.getResources().getDisplayMetrics().heightPixels/2.5);
        w= (int) (mContext.getResources().getDisplayMetrics().widthPixels/1.2);
    }

    @Override
    public SviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist,parent,false);
        return new SviewHolder(view);
    }

    @Override
    public void onBindViewHolder(SviewHolder holder, final int pos) {
        // The row's main layout gets full width and a height of w, so on a 1080-pixel-wide screen
        // each row is 900 pixels tall.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,w);

        final VideoList2.MyVideos myVideos= myVideoses.get(pos);
        final String username= myVideos.getSenderUserName();
        // The delete control shows only when the sender matches the username saved in preferences.
        // The else branch is needed because a recycled holder may still show the control from an
        // earlier row.
        if(username.equals(QuickStartPreferences.getString(mContext,"username"))){
            holder.tv_delete.setVisibility(View.VISIBLE);
        }
        else {
            holder.tv_delete.setVisibility(View.GONE);
        }
        holder.tv_user_name.setText("By "+myVideos.getSenderUserName());
        holder.tv_date.setText(myVideos.getDate());
        holder.likeView.setText(myVideos.getLike()+" likes");

        // The first else belongs to the inner SDK check and the second to isliked. Liked videos
        // get ic_heart and others get ic_heart_dislike, and each case loads the drawable through
        // whichever API the device's SDK level selects.
        if(myVideos.isliked())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        holder.likeView.setCompoundDrawablesWithIntrinsicBounds( mContext.getDrawable(R.drawable.ic_heart),null,null,null);

        else
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_heart), null, null, null);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds( mContext.getDrawable(R.drawable.ic_heart_dislike),null,null,null);
        else
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_heart_dislike), null, null, null);

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder when the tap happens, not from pos, so it
                // stays current after earlier rows have been removed.
                deleteDillog(myVideos.get_id(),username,holder.getAdapterPosition());
            }
        });

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(myVideos.getUrl());
            }
        });

        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time for the same reason as the delete control.
                sendLikeRequest(holder.getAdapterPosition());
            }
        });

        holder.relativeLayout.setLayoutParams(params);

        // AQuery loads the thumbnail into the image and shows progress_bar while it loads. The two
        // true flags enable its memory and file caches.
        aQuery.id(holder.imageView).progress(R.id.progress_bar).image(myVideoses.get(pos).getThumb(),true,true);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext,VideoViewActivity.class);
                intent.putExtra("url",myVideos.getUrl());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return myVideoses.size();
    }

    public void sendLikeRequest(final int postion){
        // mContext must be an AppCompatActivity for this cast. When offline, nothing is sent and
        // no feedback is shown.
        if(Constant.isNetworkAvailable((AppCompatActivity) mContext)){
            JSONObject jsonObject= new JSONObject();
            try {
                jsonObject.put("username",QuickStartPreferences.getString(mContext,"username"));
                jsonObject.put("type","Video");
                jsonObject.put("id",myVideoses.get(postion).get_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request body looks like {"username":"…","type":"Video","id":"…"}, using the id
            // of the video at postion.
            Network.networkCommunicate(mContext, jsonObject.toString(), "https://app.example/app/likes.php", new ResponseListener() {
                @Override
                public void listenResponse(JSONObject jsonObject) throws JSONException {
                    Constant.toast(mContext,jsonObject.getString("message"));
                    VideoList2.MyVideos video= myVideoses.get(postion);
                    // The like count is taken from data.likes when the reply carries a data
                    // object. Otherwise the existing count is kept.
                    video.setLike(jsonObject.has("data")?jsonObject.getJSONObject("data").getString("likes"):video.getLike());
                    // The liked state is true only when the message is exactly "Video liked
                    // successfully". Any other message marks the video as not liked.
                    video.setIsliked(jsonObject.has("message") && jsonObject.getString("message").equals("Video liked successfully"));
                    // Rebinding the row redraws both the count text and the heart icon.
                    notifyItemChanged(postion);
                }

                @Override
                public void listenResponse(JSONArray jsonArray) throws JSONException {

                }

                @Override
                public void listenError(String error) {

                }
            });



        }
    }

    /**
     * Shares the URL as plain text through a system chooser titled "Send to".
     */
    public void shareVideo(String path){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, path);
        shareIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(shareIntent, "Send to"));
    }


    /**
     * The item object is captured before the request so the reply can find it again even if its
     * index has changed.
     */
    void deleteVideo(String video_id,String username,final int pos){
        final VideoList2.MyVideos video = myVideoses.get(pos);
        if(Constant.isNetworkAvailable((AppCompatActivity) mContext)){
            JSONObject jsonObject= new JSONObject();
            try {
                jsonObject.put("id",video_id);
                jsonObject.put("username",username);
            } catch (JSONException e) {

            }
            Network.networkCommunicate(mContext, jsonObject.toString(), "https://app.example/app/delete_video.php", new ResponseListener() {
                @Override
                public void listenResponse(JSONObject jsonObject) throws JSONException {
                    // A reply without a message is shown as "Something went wrong", which never
                    // matches the success text, so nothing is removed.
                    String msg= jsonObject.optString("message","Something went wrong");
                    Constant.toast(mContext,msg);
                    if(msg.equals("Deleted successfully")){
                        // The index is looked up when the reply arrives because rows may have
                        // moved since the dialog was opened.
                        int at = myVideoses.indexOf(video);
                        myVideoses.remove(at);
                        notifyItemRemoved(at);
                    }
                }

                @Override
                public void listenResponse(JSONArray jsonArray) throws JSONException {

                }

                @Override
                public void listenError(String error) {

                }
            });

        }
    }
    void deleteDillog(final String video_id , final String usernamem, final int pos){

        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.delete_video_dilaog);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // deleteVideo only sends the request. The list changes once the server's reply is
                // handled.
                deleteVideo(video_id,usernamem,pos);

                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

    }
    /**
     * This adapter-level handler does nothing. Each row's views get their own listeners in
     * onBindViewHolder.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row reuses them
     * instead of searching again.
     */
    public class SviewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        ImageView shareView;
        TextView likeView;
        TextView tv_user_name,tv_date,tv_delete;
        RelativeLayout relativeLayout;
        public SviewHolder(View itemView) {
            super(itemView);
            relativeLayout= itemView.findViewById(R.id.main_rel);
            tv_user_name= itemView.findViewById(R.id.tv_user_name);
            tv_date= itemView.findViewById(R.id.tv_date_video_upload);
            tv_delete= itemView.findViewById(R.id.iv_vid_delete);
            imageView= itemView.findViewById(R.id.iv_vid);
            likeView= itemView.findViewById(R.id.iv_vid_like);
            shareView= itemView.findViewById(R.id.iv_vid_share);
        }
    }

}

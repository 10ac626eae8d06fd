/*
 * Shows and edits the signed-in user's profile: personal details, social handles, password and
 * profile picture. onCreate first fills the fields from values cached in QuickStartPreferences,
 * then getuserDetail asks the server and overwrites them. Each save button posts a JSON body
 * through Network.networkCommunicate; on the exact success message, the personal and social saves
 * write the edited values back to the same preference keys. A new picture comes from the camera,
 * once CheckPermission and onRequestPermissionsResult clear three permissions, or from the
 * Upload_profile_pic activity, and onActivityResult hands the chosen file to UploadClass for a
 * multipart upload. One progress dialog and the fields uploadFile, profileBitmap and cameraIntent
 * are shared across these steps.
 */
package com.belnodex.paintmaster.profile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.google.android.material.snackbar.Snackbar;
import com.belnodex.paintmaster.Parent_Activity;
import com.belnodex.paintmaster.R;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.MultipartUtility;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the text fields, buttons and picture view registered in onCreate all arrive at the
 * single onClick below, which tells them apart by view id.
 */
public class Profile_Activity extends Parent_Activity implements View.OnClickListener,View.OnTouchListener {

    EditText _et_profile_username,_et_profile_email,_et_profile_website,_et_profile_facebook,_et_profile_twitter
            ,_et_profile_instagram,_et_profile_youtube,_et_profile_current_password,_et_profile_new_password;
    Button _btn_Save_Password,_btn_Save_Personal,_btn_Save_Socail;
    /**
     * Last server message read by the personal and social save handlers; it keeps its previous
     * value when a reply has no "message" key.
     */
    String message;
    ImageView profilepicImageView;
    /**
     * Content URI for the DCIM file made by createImageFile, rebuilt each time the camera option
     * is chosen.
     */
    private Uri photoURI;


    private static final int REQUEST_CODE = 1000;
    ImageView iv_edit_pic;
    /**
     * File that onActivityResult uploads: a millisecond-named .png in external storage when the
     * camera option is picked, or the path returned by the gallery activity.
     */
    File uploadFile;
    /**
     * Bitmap shown in profilepicImageView after a pick, taken from the camera's "data" extra or
     * the gallery's "thumbnail" extra.
     */
    private Bitmap profileBitmap;
    /**
     * Built in the camera button handler and launched later by CheckPermission or
     * onRequestPermissionsResult, so it must be set before either of them runs.
     */
    Intent cameraIntent;
    /**
     * Absolute path of the latest file made by createImageFile.
     */
    String mCurrentPhotoPath;

    /**
     * Compared in onRequestPermissionsResult to pick out the camera permission request.
     */
    private static final int REQUEST_PERMISSION = 10;

    //REQUEST CODES FOR GALLERY AND CAMERA
    public static final int pic_image = 1;
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult: pic_image
     * for the gallery activity, pic_camera_image for the camera.
     */
    public static final int pic_camera_image = 2;
    /**
     * One spinner dialog shared by every request on this screen; each request shows it and each of
     * its listener paths dismisses it.
     */
    private ProgressDialog mPogressDialog;

    /**
     * Loads the remote profile picture into profilepicImageView in getuserDetail.
     */
    AQuery aQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setup comes from Parent_Activity and receives the toolbar and drawer ids of this layout.
        setup(this, R.id.toolbar, R.id.drawer_layout);
        aQuery = new AQuery(this);

        //FINDING VIEW BY ID

        _et_profile_username = findViewById(R.id.profile_et_username);
        _et_profile_email = findViewById(R.id.profile_et_email);
        _et_profile_website = findViewById(R.id.profile_et_website);
        _et_profile_facebook = findViewById(R.id.profile_et_facebook);
        _et_profile_twitter = findViewById(R.id.profile_et_twitter);
        _et_profile_instagram = findViewById(R.id.profile_et_instagram);
        _et_profile_youtube = findViewById(R.id.profile_et_youtube);
        _et_profile_current_password = findViewById(R.id.profile_et_current_password);
        _et_profile_new_password = findViewById(R.id.profile_et_new_password);
        profilepicImageView=findViewById(R.id.iv_main_center);

        _btn_Save_Personal = findViewById(R.id.btn_personla_detail);
        _btn_Save_Socail = findViewById(R.id.btn_change_social_detail);
        _btn_Save_Password = findViewById(R.id.btn_save_password);
        iv_edit_pic = findViewById(R.id.iv_edit_profile_pic);


        // Cursors stay hidden until a field is tapped; onClick then turns on the cursor of the
        // tapped EditText.
        _et_profile_username.setCursorVisible(false);
        _et_profile_email.setCursorVisible(false);
        _et_profile_website.setCursorVisible(false);
        _et_profile_youtube.setCursorVisible(false);
        _et_profile_facebook.setCursorVisible(false);
        _et_profile_instagram.setCursorVisible(false);
        _et_profile_twitter.setCursorVisible(false);
        _et_profile_current_password.setCursorVisible(false);
        _et_profile_new_password.setCursorVisible(false);


        //CLICK LISTENERS ON PERSONAL FIELDS
        _et_profile_email.setOnClickListener(this);
        _et_profile_website.setOnClickListener(this);
        _et_profile_instagram.setOnClickListener(this);
        _et_profile_youtube.setOnClickListener(this);

        //CLICK LISTENERS ON SOCIAL FIELDS
        _et_profile_facebook.setOnClickListener(this);
        _et_profile_instagram.setOnClickListener(this);
        _et_profile_twitter.setOnClickListener(this);

        _et_profile_current_password.setOnClickListener(this);
        _et_profile_new_password.setOnClickListener(this);
        iv_edit_pic.setOnClickListener(this);
        // The edit icon is registered but hidden; the picture dialog opens from a tap on
        // profilepicImageView instead.
        iv_edit_pic.setVisibility(View.GONE);
        _btn_Save_Personal.setOnClickListener(this);
        profilepicImageView.setOnClickListener(this);
        _btn_Save_Socail.setOnClickListener(this);
        _btn_Save_Password.setOnClickListener(this);
        // Indeterminate spinner reused by all network calls on this screen.
        mPogressDialog = new ProgressDialog(this);
        mPogressDialog.setMessage(" Please wait...");
        mPogressDialog.setIndeterminate(true);
        mPogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Cached values are shown first so the form is filled at once; getuserDetail then replaces
        // them when the server answers.
        inflatetextFields();
        getuserDetail();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onClick(View v) {

        // A tapped EditText gets focus and a visible cursor; none of the id checks below match an
        // EditText, so nothing more happens for it.
        if(v instanceof EditText){
            v.requestFocus();
            EditText editText = (EditText)v;


            editText.setCursorVisible(true);
        }
        if (v.getId() == R.id.btn_personla_detail) {
            if (Constant.isNetworkAvailable(this)) {
                // Stops before any request when a field fails; the failing field already shows its
                // error and has focus.
                if (!validatePersonalFields()) {
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username",_et_profile_username.getText().toString());
                    jsonObject.put("email", _et_profile_email.getText().toString());
                    jsonObject.put("website", _et_profile_website.getText().toString());

                    // Spinner shown just before the request; every listener path below dismisses
                    // it.
                    mPogressDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply reaches one of three callbacks: a JSON object, a JSON array, or an
                // error string.
                Network.networkCommunicate(this, jsonObject.toString(), "https://www.painting-app.example/app/SavePersonalDetails.php", new ResponseListener() {
                    @Override
                    public void listenResponse(JSONObject response) throws JSONException {

                        mPogressDialog.dismiss();

                        if (response.has("message")) {
                            message = response.getString("message");
                        }
                        // The toast shows whatever text the server sent.
                        Constant.toast(getApplicationContext(), message);
                        // Only this exact server text counts as success; the edited values are
                        // then cached under the keys inflatetextFields reads on the next start.
                        if(message.equals("User details saved successfully")){
                            QuickStartPreferences.setString(getApplicationContext(),"username",_et_profile_username.getText().toString());
                            QuickStartPreferences.setString(getApplicationContext(),"user_web",_et_profile_website.getText().toString());
                            QuickStartPreferences.setString(getApplicationContext(),"email",_et_profile_email.getText().toString());
                        }
                    }

                    @Override
                    public void listenResponse(JSONArray response) throws JSONException {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");
                    }

                    @Override
                    public void listenError(String error) {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");

                    }
                });
            }
        }else if (v.getId() == R.id.btn_change_social_detail) {
            // The social save runs no field validation and posts the four handles as typed.
            if (Constant.isNetworkAvailable(this)) {

                JSONObject jsonObject = new JSONObject();
                try {
                    // The cached username identifies the account, so unsaved text in the username
                    // field has no effect on this request.
                    jsonObject.put("username",QuickStartPreferences.getString(getApplicationContext(),"username"));
                    jsonObject.put("facebook_id", _et_profile_facebook.getText().toString());
                    jsonObject.put("twitter_id", _et_profile_twitter.getText().toString());
                    jsonObject.put("instagram_id", _et_profile_instagram.getText().toString());
                    jsonObject.put("youtube_id", _et_profile_youtube.getText().toString());
                    mPogressDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Network.networkCommunicate(this, jsonObject.toString(), "https://www.painting-app.example/app/UserSocialDetails.php", new ResponseListener() {
                    @Override
                    public void listenResponse(JSONObject response) throws JSONException {
                        mPogressDialog.dismiss();
                        try {
                            if (response.has("message")) {
                                message = response.getString("message");
                            }

                            Constant.toast(getApplicationContext(), message);
                            // Same success test as the personal save, with this endpoint's text;
                            // the handles are cached under the user_ keys.
                            if(message.equals("User social details updated successfully")){
                                QuickStartPreferences.setString(getApplicationContext(),"user_facebook",_et_profile_facebook.getText().toString());
                                QuickStartPreferences.setString(getApplicationContext(),"user_insta",_et_profile_instagram.getText().toString());
                                QuickStartPreferences.setString(getApplicationContext(),"user_twitter",_et_profile_twitter.getText().toString());
                                QuickStartPreferences.setString(getApplicationContext(),"user_youtube",_et_profile_youtube.getText().toString());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void listenResponse(JSONArray response) throws JSONException {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");
                    }

                    @Override
                    public void listenError(String error) {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");

                    }
                });
            }
        }else if(v.getId() == R.id.btn_save_password) {
            if (Constant.isNetworkAvailable(this)) {

                // validatePassFields must pass before a body is built or the spinner shown.
                if (!validatePassFields()) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // The account is named by the cached username, alongside the current and new
                    // password as typed.
                    jsonObject.put("username",QuickStartPreferences.getString(getApplicationContext(),"username"));
                    jsonObject.put("password", _et_profile_current_password.getText().toString());
                    jsonObject.put("newpassword", _et_profile_new_password.getText().toString());
                    mPogressDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Network.networkCommunicate(this, jsonObject.toString(), "https://www.painting-app.example/app/UserChangePassword.php", new ResponseListener() {
                    @Override
                    public void listenResponse(JSONObject response) throws JSONException {
                        mPogressDialog.dismiss();
                        // The server message is shown as-is; nothing is cached and the fields stay
                        // as typed.
                        if (response.has("message")) {

                            Constant.toast(getApplicationContext(), response.getString("message"));
                        }
                    }

                    @Override
                    public void listenResponse(JSONArray response) throws JSONException {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");
                    }

                    @Override
                    public void listenError(String error) {
                        mPogressDialog.dismiss();
                        Constant.toast(getApplicationContext(),"something went wrong");

                    }
                });
            }
        }else if(v.getId() == R.id.iv_main_center){

            // A tap on the profile picture offers camera or gallery.
            ShowgetPicDilog();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Cancelled results are ignored, so uploadFile and the picture keep their earlier values.
        if (resultCode == RESULT_OK) {
            if(requestCode==pic_image){
                // The gallery activity returns a file path string under "uri" and a ready bitmap
                // under "thumbnail".
                String path=data.getStringExtra("uri");
                uploadFile = new File(path);
                profileBitmap = data.getParcelableExtra("thumbnail");

            }else if(requestCode==pic_camera_image){
                try {
                    // The camera result's "data" extra holds a small bitmap; it is written as PNG
                    // into uploadFile, the file named when the camera option was chosen.
                    profileBitmap = (Bitmap) data.getExtras().get("data");

                    FileOutputStream fo = new FileOutputStream(uploadFile);

                    profilepicImageView.setImageBitmap(profileBitmap);
                    // PNG is lossless, so compress ignores the quality value 100.
                    profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
                    fo.close();

                }catch (Exception e){
                    e.printStackTrace();
                    Constant.toast(getApplicationContext(),"something went wrong");
                    return;
                }
            }
            profilepicImageView.setImageBitmap(profileBitmap);


            // Without a network the new picture is shown but not uploaded.
            if(Constant.isNetworkAvailable(this)){
                new UploadClass().execute(uploadFile);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order and stop at the first failure, which gets focus and an error: username
     * present, then email present, then email format.
     */
    private boolean validatePersonalFields() {
        if (_et_profile_username.getText().toString().isEmpty()) {
            _et_profile_username.requestFocus();
            _et_profile_username.setError("Please Enter Your Username");
            return false;
        }

        if (_et_profile_email.getText().toString().isEmpty()) {
            _et_profile_email.requestFocus();
            _et_profile_email.setError("Please Enter Email Address");
            return false;
        }

        if(!Constant.isEmailValid(_et_profile_email.getText().toString())){
            _et_profile_email.requestFocus();
            _et_profile_email.setError("Email Address Do Not Match");
            return false;
        }

        // An empty website still passes: the field only gets focus and is set to empty text.
        if (_et_profile_website.getText().toString().isEmpty()) {
            _et_profile_website.requestFocus();
            _et_profile_website.setText("");
            return true;
        }

        return true;
    }
    private boolean validateSocialFields(){
        if(_et_profile_facebook.getText().toString().isEmpty()) {
            _et_profile_facebook.requestFocus();
            _et_profile_facebook.setError("Please Enter Your facebook id");
            return false;
        }
        if (!Constant.isEmailValid(_et_profile_facebook.getText().toString())) {
            _et_profile_facebook.requestFocus();
            _et_profile_facebook.setError("Invalid facebook id");
            return false;
        }
        if (_et_profile_instagram.getText().toString().isEmpty()) {
            _et_profile_instagram.requestFocus();
            _et_profile_instagram.setError("Please Enter Your Instagram id");
            return false;
        }
        if (_et_profile_twitter.getText().toString().isEmpty()) {
            _et_profile_twitter.requestFocus();
            _et_profile_twitter.setError("Please Enter Your Twitter id");
            return false;
        }
        if (_et_profile_youtube.getText().toString().isEmpty()) {
            _et_profile_youtube.requestFocus();
            _et_profile_youtube.setError("Please Enter Your Youtube id");
            return false;
        }

        return true;
    }

    /**
     * Current and new password must both be present and the new one at least 6 characters long:
     * "abc12" (5) fails, "abc123" (6) passes.
     */
    private boolean validatePassFields(){
        if(_et_profile_current_password.getText().toString().isEmpty()){
            _et_profile_current_password.requestFocus();
            _et_profile_current_password.setError("Please Enter Your Current Password");
            return false;
        }
        if(_et_profile_new_password.getText().toString().isEmpty()){
            _et_profile_new_password.requestFocus();
            _et_profile_new_password.setError("Please Enter Your New Password");
            return false;
        }
        if(!_et_profile_new_password.getText().toString().isEmpty()&& _et_profile_new_password.getText().toString().length()<6){
            _et_profile_new_password.requestFocus();
            _et_profile_new_password.setError("Password  should have more than 5 characters ");
            return false;
        }
        return true;
    }
    /**
     * Fills the fields from the preference keys the save handlers write; called from onCreate
     * before the server request.
     */
    public void inflatetextFields(){
        _et_profile_username.setText(QuickStartPreferences.getString(getApplicationContext(),"username"));
        _et_profile_email.setText(QuickStartPreferences.getString(getApplicationContext(),"email"));
        _et_profile_website.setText(QuickStartPreferences.getString(getApplicationContext(),"user_web"));
        _et_profile_facebook.setText(QuickStartPreferences.getString(getApplicationContext(),"user_facebook"));
        _et_profile_youtube.setText(QuickStartPreferences.getString(getApplicationContext(),"user_youtube"));
        _et_profile_twitter.setText(QuickStartPreferences.getString(getApplicationContext(),"user_twitter"));
        _et_profile_instagram.setText(QuickStartPreferences.getString(getApplicationContext(),"user_insta"));

    }
    /**
     * Fetches the stored profile for the cached username and overwrites the fields from the reply;
     * does nothing when offline.
     */
    public void getuserDetail(){
        if (Constant.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username",QuickStartPreferences.getString(getApplicationContext(),"username"));
                jsonObject.put("user_id", "1");
                mPogressDialog.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Network.networkCommunicate(this, jsonObject.toString(), "https://www.painting-app.example/app/GetUserDetails.php", new ResponseListener() {
                @Override
                public void listenResponse(JSONObject response) throws JSONException {

                    mPogressDialog.dismiss();
                        // A missing key clears its field, so the server reply replaces every value
                        // inflatetextFields put there.
                        _et_profile_username.setText(response.has("username")?response.getString("username"):"");
                        _et_profile_website.setText(response.has("website")?response.getString("website"):"");
                        _et_profile_email.setText(response.has("email")?response.getString("email"):"");
                        _et_profile_instagram.setText(response.has("instagram_id")?response.getString("instagram_id"):"");
                        _et_profile_facebook.setText(response.has("facebook_id")?response.getString("facebook_id"):"");
                        _et_profile_twitter.setText(response.has("twitter_id")?response.getString("twitter_id"):"");
                        _et_profile_youtube.setText(response.has("youtube_id")?response.getString("youtube_id"):"");
                    // The default picture decoded from resources is given to AQuery as the preset
                    // bitmap next to the URL.
                    Bitmap defaultBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.profile_pic);

                    if(response.has("profile_pic_url")) {
                        String url = response.getString("profile_pic_url");

                        aQuery.id(profilepicImageView).image(url,false,true,0,0, defaultBitmap,0);
                        // The URL is cached under "pic"; without profile_pic_url the view keeps
                        // its current image.
                        QuickStartPreferences.setString(getApplicationContext(),"pic",url);


                    }
                }

                @Override
                public void listenResponse(JSONArray response) throws JSONException {
                    mPogressDialog.dismiss();
                    Constant.toast(getApplicationContext(),"something went wrong");
                }

                @Override
                public void listenError(String error) {
                    mPogressDialog.dismiss();
                    Constant.toast(getApplicationContext(),"something went wrong");

                }
            });
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText editText = (EditText)v;
        editText.setCursorVisible(true);
        return true;
    }
    /**
     * Dialog with camera and gallery buttons; each button dismisses it before acting.
     */
    public void ShowgetPicDilog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View mview=inflater.inflate(R.layout.layout_getpic_dilog,null);
        builder.setView(mview);
        Button _btnCamera= mview.findViewById(R.id.btn_open_camera);
        Button _btnGallery= mview.findViewById(R.id.btn_open_gallery);
        final AlertDialog alertDialog = builder.create();

       _btnCamera.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               alertDialog.dismiss();
               cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               // The camera result is later written to this file in external storage, named by the
               // current time in milliseconds plus ".png".
               uploadFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
               photoURI = null;
               try {
                   // createImageFile also makes an empty file in DCIM/Camera; the authority string
                   // must match a FileProvider the app declares.
                   photoURI = FileProvider.getUriForFile(Profile_Activity.this,
                           "com.belnodex.paintmaster.provider",
                           createImageFile());
               }catch (IOException e){
                   e.printStackTrace();
               }

               // The camera only starts after the permission check, which reads cameraIntent.
               CheckPermission();
           }
       });
       _btnGallery.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               alertDialog.dismiss();

               // Upload_profile_pic handles the gallery flow; its result arrives in
               // onActivityResult with pic_image.
               Intent intent = new Intent(Profile_Activity.this,Upload_profile_pic.class);
               startActivityForResult(intent,pic_image);
           }
       });


        alertDialog.show();
    }

    /**
     * Finds the MediaStore row whose DATA column equals the given path and returns its micro
     * thumbnail, or null when no row matches; the cursor is closed on both paths.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String selectedImagePath) throws Exception {
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[]{selectedImagePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Decodes the file behind the URI at reduced size. A first pass with inJustDecodeBounds reads
     * only the dimensions, and -1 means the file could not be decoded. The sample size is the
     * longer side divided by 96: a 1920×1080 image gives 1920/96 = 20, which the decoder rounds
     * down to the power of two 16, giving about 120×67.
     */
    Bitmap getPreview(Uri uri) {
        File image = new File(uri.getPath());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = originalSize / 96;
        return BitmapFactory.decodeFile(image.getPath(), opts);
    }

    /**
     * The camera needs CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE; if all are
     * granted it starts at once, otherwise they are requested and onRequestPermissionsResult
     * continues.
     */
    private void CheckPermission() {
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                !=PackageManager.PERMISSION_GRANTED||
                ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            // If a permission was not granted but rationale dialog can be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA )||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Shown only when the system reports that a rationale applies; the request below
                // runs either way.
                com.belnodex.paintmaster.base.Constant.toast(this,"need Permission");
            }
            // The order WRITE, READ, CAMERA fixes the indexes 0, 1, 2 that
            // onRequestPermissionsResult reads.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                    REQUEST_PERMISSION);
        } else{
            startActivityForResult(cameraIntent, pic_camera_image);
            // Permission has already been granted
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes are not handled here.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }

        // Granted is 0 and denied is -1, so the three results sum to 0 only when each one is
        // granted; for example 0 + 0 + -1 = -1 shows the snackbar.
        if (grantResults.length <= 0||grantResults[0]+grantResults[1]+grantResults[2]!=PackageManager.PERMISSION_GRANTED) {

            View contentView = findViewById(android.R.id.content);

            // The indefinite snackbar stays until dismissed; its action opens this app's system
            // settings page so the permissions can be granted by hand.
            Snackbar.make(contentView, R.string.label_permissions, Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:"+getPackageName()));
                            // Settings opens as its own task and is kept out of history and the
                            // recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();

        } else {
            // With all three granted, the camera starts with the intent built in the dialog
            // handler.
            startActivityForResult(cameraIntent, pic_camera_image);
        }

    }

    /**
     * Creates an empty .png in the public DCIM/Camera folder. Its name is "PNG", a yyyyMMdd_HHmmss
     * timestamp, "_" and a random part added by createTempFile, and its path is kept in
     * mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "PNG"+new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + "_";

        File storageDir =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");


        // mkdir creates just the Camera folder under DCIM.
        if(!storageDir.exists()){
            storageDir.mkdir();
        }
        File image = File.createTempFile(
                imageFileName,
                ".png",  /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Uploads the picked file as multipart form data off the main thread. The spinner shows from
     * onPreExecute until onPostExecute, which toasts the server's message.
     */
    private class UploadClass extends AsyncTask<File, Integer, String> {
        long total=0,lenghtOfFile;

        @Override
        protected String doInBackground(File... fileUri) {
            String charset = "UTF-8", output = null;

            try {
                // Sends the cached username as a form field and the file under "profilepic";
                // finish sends the request and returns the reply body.
                MultipartUtility multipart = new MultipartUtility("https://www.painting-app.example/app/UserUploadProfilePic.php", charset);

                multipart.addFormField("username",QuickStartPreferences.getString(getApplicationContext(),"username"));
                multipart.addFilePart("profilepic", fileUri[0]);
               output = multipart.finish();


            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // An IOException leaves output null, which becomes an empty string, so onPostExecute
            // gets a non-null result.
            if (output == null) {
                output = "";
            }
            return output;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPogressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            mPogressDialog.dismiss();
            if (result == null) {
                Toast.makeText(Profile_Activity.this, "something went wrong", Toast.LENGTH_LONG).show();
            } else {

                try {
                    // An empty or non-JSON reply makes the constructor throw, and the catch then
                    // shows the generic error toast.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("message")) {
                        Toast.makeText(Profile_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Profile_Activity.this, "something went wrong", Toast.LENGTH_LONG).show();
                }
            }


        }
    }


}

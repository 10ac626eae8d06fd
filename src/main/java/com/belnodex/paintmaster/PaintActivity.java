/*
 * Hosts a landscape drawing screen built around DrawPadView and wires the toolbar menu to it. The
 * menu drives a nine-slot color palette stored in preferences, brush width and opacity dialogs,
 * eraser and zoom toggles, JPEG snapshots, screen recording through MediaProjection and
 * ScreenRecorder, and multipart uploads. The static bitmap drawpadcache is the pad's backing
 * bitmap. It is restored from Paintings/pal_latest.png or created blank after the first layout,
 * and savelastfile writes it back on stop and on back press. The save and recording paths set
 * muploadFile and mediaType before UploadFileDialog runs, because that dialog, UploadClass and
 * shareSavedImage all read those two fields.
 */
package com.belnodex.paintmaster;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.belnodex.paintmaster.base.Constant;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.base.UnCaughtException;
import com.belnodex.paintmaster.network.MultipartUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaintActivity extends AppCompatActivity {
    DrawPadView padView;
    GridView gridview;
    private static final String TAG = "PaintActivity";
    private static final String LOG_CAT = "save paint log cat";
    /**
     * Request code passed to startActivityForResult for the screen capture consent screen.
     * onActivityResult does not compare it.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Request code shared by both permission requests. onRequestPermissionsResult ignores every
     * other code.
     */
    private static final int REQUEST_PERMISSION = 10;
    MenuItem paintItem;
    ImageView _board;
    /**
     * Non-null while a recording is running. The record_video menu item uses this to decide
     * whether a tap starts or stops recording, and onDestroy quits any recorder still set.
     */
    private ScreenRecorder mMediarecorder;
    private VirtualDisplay mVirtualDispaly;
    private MediaProjection mMediaprojection;
    private MediaProjectionManager mMediaProjectionManager;
    private ProgressDialog mProgressDialog;
    /**
     * Target of the last save or recording, read later by the upload task and the share intent. It
     * must be assigned before UploadFileDialog is shown.
     */
    File muploadFile;
    /**
     * Either "image" or "video". It picks the upload endpoint, the file part name and whether the
     * upload dialog shows title and description fields.
     */
    String mediaType;
    /**
     * Static counter whose only assignment in this class is the reset to 0 after an upload
     * finishes.
     */
    static int downloaded;
    private EditText titleText;
    EditText descText;
    private String video_title, video_desc;
    GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Cumulative pinch scale applied to padView. It starts at 3.0 and is clamped to 0.1 through
     * 5.0 by ScaleListener.
     */
    private float mScaleFactor = 3.0f;
    View view;
    MenuItem menuItem;
    PopupWindow popupWindow;
    RelativeLayout relativeLayout;
    int width;
    int height;
    private int color_code;
    /**
     * Mirror of the palette preferences. Index 0 is a placeholder 0 and indices 1 to 9 hold the
     * values of keys "color1" to "color9".
     */
    private ArrayList<Integer> colors;
    boolean erase_is_set = false;
    private boolean zoom_is_set = false;
    /**
     * Passed to ScreenRecorder as its bitrate argument. selectVideoQuality sets it to 5,000,000,
     * 2,000,000 or 1,000,000, and the default equals the "Low" choice.
     */
    private int bitrate = 1000000;
    /**
     * Static so the bitmap drawn on by padView outlives this instance's fields. savelastfile
     * compresses it, so it must already be set by the layout callback in onCreate.
     */
    public static Bitmap drawpadcache;
    SeekBar seekbar;
    SeekBar seekbar_opacity;
    private Dialog dialog_oppsity;
    /**
     * Opacity percentage from 0 to 100, edited by the opacity seek bar and pushed to padView only
     * when that dialog's OK is tapped.
     */
    int color_oppsity=100;
    private ImageView image_left,image_right;
    private String val_hand;
    private String lefthand="left";
    private String righthand="right";
    private boolean color_palet1 =true;
    /**
     * True until the opacity dialog first opens. That first opening starts the seek bar at
     * currentlevel, and later openings start at color_oppsity.
     */
    private boolean seekbar_opacity_change=true;
    Animation _fadeout_animation;
    private Bitmap savedbitmap = null;
   /**
    * Paint alpha read from padView once in onCreate and used as the opacity dialog's starting
    * level on its first opening.
    */
   int currentlevel;
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true marks every scroll as consumed by this detector.
            return true;
        }
    };

    /**
     * Sets up the activity in a fixed order. It locks orientation, installs the crash handler and
     * asks for handedness on first run, then builds the gesture detectors and toolbar, defers
     * canvas bitmap setup until layout, and finally inflates the palette grid and hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_paint);
        // Replaces the process-wide default uncaught exception handler with UnCaughtException, so
        // crashes on any thread go through it.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // The "hand_choosen" flag is written only when the user taps a hand image in
        // selecting_hand. Until then the hand dialog opens on every launch.
        if (!QuickStartPreferences.get_Boolean(this,"hand_choosen")){
            selecting_hand();
        }
        mProgressDialog = new ProgressDialog(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        colors = new ArrayList<>();
        // Reserves index 0 so that list positions 1 to 9 line up with the preference keys "color1"
        // to "color9".
        colors.add(0, 0);
        gestureDetector = new GestureDetector(this, mGestureListener);
        ScaleListener mScaleListener = new ScaleListener();
        scaleGestureDetector = new ScaleGestureDetector(this, mScaleListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // Searches the whole decor view for a TextView whose text is exactly this title. If none
        // matches it returns null and the title simply gets no click handler.
        TextView textView = findTextViewWithText(getWindow().getDecorView(), "pAint mAster");
        if (textView != null)
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the toolbar title acts like the back key, so it also saves the
                    // canvas through onBackPressed.
                    onBackPressed();
                }
            });
        relativeLayout = findViewById(R.id.relative_drawpad);
        padView = findViewById(R.id.drawPadView1);
        padView.setDrawingCacheEnabled(true);
        // padView has no width or height until it has been laid out, and createBitmap needs both.
        // The bitmap is therefore built in the first global layout pass rather than directly in
        // onCreate.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Unregisters at once so this runs a single time. Running again on a later
                        // relayout would replace drawpadcache and discard the drawing.
                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Log.d("tag", "" + padView.getHeight());
                        getpermission();
                        // Tries to restore the last saved painting scaled to the pad's size. On a
                        // first run, a missing file or a failed decode, a blank ARGB_8888 bitmap
                        // of the pad's current size is used instead.
                        drawpadcache = getlastBitmap();
                        if (drawpadcache == null) {
                        drawpadcache = Bitmap.createBitmap(padView.getWidth(),
                               padView.getHeight(), Bitmap.Config.ARGB_8888);
                        }
                        padView.setCacheBitmap(drawpadcache);
                        padView.invalidate();
                    }
                });
        // Both sides come from the screen height. With heightPixels = 720, for example, the params
        // are 480 by 480.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (getResources().
                getDisplayMetrics().heightPixels / 1.5), (int) (height / 1.5));
        view = getLayoutInflater().inflate(R.layout.left_hand_paint, null);
        // A runtime-generated id, unique among generated ids, for the inflated palette view, which
        // has no id from a layout parent.
        int id = View.generateViewId();
        view.setId(id);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setVisibility(View.VISIBLE);
        currentlevel=padView.getPaint_alpha();
        gridview = view.findViewById(R.id.gridview);
        // The adapter list holds the picker placeholder at position 0, followed by each distinct
        // non-zero stored color in slot order.
        ArrayList<Integer> value = getcolorForgrid(getlatestStoredColors());
        gridview.setAdapter(new Image_grid(this, value));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilt from preferences on each tap, so a position maps to the same color list
                // the adapter was built from, as long as the stored slots have not changed since.
                ArrayList<Integer> val = getcolorForgrid(getlatestStoredColors());
                if (position == 0) {
                    // Position 0 is the "pick a new color" cell rather than a stored color.
                    showColorPickerDialogDemo();
                    color_palet1=true;
                } else {
                    color_code = val.get(position);
                    padView.setColor(color_code);
                    // Reads the pad's current alpha into color_oppsity and writes it back after
                    // the color change. The opacity dialog then opens at the level in use.
                    color_oppsity=padView.getPaint_alpha();
                    padView.setPaint_alpha(color_oppsity);
                    if (view != null) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_down);
                       // Uses the outer field view, the palette panel, not the tapped grid cell
                       // that shadows it as a parameter. The whole palette slides away and is
                       // hidden.
                       PaintActivity.this.view.startAnimation(animation);
                        PaintActivity.this.view.setVisibility(View.GONE);
                        color_palet1=true;
                    }
                }

            }
        });
        _board = findViewById(R.id.color_pallet);
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Indexes depend on item order in R.menu.menu. On API 19 and below the item at index 4 is
        // hidden, and index 5 is kept as paintItem.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            menu.getItem(4).setVisible(false);
        paintItem = menu.getItem(5);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Kept in a field so the zoom and record branches update the icon of the item that was
        // actually tapped.
        menuItem = item;
        if (item.getItemId() == R.id.help) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        } else if (item.getItemId() == R.id.erase_menu) {
            // The flag and the pad's erase mode flip together, and the icon shows which state is
            // active.
            if (!erase_is_set) {
                padView.setErase(true);
                erase_is_set = true;
                item.setIcon(R.drawable.erase_clicked);
            } else {
               erase_is_set = false;
                padView.setErase(false);
                item.setIcon(R.drawable.ic_eraseye_24dp);
            }
        } else if (item.getItemId() == R.id.video_list) {
            Intent intent = new Intent(this, VideoUploadActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.color_pallet) {
            // The popup opens for the right-hand setting every time, and for the left-hand setting
            // only while color_palet1 is true. Any other stored value opens nothing.
            val_hand=QuickStartPreferences.getString(getApplicationContext(),"hand");
            // Clears any rotation left on the shared palette view before a popup is built.
            view.setRotation(0f);
            if (val_hand.equals(righthand)){
                createpopUpWindow();
            }else if (val_hand.equals(lefthand)&&color_palet1){
                createpopUpWindow();
            }
        } else if (item.getItemId() == R.id.oppesity) {
            oppsity_change();
        } else if (item.getItemId() == R.id.save_pic) {
            // Builds a dialog asking for a file name. OK saves a JPEG of the window into the
            // Paintings folder, then offers to upload or share it.
            final TextView title = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(10, 10, 10, 10);
            title.setLayoutParams(params);
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setText(R.string.enter_pic);
            AlertDialog.Builder savealert = new AlertDialog.Builder(PaintActivity.this);
            savealert.setCustomTitle(title);
            final EditText input = new EditText(PaintActivity.this);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                input.setBackground(getDrawable(R.drawable.drawble_line));
            } else {
                input.setBackground(getResources().getDrawable(R.drawable.drawble_line));
            }
            input.setLayoutParams(params);
            savealert.setView(input);

            savealert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Redraws the pad and turns on its high-quality drawing cache before the
                    // snapshot is taken.
                    padView.invalidate();
                    padView.setDrawingCacheEnabled(true);
                    padView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    File file = new File(Environment.getExternalStorageDirectory(), "Paintings");
                    File fil;
                    // An empty name falls back to "pm-" followed by the current epoch
                    // milliseconds, so unnamed saves get distinct names.
                    if (!input.getText().toString().isEmpty()) {
                        fil = new File(file, input.getText().toString() + ".jpg");
                    } else {
                        fil = new File(file, "pm-" + System.currentTimeMillis() + ".jpg");
                    }

                    try {
                        // There are three outcomes. A missing folder is created and the file
                        // saved. A folder with an existing file asks before replacing. A folder
                        // without the file creates it and saves.
                        if (!file.exists()) {
                           if (fil.getParentFile().mkdir() && !fil.exists())
                               {
                            try {
                                // createNewFile returns false when the file already exists. Either
                                // way the toast and the upload offer still follow in this branch.
                                if (fil.createNewFile()) {
                                    saveImageFile(fil, null);
                                }
                                Constant.toast(PaintActivity.this.getApplicationContext(), "Image Saved");
                                // The upload dialog reads muploadFile and mediaType, so both are
                                // set before it is shown.
                                muploadFile = fil;
                                mediaType = "image";
                                UploadFileDialog(getString(R.string.upload_this_image));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Constant.toast(PaintActivity.this.getApplicationContext(), "Image could not be saved");
                            }
                        } else if (fil.exists()) {
                            final TextView title = new TextView(PaintActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            title.setTextColor(Color.BLACK);
                            title.setTextSize(12);
                            title.setText(R.string.change_file_name);
                            title.setLayoutParams(params);
                            AlertDialog.Builder drawdialog = new AlertDialog.Builder(PaintActivity.this);
                            drawdialog.setCustomTitle(title);
                            drawdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            drawdialog.create().show();
                        }
                        } else {
                            if (fil.exists()) {
                                AlertDialog.Builder drawdialog2 = new AlertDialog.Builder(PaintActivity.this);
                                drawdialog2.setTitle(getString(R.string.replace_file));
                                final File finalFil = fil;
                                drawdialog2.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog1, int which) {
                                        // saveImageFile opens a new FileOutputStream, which
                                        // truncates the existing file, so Continue overwrites it.
                                        try {
                                            saveImageFile(finalFil, null);
                                        } catch (IOException e) {
                                            Log.e(LOG_CAT, e.getCause() + e.getMessage());
                                            Constant.toast(PaintActivity.this.getApplicationContext(), "Image could not be saved");
                                            return;
                                        }
                                        Constant.toast(PaintActivity.this.getApplicationContext(), "File Created");
                                        muploadFile = finalFil;
                                        mediaType = "image";
                                        UploadFileDialog(getString(R.string.upload_this_image));
                                    }
                                });
                                drawdialog2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog12, int which) {
                                        // Dismisses the outer name dialog captured from the
                                        // enclosing onClick, not dialog12.
                                        dialogInterface.dismiss();
                                    }
                                });
                                drawdialog2.create().show();
                            } else {
                                if (fil.createNewFile()) {
                                    saveImageFile(fil, null);
                                    Constant.toast(PaintActivity.this.getApplicationContext(), "File Created");
                                    muploadFile = fil;
                                    mediaType = "image";
                                    UploadFileDialog(getString(R.string.upload_this_image));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while creating or saving the file is logged and reported.
                        Log.e(LOG_CAT, e.getCause() + e.getMessage());
                        Constant.toast(PaintActivity.this.getApplicationContext(), "Image could not be saved");
                    }
                    // The name dialog closes once the branch above has run, even while the replace
                    // confirmation is still waiting for an answer.
                    dialogInterface.dismiss();

                }
            });
            savealert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            final AlertDialog alertDialog = savealert.create();
            // Colors are applied in the show listener because AlertDialog creates its buttons only
            // when shown, so getButton would return null before this.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f7c001")));
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Color.WHITE));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Color.WHITE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.show();
        } else if (item.getItemId() == R.id.add_new) {
            add_new_sheet();
        } else if (item.getItemId() == R.id.zoom) {
            // Same toggle pattern as erase. The flag, the pad's zoom mode and the icon change
            // together.
            if (!zoom_is_set) {
                padView.setZoom(true);
                menuItem.setIcon(R.drawable.ic_zoom_clicked);
                zoom_is_set = true;
            } else {
                zoom_is_set = false;
                menuItem.setIcon(R.drawable.ic_zoom_in_24dp);
                padView.setZoom(false);
            }
        } else if (item.getItemId() == R.id.videoqul) {
            selectVideoQuality();
        } else if (item.getItemId() == R.id.paint) {
            Paint();
        } else if (item.getItemId() == R.id.reset_colors_heart) {
            resetColors();
        } else if (item.getItemId() == R.id.hand_selection) {
            selecting_hand();
        } else if (item.getItemId() == R.id.record_video) {

            // The request is made only when none of the three permissions is granted. If any of
            // them shows a rationale, a toast is shown instead of a request.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        ) {
                    Constant.toast(this,"need Permission");

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
                }
            }

            // A running recorder means this tap stops it. muploadFile already points at the mp4
            // chosen in onActivityResult, so the upload offer applies to that video.
            if (mMediarecorder != null) {
                // Stop recording screen
                mMediarecorder.quit();

                Constant.toast(getApplicationContext(), "Video Recording is Stopped and Saved");
                menuItem.setIcon(R.drawable.record_up);
                mediaType = "video";
                UploadFileDialog("Upload this Video");
                mMediarecorder = null;
            } else {

                // The icon switches to the pause symbol before the user has answered the capture
                // consent screen. The recorder itself starts only in onActivityResult.
                menuItem.setIcon(R.drawable.ic_pause_circle_filled_black_24dp);
                Intent captureIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                }
                startActivityForResult(captureIntent, REQUEST_CODE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirmation dialog that clears the pad on OK. It behaves like add_new_sheet apart from its
     * title.
     */
    private void add_new_sheet1() {
        AlertDialog.Builder drawdialog = new AlertDialog.Builder(PaintActivity.this);
        drawdialog.setTitle(" Save Pic and Start New");
        drawdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                padView.clearScreen();
                Constant.toast(getApplicationContext(),"New Sheet");
                dialog.dismiss();
            }
        });
        drawdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        drawdialog.create().show();
    }

    /**
     * Builds the projection from the consent result and starts a 1280x720 recording into a
     * timestamped mp4. That path becomes muploadFile for the later upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // getMediaProjection returns null when consent was not granted, so a refusal stops here
        // without creating a recorder.
        final MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
        if (mediaProjection == null) {
            Log.e("@@", "media projection is null");
            return;
        }
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals GRANTED only when
        // both are granted. For example, granted plus denied gives -1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The snackbar offers to ask again, but the recording below starts whatever the
            // permission state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(PaintActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(PaintActivity.this,
                    Manifest.permission.RECORD_AUDIO)) {
                View layout = findViewById(android.R.id.content);
                Snackbar.make(layout, R.string.label_permissions, Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(PaintActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.RECORD_AUDIO},
                                                REQUEST_PERMISSION);
                                    }
                                }).show();
            }
        }
        File mediaStorageDir = null;
        // Uses the Paintings folder on shared storage when it is mounted, and otherwise the app's
        // private cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Paintings");
        } else {
            mediaStorageDir = getApplicationContext().getCacheDir();
        }
        if (!mediaStorageDir.exists()) {
            try {
                mediaStorageDir.mkdir();
            } catch (Exception e) {
                Constant.toast(getApplicationContext(), e.getMessage());
            }
        }
        // The file name carries the fixed capture size and the current epoch milliseconds, for
        // example "pm-1280x720-<millis>.mp4".
        muploadFile = new File(mediaStorageDir,
                "pm-1280x720-" + System.currentTimeMillis()
                        + ".mp4");
        // Recorder for 1280 by 720 frames at the currently selected bitrate, writing to
        // muploadFile's absolute path.
        mMediarecorder = new ScreenRecorder(1280, 720, bitrate, 1
                , mediaProjection, muploadFile.getAbsolutePath());
        mMediarecorder.start();
        Toast.makeText(this, "Screen recorder is running...", Toast.LENGTH_SHORT).show();
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Acts only when the toggle becomes unchecked. Checking it does nothing here.
     */
    public void onToggleScreenShare(View view) {
        ToggleButton t = (ToggleButton) view;
        if (!t.isChecked()) {
            Log.v(TAG, "Stopping Recording");
            stopScreenSharing();
        }
    }


    /**
     * Brush width dialog. The seek bar runs from 0 to 60, and the preview image is scaled to
     * value/60. For example, 30 gives a 0.5 scale anchored at its bottom-left corner. The width
     * reaches the pad only when OK is tapped.
     */
    public void Paint() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_progress);
        customview = dialog.findViewById(R.id.custom_view);
        seekbar = dialog.findViewById(R.id.seekBar);
        seekbar.setMax(60);
        // value and val are fields, so the dialog reopens at the last chosen width. On the very
        // first opening both are 0 and the preview is scaled to nothing.
        seekbar.setProgress(value);
        scaleView(customview, val, val);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = progress;
                // Float division keeps the fraction. With progress 45, val is 0.75 rather than the
                // integer result 0.
                val = (float) value / 60;
                scaleView(customview, val, val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ok = dialog.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the pad's width unchanged, but value keeps the seek bar position
                // for the next opening.
                padView.setPaintWidth(value);
                dialog.dismiss();
            }
        });
        cancle = dialog.findViewById(R.id.button_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fields rather than locals so the listeners and the next Paint call share the last chosen
     * width and preview scale.
     */
    Button ok, cancle;
    ImageView customview;
    int value;
    float val;

    /**
     * Scales a view instantly and keeps the result. An Animation's default duration is 0, and
     * fill-after keeps the final scale instead of reverting. The pivot is the left edge and the
     * bottom.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                startScale, startScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);
    }

    /**
     * Shows the handedness dialog. Tapping one hand fades out the other, stores "hand" as "left"
     * or "right", marks "hand_choosen", and dismisses the dialog when the fade ends.
     */
    public void selecting_hand() {
        final Dialog dialog = new Dialog(this);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.hand_layout);
            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        TextView textView=dialog.findViewById(R.id.left_right_hand);
        TextView next_button=dialog.findViewById(R.id.choos_click);
        image_right = dialog.findViewById(R.id.right_hand_image);
        image_right.setClickable(true);
        // This listener refers to image_left, which is assigned further down. That works because
        // the listener reads the field only when tapped, after both are set.
        image_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _fadeout_animation = AnimationUtils.loadAnimation(PaintActivity.this, R.anim.fade_out);
                _fadeout_animation.setInterpolator(new AccelerateInterpolator());
                image_left.startAnimation(_fadeout_animation);
                image_left.setVisibility(View.INVISIBLE);
                // Both preferences are written at tap time, before the fade finishes, so the
                // choice sticks even if the dialog is dismissed early.
                QuickStartPreferences.set_Boolean(getApplicationContext(),"hand_choosen",true);
                QuickStartPreferences.setString(getApplicationContext(),"hand",righthand);
                _fadeout_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissal waits for the fade to end so the animation is visible.
                        dialog.dismiss();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
        image_left = dialog.findViewById(R.id.left_hand_image);
        image_left.setClickable(true);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _fadeout_animation = AnimationUtils.loadAnimation(PaintActivity.this, R.anim.fade_out);
                _fadeout_animation.setInterpolator(new AccelerateInterpolator());
                image_right.startAnimation(_fadeout_animation);
                image_right.setVisibility(View.INVISIBLE);
                QuickStartPreferences.setString(getApplicationContext(),"hand",lefthand);
                QuickStartPreferences.set_Boolean(getApplicationContext(),"hand_choosen",true);
                _fadeout_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialog.dismiss();

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }
        });
    }

    /**
     * Lets the user pick a recording bitrate. The choice is applied as soon as a row is tapped,
     * and OK and Cancel only close the dialog. It affects only recordings started afterwards.
     */
    public void selectVideoQuality() {
        AlertDialog.Builder drawdialog = new AlertDialog.Builder(PaintActivity.this);
        drawdialog.setTitle(" Select Video Quality");
        // The list opens with the row of the bitrate currently set checked.
        drawdialog.setSingleChoiceItems(new CharSequence[]{"HD", "Med", "Low"}, bitrate == 5000000 ? 0 : bitrate == 2000000 ? 1 : 2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (i) {
                    case 0:
                        bitrate = 5000000;
                        break;
                    case 1:
                        bitrate = 2000000;
                        break;
                    case 2:
                        bitrate = 1000000;
                        break;
                }
            }
        });
        drawdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        drawdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        drawdialog.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locks landscape again each time the activity becomes visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the canvas to pal_latest.png whenever the activity leaves the screen, so onCreate
        // can restore it next time.
        savelastfile();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits a recording still running so the capture does not continue after the activity is
        // gone.
        if (mMediarecorder != null) {
            mMediarecorder.quit();
            mMediarecorder = null;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Releases the virtual display when one exists, and otherwise does nothing.
     */
    private void stopScreenSharing() {
        if (mVirtualDispaly == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mVirtualDispaly.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // grantResults follows the request order, which is write storage, read storage, then
        // record audio at both request sites. The sum of the first two is 0 only when both are 0,
        // meaning granted. Otherwise a snackbar links to the app's settings page.
        if (grantResults.length > 0 && (grantResults[0] + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
        } else {
            View layout = findViewById(android.R.id.content);
            Snackbar.make(layout, R.string.label_permissions, Snackbar.LENGTH_INDEFINITE)
                    .setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens this app's system details page so the user can grant
                                    // permissions by hand. The flags keep that screen out of the
                                    // back stack and the recents list.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the canvas before the default back handling finishes the activity.
        savelastfile();
        super.onBackPressed();
    }

    /**
     * Opacity dialog with a 0 to 100 seek bar and a percentage label. The value is kept in
     * color_oppsity while dragging and passed to padView.setPaint_alpha only on OK.
     */
    public void oppsity_change(){
        dialog_oppsity = new Dialog(this);
        try {
            dialog_oppsity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog_oppsity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog_oppsity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_oppsity.setContentView(R.layout.color_oppsity_layout);
            dialog_oppsity.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        final TextView progress_text = dialog_oppsity.findViewById(R.id.text_progress);
        Button button = dialog_oppsity.findViewById(R.id.ok_button);
        seekbar_opacity = dialog_oppsity.findViewById(R.id.seekBar_opacity);
        seekbar_opacity.setMax(100);
        // On the first opening the seek bar starts at the alpha read in onCreate. Later openings
        // start at the last value the user dragged to, even if that value was never confirmed.
        if (seekbar_opacity_change){
            seekbar_opacity.setProgress(currentlevel);
            progress_text.setText(currentlevel+"%");
            seekbar_opacity_change=false;
        }else {
            seekbar_opacity.setProgress(color_oppsity);
            progress_text.setText(color_oppsity+"%");
        }
        seekbar_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color_oppsity=progress;
                progress_text.setText(""+progress+"%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                padView.setPaint_alpha(color_oppsity);
                dialog_oppsity.dismiss();


            }
        });
        dialog_oppsity.show();
    }


    /**
     * Turns the pad's zoom mode on or off directly. Unlike the menu toggle, it does not touch
     * zoom_is_set or the icon.
     */
    public void ZoomCan(boolean zoom) {
        padView.setZoom(zoom);
    }

    /**
     * Offers to upload or share muploadFile. For videos it adds title and description fields.
     * "Yes" starts UploadClass and "Share" starts the share chooser.
     */
    public void UploadFileDialog(String title) {
        AlertDialog.Builder drawdialog1 = new AlertDialog.Builder(PaintActivity.this);
        drawdialog1.setTitle(title);
        // titleText and descText are assigned only here, so they are read below only when
        // mediaType is "video".
        if (mediaType.equals("video")) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.input_view, null);
            titleText = view.findViewById(R.id.et_title);
            descText = view.findViewById(R.id.et_description);
            drawdialog1.setView(view);
        }
        drawdialog1.setIcon(R.drawable.pm);

        drawdialog1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The title and description are copied only when the network check passes. The
                // upload task is started either way, and without network a video keeps any earlier
                // title and description.
                if (com.belnodex.paintmaster.network.Constant.isNetworkAvailable(PaintActivity.this)) {
                    if (mediaType.equals("video")) {
                        video_title = titleText.getText().toString();
                        video_desc = descText.getText().toString();
                    }
                }
                new UploadClass().execute(muploadFile);
            }
        });

        drawdialog1.setNegativeButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareSavedImage();
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = drawdialog1.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button styling is done on show because getButton returns null before then.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f7c001")));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Color.WHITE));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Color.WHITE));
            }
        });
        alertDialog.show();
    }

    /**
     * Uploads one file as a multipart POST off the main thread and toasts the server's "message"
     * field. A progress dialog stays up meanwhile, and cancelling it cancels the task.
     */
    private class UploadClass extends AsyncTask<File, Integer, String> {
        private long total = 0;
        long lenghtOfFile;

        @Override
        protected String doInBackground(File... params) {
            Bitmap videoThumbnail = null;
            String charset = "UTF-8";
            String responsed = null;
            String requestURL = null;
            // The endpoint is chosen from mediaType. Any other value leaves requestURL null.
            if (mediaType.equals("image")) {
                requestURL = "https://www.uploads.example/app/UploadPaintImage.php";
            } else if (mediaType.equals("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(muploadFile.getAbsolutePath());
                // The duration metadata is in milliseconds, while getFrameAtTime takes
                // microseconds. A 12,500 ms clip therefore asks for the frame at 12,500,000 µs,
                // the last moment of the video.
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoThumbnail = retriever.getFrameAtTime(duration * 1000);
                try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                requestURL = "https://www.uploads.example/app/UserUploadVideos.php";
            }
            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                // Fields are written in order: username, then for videos the Base64 JPEG
                // thumbnail, title and description, then the file itself under a part named
                // "image" or "video".
                multipart.addFormField("username", QuickStartPreferences.getString(getApplicationContext(), "username"));
                if (mediaType.equals("video")) {
                    multipart.addFormField("thumbnail", encodeTobase64(videoThumbnail));
                    multipart.addFormField("title", video_title);
                    multipart.addFormField("desc", video_desc);
                }
                multipart.addFilePart(mediaType, params[0]);
                // put response in responsed
                responsed = multipart.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed request leaves the result null, and it becomes an empty string.
            // onPostExecute then cannot parse it and says the upload failed.
            if (responsed == null) {
                responsed = "";
            }
            return responsed;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress dialog shown while the file uploads
            mProgressDialog.setMessage("Uploading  file. Please wait...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            final UploadClass asyncTask = this;
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background thread. AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    asyncTask.cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            try {
                // Expects a JSON object with a "message" string. Any other reply is logged through
                // the caught exception and reported as a failed upload.
                JSONObject json = new JSONObject(result);
                Toast.makeText(PaintActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PaintActivity.this, "Upload failed", Toast.LENGTH_LONG).show();
            }
            downloaded = 0;
        }
    }

    private Uri getLocalBitmapUri() {
        Uri bmpUri = null;
        // Get access to the URI for the bitmap
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            bmpUri = FileProvider.getUriForFile(
                    PaintActivity.this,
                    "com.belnodex.paintmaster.provider",
                    muploadFile);
        } else {
            bmpUri = Uri.fromFile(muploadFile);
        }
        return bmpUri;
    }

    /**
     * Shares the saved file.
     */
    private void shareSavedImage() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mediaType.equals("video") ? "video/*" : "image/*");
        // Lets the receiving app read the content URI without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = getLocalBitmapUri();
        // Put text and uri
        shareIntent.putExtra(Intent.EXTRA_TEXT, " I made this awesome painting with http://play.google.com/store/apps/details?id="+getPackageName()+"" +
                " Love this App");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Opens the color picker. A chosen color goes into slot "color1" and becomes the pad color,
     * then the stored slots are shifted and the grid adapter is rebuilt from preferences.
     */
    private void showColorPickerDialogDemo() {

        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, -1, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // store in shared preferences the newly selected color
                QuickStartPreferences.set_Int("color1", color, getApplicationContext());
                // set color immediately to view to check what we've selected
                padView.setColor(color);
                // Hides whichever view the field currently holds. After createpopUpWindow that is
                // the popup's content rather than the panel from onCreate.
                view.setVisibility(View.GONE);
                updatelatestColors(getlatestStoredColors());
                // gridview may also belong to the popup by now, so the rebuilt adapter goes to the
                // grid that was last inflated.
                gridview.setAdapter(new Image_grid(PaintActivity.this, getcolorForgrid(getlatestStoredColors())));
            }
        });

        colorPickerDialog.show();
    }

    /**
     * Writes a JPEG at quality 70. Whatever stream is passed in is replaced by a new
     * FileOutputStream on fil, which truncates any existing file; a file that cannot be opened
     * throws to the caller.
     */
    private void saveImageFile(File fil, OutputStream fOut) throws IOException {
        fOut = new FileOutputStream(fil);
        if (padView.getDrawingCache() == null) {
            Log.e(LOG_CAT, "Unable to get drawing cache ");
        }
        // The image is taken from the window's root view, so it holds everything on screen,
        // including the toolbar, and not just the pad.
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        savedbitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        savedbitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
        try {
            if (fOut != null) {
                fOut.flush();
            }

            if (fOut != null) {
                fOut.close();
            }
        } catch (IOException e) {
            Log.e(LOG_CAT, e.getCause() + e.getMessage());
        }
        Constant.toast(getApplicationContext(), "Image has been saved ");
    }

    /**
     * Confirmation dialog. OK clears the pad and toasts "New Sheet", and Cancel only closes it.
     */
    private void add_new_sheet() {
        AlertDialog.Builder drawdialog = new AlertDialog.Builder(PaintActivity.this);
        drawdialog.setTitle(" Clear Screen Start New");
        drawdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                padView.clearScreen();
                Constant.toast(getApplicationContext(),"New Sheet");
                dialog.dismiss();
            }
        });
        drawdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        drawdialog.create().show();
    }

    /**
     * Refills the shared colors field in place and returns that same list, so callers and the
     * field see the same object. Index 0 is 0, and indices 1 to 9 come from "color1" to "color9".
     */
    public ArrayList<Integer> getlatestStoredColors() {

        colors.clear();
        colors.add(0, 0);
        for (int i = 1; i <= 9; i++) {
            int color = QuickStartPreferences.get_Int(getApplicationContext(), "color" + i);
            colors.add(i, color);
        }

        return colors;
    }

    /**
     * Builds the grid list. It starts with placeholder 0, then adds each non-zero slot value not
     * already present, in slot order. Slots [0, A, 0, B, A, 0, 0, 0, 0, 0], for example, give [0,
     * A, B]. The input needs at least ten entries.
     */
    public ArrayList<Integer> getcolorForgrid(ArrayList<Integer> color) {
        ArrayList<Integer> temp = new ArrayList<>();
        temp.add(0, 0);
        for (int i = 1; i <= 9; i++) {
            if (color.get(i) != 0) {
                Log.d("pos", "" + String.valueOf(color.get(i)));
                Log.d("pos-1", "" + String.valueOf(color.get(i - 1)));
                // Duplicates are dropped, so a color stored in two slots appears once and later
                // grid positions shift forward.
                if (!temp.contains(color.get(i))) {
                    temp.add(color.get(i));
                }
            }
        }
        return temp;
    }

    /**
     * Walks from slot 9 down to 2, storing the value found at index i-1 under "color"+i. Each
     * stored color moves one slot back, and the earlier contents of "color9" are overwritten.
     */
    public void updatelatestColors(ArrayList<Integer> colors) {
        for (int i = 9; i >= 1; i--) {

            if (i == 1) {
                // add inserts rather than replaces, so the list grows by nine entries. Only the
                // preferences written here matter, and getlatestStoredColors clears the list on
                // its next call.
                colors.add(i, QuickStartPreferences.get_Int(getApplicationContext(), "color" + i));
            } else if (i != 1) {
                colors.add(i, colors.get(i - 1));
                QuickStartPreferences.set_Int("color" + i, colors.get(i), getApplicationContext());
            }
        }
    }

    /**
     * Plays the reset bell asset, clears all nine palette slots, sets the pad color to red, and
     * leaves the grid with only the picker cell.
     */
    public void resetColors() {
        MediaPlayer mp = new MediaPlayer();
        if(mp.isPlaying()){
            mp.stop();
        }
        try {
            mp.reset();
            AssetFileDescriptor afd = getAssets().openFd("reset_bell.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.start();
            // Stops the bell after 3000 ms on the thread that built this Handler, even if the clip
            // is longer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp.stop();
                    mp.release();
                }
            },3000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A fresh list holding only the placeholder, so the adapter below shows just the "pick a
        // color" cell.
        colors = new ArrayList<>();
        colors.add(0, 0);
        for (int i = 1; i <= 9; i++) {
            QuickStartPreferences.deleteSharedPreference(("color" + i), getApplicationContext());
        }
        color_code = Color.RED;
        padView.setColor(Color.RED);
        gridview.setAdapter(new Image_grid(this, colors));
    }

    /**
     * Content URIs ask the ContentResolver. Other URIs use the file extension from the URI string,
     * lowercased. Either path can return null for an unknown type.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getApplicationContext()
                    .getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
 /**
  * Compresses the bitmap as JPEG at quality 90 and Base64-encodes the bytes. Base64.DEFAULT
  * inserts line breaks into the output string.
  */
 public static   String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }
    /**
     * Inflates a fresh palette grid each time and shows it in a PopupWindow. It reassigns the view
     * and gridview fields that the color picker later uses.
     */
    public void createpopUpWindow(){
         view = getLayoutInflater().inflate(R.layout.left_hand_paint, null);
        gridview = view.findViewById(R.id.gridview);
        gridview.setAdapter(new Image_grid(this, getcolorForgrid(getlatestStoredColors())));
    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes on any tap. Position 0 then opens the picker, and other positions
            // set the pad color.
            popupWindow.dismiss();
            ArrayList<Integer> val = getcolorForgrid(getlatestStoredColors());
            if (position == 0) {
                showColorPickerDialogDemo();
                color_palet1=true;
            }else {
                color_code =val.get(position);
                padView.setColor(color_code);
                color_oppsity=padView.getPaint_alpha();
                padView.setPaint_alpha(color_oppsity);
                if (view != null){
                    popupWindow.dismiss();
                    color_palet1=true;
                }
            }

        }
    });

        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
        // Being focusable with a background set lets the back key and touches outside close the
        // popup.
        popupWindow.setFocusable(true);
        // Both sides are derived from the screen height. With height = 720 the popup is 600 by 423
        // pixels.
        popupWindow.setWidth((int)(height/1.2));
        popupWindow.setHeight((int)(height/1.7));

        // Left-handed users get the popup in the bottom-right corner, and everyone else in the
        // bottom-left.
        if (val_hand.equals(lefthand)){
            popupWindow.showAtLocation(view, Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, 0, 0);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }
    }


    /**
     * Depth-first search in child order. It returns the first TextView whose text equals text
     * exactly, or null when no view matches.
     */
    public static TextView findTextViewWithText(View rootView, String text) {
        if (rootView instanceof TextView) {
            TextView textView = ((TextView) rootView);
            if (textView.getText().toString().equals(text)) {
                return textView;
            }
        } else if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                View childRootView = ((ViewGroup) rootView).getChildAt(i);
                TextView textView = findTextViewWithText(childRootView, text);
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Saves drawpadcache as Paintings/pal_latest.png, replacing the previous copy. It returns
     * quietly if the folder cannot be created, and it needs drawpadcache to be set already.
     */
    public void savelastfile() {
        OutputStream outStream = null;
        File file = new File(Environment.getExternalStorageDirectory(), "Paintings");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        file = new File(file, "pal_latest.png");
        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            drawpadcache.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a saved painting and returns it scaled to exactly padView's width and height. It
     * returns null when the file cannot be read.
     */
    private Bitmap decodeFile(File newFileName) {
        try {
            // Decode image size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds false this first pass decodes the whole image. It fills
            // outWidth and outHeight, and the returned bitmap is not kept.
            opts.inJustDecodeBounds = false;
            FileInputStream fis = new FileInputStream(newFileName);
            BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
            final int REQUIRED_SIZE = padView.getWidth();
            int tmpWidth = opts.outWidth;
            int tmpHeight = opts.outHeight;
            int scale = 1;

            // Halves both dimensions while both halves stay at least the pad's width. For a
            // 2400x1200 file and a 1000-pixel pad, 600 < 1000 stops the loop at once.
            while (true) {
                if (tmpWidth / 2 < REQUIRED_SIZE || tmpHeight / 2 < REQUIRED_SIZE) {
                    break;
                }
                tmpWidth /= 2;
                tmpHeight /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The sample size doubles with each halving above, so a file saved at the pad's size
            // decodes whole. inMutable asks for a bitmap that can be drawn into.
            o2.inSampleSize = scale;
            o2.inMutable = true;
            FileInputStream fis1 = new FileInputStream(newFileName);
            final Bitmap srcBmp = BitmapFactory.decodeStream(fis1, null, o2);
            // Final scaling stretches to the pad's exact size, ignoring the file's aspect ratio.
            Bitmap bmp2=Bitmap.createScaledBitmap(srcBmp,padView.getWidth(),padView.getHeight(),true);
            fis1.close();
            return bmp2;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the saved last painting, or null when the folder or file is missing or decoding
     * fails. onCreate then falls back to a blank bitmap.
     */
    public Bitmap getlastBitmap() {
        Bitmap loadedbitmap = null;
        File file = new File(Environment.getExternalStorageDirectory(), "Paintings");
        if (!file.exists()) {
            return null;
        }
        File newFileName = new File(file, "pal_latest.png");
        if (newFileName.exists()) {
            loadedbitmap = decodeFile(newFileName);
        }
        return loadedbitmap;
    }

    /**
     * Requests write storage, read storage and record audio only when none is granted. If the
     * system would show a rationale for any of them, it shows a toast instead.
     */
    public void getpermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            if (shouldProvideRationale) {
                Constant.toast(this,"need Permission");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * Accumulates pinch scale into mScaleFactor and applies it to padView as view scale, clamped
     * to 0.1 through 5.0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener  {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            padView.setScaleX(mScaleFactor);
            padView.setScaleY(mScaleFactor);
            return true;
        }
    }

}

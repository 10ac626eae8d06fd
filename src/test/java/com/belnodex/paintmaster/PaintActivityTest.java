/*
 * Robolectric tests of the paint screen. They draw with synthetic touch events and check the
 * static drawpadcache bitmap. Other tests cover the colour slots kept in QuickStartPreferences,
 * the brush dialogs, the eraser and zoom toggles, saving JPEGs into a Paintings folder on external
 * storage, and screen recording through a shadow AVC encoder. The rest cover the hand choice, menu
 * navigation and the crash handler. Private state is read through ReflectionHelpers. setUp clears
 * static state that would otherwise carry over between tests, and tearDown drops the registered
 * codecs.
 */
package com.belnodex.paintmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.base.UnCaughtException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
    /**
     * Evaluated for each test instance, so it points into that test's own external storage.
     */
    private final File paintings = new File(Environment.getExternalStorageDirectory(), "Paintings");
    private ActivityController<PaintActivity> controller;
    private PaintActivity activity;

    @Before
    public void setUp() {
        // Every data source reports 1000 ms and no delay, so the pad's stroke sound can be
        // prepared and played in tests.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // drawpadcache is static. Clearing it stops a bitmap drawn in an earlier test from showing
        // up on this test's pad.
        PaintActivity.drawpadcache = null;
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        // Encoders added with ShadowMediaCodec.addEncoder stay registered statically until they
        // are cleared here.
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * A null hand leaves any stored choice as it is. With no choice stored the activity asks for
     * one, which the hand test relies on. setup() runs the activity through create, start and
     * resume, and idle() then runs the work it posted.
     */
    private void start(String hand) {
        if (hand != null) {
            QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "hand", hand);
            QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "hand_choosen", true);
        }
        controller = Robolectric.buildActivity(PaintActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** FileProvider keeps its roots statically, while each test has its own external storage. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All actions live on the toolbar1 menu rather than the options menu.
     */
    private MenuItem menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar1)).getMenu().findItem(id);
    }

    /**
     * Calls the handler directly with the menu item instead of clicking a view, then runs whatever
     * the handler posted.
     */
    private void tap(int menuId) {
        activity.onOptionsItemSelected(menu(menuId));
        idle();
    }

    /**
     * Down, two moves and up, 10 ms apart. The first move is at the midpoint, so a stroke from
     * (40,40) to (140,40) passes (90,40), the pixel most tests check.
     */
    private void stroke(float fromX, float fromY, float toX, float toY) {
        DrawPadView pad = activity.padView;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE. The cast assumes an
     * androidx AlertDialog.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * Reads the title through appcompat's alertTitle view, so it only works for androidx
     * AlertDialogs.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Depth-first, with the root checked before its children. It returns the first match in child
     * order, or null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * paintColor is private, so it is read by reflection.
     */
    private int padColor() {
        return ReflectionHelpers.getField(activity.padView, "paintColor");
    }

    @Test
    public void strokeWithSoundIsKeptOnStopAndComesBack() {
        // Red is the pad's starting colour, as the assert after this stroke shows.
        start("right");
        stroke(40, 40, 140, 40);
        assertEquals(Color.RED, PaintActivity.drawpadcache.getPixel(90, 40));
        MediaPlayer sound = ReflectionHelpers.getField(activity.padView, "mediaPlayer");
        // After the touch ends, the stroke sound is left paused, not stopped or released.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(sound).getState());
        // A copy taken now, before stop, so the comparison below is against the pixels exactly as
        // drawn.
        Bitmap drawn = PaintActivity.drawpadcache.copy(Bitmap.Config.ARGB_8888, false);
        // Stopping the activity writes the pad to pal_latest.png.
        controller.pause().stop();
        assertTrue(new File(paintings, "pal_latest.png").exists());

        PaintActivity.drawpadcache = null;
        // The hand stored by the first start is still in preferences, so no hand dialog appears.
        // With drawpadcache null, the pad is rebuilt from the saved file.
        start(null);
        int back = PaintActivity.drawpadcache.getPixel(90, 40);
        // The colour check has a tolerance, so it tests for a red-dominant pixel rather than exact
        // red, while the untouched pixel at (90,200) must still be transparent.
        assertTrue(Color.red(back) > 200 && Color.green(back) < 80);
        assertEquals(0, Color.alpha(PaintActivity.drawpadcache.getPixel(90, 200)));
        // It comes back at full resolution, so the stroke's edges are as sharp as they were drawn.
        for (int y = 30; y <= 50; y++) {
            // Alpha down the stroke's cross-section, rows 30 to 50, may differ from the snapshot
            // by at most 1.
            assertEquals("row " + y, Color.alpha(drawn.getPixel(90, y)), Color.alpha(PaintActivity.drawpadcache.getPixel(90, y)), 1);
        }
    }

    @Test
    public void titleTapGoesBackAndKeepsThePainting() {
        start("right");
        stroke(40, 40, 140, 40);
        // The title is found by its exact text in the decor view, and tapping it both saves
        // pal_latest.png and finishes the activity.
        PaintActivity.findTextViewWithText(activity.getWindow().getDecorView(), "pAint mAster").performClick();
        assertTrue(new File(paintings, "pal_latest.png").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedColoursFillSlotOneAndShiftTheOthers() {
        start("right");
        tap(R.id.color_pallet);
        // Grid cell 0 opens the colour picker rather than choosing a colour. The touch point picks
        // the colour off the wheel.
        pickColour(300, 150);
        int first = QuickStartPreferences.get_Int(activity, "color1");
        assertNotEquals(0, first);
        assertEquals(first, padColor());

        tap(R.id.color_pallet);
        // A different point on the wheel gives a different colour. It goes into color1, and the
        // first colour is then found in color3.
        pickColour(150, 300);
        int second = QuickStartPreferences.get_Int(activity, "color1");
        assertNotEquals(first, second);
        assertEquals(first, QuickStartPreferences.get_Int(activity, "color3"));
        List<Integer> grid = activity.getcolorForgrid(activity.getlatestStoredColors());
        // The grid list is a 0 entry followed by the stored colours, newest first, so there are
        // three cells after two picks.
        assertEquals(List.of(0, second, first), grid);
        assertEquals(3, activity.gridview.getAdapter().getCount());

        // A popup cell sets the pad colour.
        tap(R.id.color_pallet);
        GridView popupGrid = activity.gridview;
        // Cell 2 holds the first picked colour. Choosing it sets the pad colour and dismisses the
        // popup.
        popupGrid.performItemClick(null, 2, 0);
        assertEquals(first, padColor());
        assertFalse(activity.popupWindow.isShowing());
    }

    /**
     * Opens the picker from grid cell 0 and touches the wheel at (x, y), then accepts with OK so
     * the colour is stored and applied.
     */
    private void pickColour(float x, float y) {
        activity.gridview.performItemClick(null, 0, 0);
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ColorPicker wheel = find(picker.getWindow().getDecorView(), ColorPicker.class);
        // The dialog's views are not laid out in tests. The wheel gets a 400x400 frame and
        // onSizeChanged (from 0x0) is called directly, so whatever it derives from its size is set
        // before the touch.
        wheel.layout(0, 0, 400, 400);
        ReflectionHelpers.callInstanceMethod(wheel, "onSizeChanged",
                ReflectionHelpers.ClassParameter.from(int.class, 400), ReflectionHelpers.ClassParameter.from(int.class, 400),
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        click(picker, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void handPaletteGridSetsThePadColour() {
        // The left-hand layout builds its palette the same way; the adapter is rebuilt here so the
        // grid shows the two colours stored just below.
        start("left");
        QuickStartPreferences.set_Int("color1", Color.BLUE, activity);
        QuickStartPreferences.set_Int("color2", Color.GREEN, activity);
        activity.gridview.setAdapter(new Image_grid(activity, activity.getcolorForgrid(activity.getlatestStoredColors())));
        // With color1 BLUE and color2 GREEN, the grid is [0, BLUE, GREEN], so cell 2 is GREEN.
        activity.gridview.performItemClick(null, 2, 0);
        idle();
        assertEquals(Color.GREEN, padColor());
        // Choosing a colour also hides the palette view.
        assertEquals(View.GONE, activity.view.getVisibility());
    }

    @Test
    public void resetClearsTheSlotsWithTheBell() {
        start("right");
        QuickStartPreferences.set_Int("color1", Color.BLUE, activity);
        activity.padView.setColor(Color.BLUE);
        // Reset empties the slots to 0, leaves the grid with a single cell and puts the pad back
        // to red.
        tap(R.id.reset_colors_heart);
        assertEquals(0, QuickStartPreferences.get_Int(activity, "color1"));
        assertEquals(1, activity.gridview.getAdapter().getCount());
        assertEquals(Color.RED, padColor());
    }

    @Test
    public void brushWidthAndOpacityDialogsApplyOnOk() {
        start("right");
        tap(R.id.paint);
        Dialog width = ShadowDialog.getLatestDialog();
        ((SeekBar) width.findViewById(R.id.seekBar)).setProgress(30);
        width.findViewById(R.id.button_ok).performClick();
        assertFalse(width.isShowing());
        stroke(40, 40, 140, 40);
        // The stroke runs along y=40, and a red pixel 12 px below it shows the wider brush is in
        // use.
        assertEquals(Color.RED, PaintActivity.drawpadcache.getPixel(90, 52));

        tap(R.id.oppesity);
        Dialog opacity = ShadowDialog.getLatestDialog();
        ((SeekBar) opacity.findViewById(R.id.seekBar_opacity)).setProgress(50);
        // The label follows the seek bar while it moves, and OK stores the same value as the pad's
        // alpha.
        assertEquals("50%", ((TextView) opacity.findViewById(R.id.text_progress)).getText().toString());
        opacity.findViewById(R.id.ok_button).performClick();
        assertEquals(50, activity.padView.getPaint_alpha());
    }

    @Test
    public void eraserAndZoomToggleWithTheirIcons() {
        start("right");
        stroke(40, 40, 140, 40);
        tap(R.id.erase_menu);
        // The icon shows which mode is on: the clicked drawable while erasing, the normal one
        // after a second tap.
        assertEquals(R.drawable.erase_clicked, shadowOf(menu(R.id.erase_menu).getIcon()).getCreatedFromResId());
        stroke(40, 40, 140, 40);
        // Erasing over the earlier red stroke leaves the pixel fully transparent.
        assertEquals(0, Color.alpha(PaintActivity.drawpadcache.getPixel(90, 40)));
        tap(R.id.erase_menu);
        assertEquals(R.drawable.ic_eraseye_24dp, shadowOf(menu(R.id.erase_menu).getIcon()).getCreatedFromResId());

        tap(R.id.zoom);
        assertEquals(R.drawable.ic_zoom_clicked, shadowOf(menu(R.id.zoom).getIcon()).getCreatedFromResId());
        stroke(40, 100, 140, 100);
        // In zoom mode a stroke does not draw. Once zoom is toggled off, the same stroke paints
        // red.
        assertEquals(0, Color.alpha(PaintActivity.drawpadcache.getPixel(90, 100)));
        tap(R.id.zoom);
        assertEquals(R.drawable.ic_zoom_in_24dp, shadowOf(menu(R.id.zoom).getIcon()).getCreatedFromResId());
        stroke(40, 100, 140, 100);
        assertEquals(Color.RED, PaintActivity.drawpadcache.getPixel(90, 100));
    }

    /**
     * Types the name into the first EditText in the save dialog and accepts it. Any prompt that
     * follows is left open for the caller.
     */
    private void saveAs(String name) {
        tap(R.id.save_pic);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(nameDialog.getWindow().getDecorView(), EditText.class).setText(name);
        click(nameDialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void saveWritesTheNamedJpegAndAsksBeforeReplacing() throws Exception {
        start("right");
        saveAs("sunset");
        File saved = new File(paintings, "sunset.jpg");
        // The save is written as a JPEG named after the typed name. It also becomes the pending
        // upload, marked as an image.
        assertTrue(saved.length() > 0);
        assertEquals(saved, activity.muploadFile);
        assertEquals("image", activity.mediaType);

        saved.delete();
        // An empty file with the same name makes save ask before replacing it. The file stays at 0
        // bytes until the prompt is accepted.
        assertTrue(saved.createNewFile());
        saveAs("sunset");
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.replace_file), title(replace));
        assertEquals(0, saved.length());
        click(replace, AlertDialog.BUTTON_POSITIVE);
        assertTrue(saved.length() > 0);

        // The upload offer can share the picture through the FileProvider.
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the upload offer shares the file instead. It gets a content Uri
        // under the app's FileProvider authority, wrapped in a chooser.
        click(upload, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belnodex.paintmaster.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("sunset.jpg"));

        // A file that cannot be opened for writing is reported, not announced as saved.
        assertTrue(new File(paintings, "dusk.jpg").mkdir());
        saveAs("dusk");
        // dusk.jpg already exists, so the dialog confirmed here is the replace prompt. Writing
        // then fails, a toast reports it and muploadFile keeps its earlier value.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, activity.muploadFile);
    }

    @Test
    public void unnamedSaveGetsATimestampName() {
        start("right");
        paintings.mkdirs();
        long before = System.currentTimeMillis();
        // An empty name makes the activity build one from the current time in milliseconds.
        saveAs("");
        String name = activity.muploadFile.getName();
        assertTrue(name.matches("pm-\\d+\\.jpg"));
        // substring(3, length-4) strips "pm-" and ".jpg", so "pm-12345.jpg" gives 12345, which
        // must not be earlier than the time taken before saving.
        assertTrue(Long.parseLong(name.substring(3, name.length() - 4)) >= before);
        assertTrue(activity.muploadFile.exists());
    }

    @Test
    public void newSheetClearsThePad() {
        start("right");
        stroke(40, 40, 140, 40);
        tap(R.id.add_new);
        // A new sheet only replaces the pad after the confirmation is accepted.
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Color.alpha(PaintActivity.drawpadcache.getPixel(90, 40)));
        assertEquals("New Sheet", ShadowToast.getTextOfLatestToast());
        // A second new sheet straight away, with nothing drawn in between.
        tap(R.id.add_new);
        click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Color.alpha(PaintActivity.drawpadcache.getPixel(90, 40)));
    }

    @Test
    public void recordingGoesToPaintingsAndStopOffersTheUpload() throws Exception {
        start("right");
        tap(R.id.videoqul);
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the quality list, once accepted, sets the bitrate to 2000000.
        quality.getListView().performItemClick(null, 1, 1);
        click(quality, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2000000, (int) ReflectionHelpers.getField(activity, "bitrate"));

        // onConfigured is called from the recorder's own thread while this test thread reads the
        // list, hence the thread-safe list.
        List<MediaFormat> configured = new CopyOnWriteArrayList<>();
        // The shadow AVC encoder passes no data through (process does nothing) and records each
        // format it is configured with.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured.add(format);
                    }
                }));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starting a recording asks for capture consent. The recorder only starts once the result
        // below arrives.
        tap(R.id.record_video);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(capture);
        Intent consent = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, consent);
        ScreenRecorder recorder = ReflectionHelpers.getField(activity, "mMediarecorder");
        assertNotNull(recorder);
        assertEquals(paintings, activity.muploadFile.getParentFile());
        // The clip goes into Paintings, and its name carries the 1280x720 size and a number.
        assertTrue(activity.muploadFile.getName().matches("pm-1280x720-\\d+\\.mp4"));
        VirtualDisplay display = null;
        // The recorder is a thread that sets up its virtual display asynchronously. Polling every
        // 10 ms for up to 500 tries, about 5 s, stops early if the thread ends.
        for (int i = 0; i < 500 && display == null && recorder.isAlive(); i++) {
            Thread.sleep(10);
            display = ReflectionHelpers.getField(recorder, "mVirtualDisplay");
        }
        assertNotNull(display);
        Point size = new Point();
        display.getDisplay().getRealSize(size);
        assertEquals(new Point(1280, 720), size);
        // The first configured format must carry the chosen bitrate and the 1280x720 size.
        MediaFormat format = configured.get(0);
        assertEquals(2000000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));

        // A second tap stops the recorder, whose thread must then end within 5 s without logging
        // "recording failed".
        tap(R.id.record_video);
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenRecorder")) {
            assertNotEquals("recording failed", item.msg);
        }
        // After stopping, the field is cleared, the icon is reset and the video upload dialog with
        // its title field is shown.
        assertNull(ReflectionHelpers.getField(activity, "mMediarecorder"));
        assertEquals(R.drawable.record_up, shadowOf(menu(R.id.record_video).getIcon()).getCreatedFromResId());
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upload this Video", title(upload));
        assertNotNull(upload.findViewById(R.id.et_title));
    }

    @Test
    public void handChoiceIsAskedOnceAndStored() {
        // No hand is stored here, so the activity opens the hand choice dialog.
        start(null);
        Dialog hand = ShadowDialog.getLatestDialog();
        // Choosing left stores both the hand and the flag that it was chosen, and hides the
        // right-hand image.
        hand.findViewById(R.id.left_hand_image).performClick();
        assertEquals("left", QuickStartPreferences.getString(activity, "hand"));
        assertTrue(QuickStartPreferences.get_Boolean(activity, "hand_choosen"));
        assertEquals(View.INVISIBLE, hand.findViewById(R.id.right_hand_image).getVisibility());
    }

    @Test
    public void helpAndSavedFilesScreensOpenFromTheMenu() throws Exception {
        start("right");
        tap(R.id.help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The first TextView found in the help screen must mention the eraser.
        assertTrue(find(helpActivity.getWindow().getDecorView(), TextView.class).getText().toString().contains("Eraser"));

        paintings.mkdirs();
        // An empty garden.jpg in Paintings must be listed by the saved files screen that the
        // video_list action opens.
        new File(paintings, "garden.jpg").createNewFile();
        tap(R.id.video_list);
        Intent files = shadowOf(activity).getNextStartedActivity();
        VideoUploadActivity list = Robolectric.buildActivity(VideoUploadActivity.class, files).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_videos);
        // Measuring with 0 specs (UNSPECIFIED) then laying out at 480x800 makes the list create
        // its rows. Each row is a TextView holding a file name.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        assertTrue(names.contains("garden.jpg"));
    }

    @Test
    public void crashHandlerHandsTheCrashOn() {
        List<Throwable> handed = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The collecting handler must be the default before start, because the activity installs
        // UnCaughtException over it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed.add(error));
        try {
            start("right");
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof UnCaughtException);
            RuntimeException crash = new RuntimeException("boom");
            // UnCaughtException must pass the same exception on to the handler that was in place
            // before it.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handed);
        } finally {
            // Restores the earlier default handler so later tests in the same JVM are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

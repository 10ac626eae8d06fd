/*
 * Robolectric tests that drive the image list, the video list, the video player and the paint
 * screen against a local stub server. Each test registers a fresh user and stores it as the
 * logged-in username. It then uploads media, either straight to the server or through the app, and
 * opens list screens. Loading is asynchronous, so the tests wait with StubServer.idleUntil for an
 * adapter count, a row text or a toast before asserting. The helpers lay the RecyclerView out at a
 * fixed size so its rows exist as children, read row text, and press the positive button of the
 * latest dialog.
 */
package com.belnodex.paintmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.imageList.ImageListActiviy;
import com.belnodex.paintmaster.network.MultipartUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode gives real pixel buffers, which the recording test needs for the frame
 * bitmap it hands to the metadata shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaListTest {
    /**
     * Set again for each test in setUp; it is both the logged-in user and the uploader of every
     * media item the test creates.
     */
    private String owner;

    /**
     * Runs once per class and blocks until the stub server can be used, since every test posts to
     * it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.await();
    }

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so any player the
        // screens create prepares without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new name for each test keeps media uploaded by other tests out of this test's lists,
        // so exact counts such as 2 rows hold.
        owner = StubServer.newName();
        StubServer.register(owner, "secret1");
        QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "username", owner);
        QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "state", true);
    }

    /**
     * Waits until the adapter holds exactly count items rather than just being attached, then lays
     * the list out so the rows can be read as children.
     */
    private static RecyclerView rows(Activity list, int count) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.recycler_view_imagelist);
        StubServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        relayout(rows);
        return rows;
    }

    private static void relayout(RecyclerView rows) {
        // The 4000 px height is far taller than the few rows these tests create, so all of them
        // are laid out at once and none is recycled away.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
    }

    /**
     * Lays the list out again before reading, so a row that was rebound after a like or delete
     * shows its new text.
     */
    private static String text(RecyclerView rows, int row, int id) {
        relayout(rows);
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog must be an androidx AlertDialog. Idling the main looper afterwards runs
     * the work the click posts, such as starting the delete or upload request.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uploads a video through the server API without the app's UI and returns the media_id from
     * the JSON reply. The temporary file holds only eight bytes that begin like an MP4 file, and
     * the thumbnail is a fixed short string.
     */
    private String uploadVideo(String title) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MultipartUtility multipart = new MultipartUtility(StubServer.APP + "UserUploadVideos.php", "UTF-8");
        multipart.addFormField("username", owner);
        multipart.addFormField("thumbnail", "/9j/2Q==");
        multipart.addFormField("title", title);
        multipart.addFormField("desc", "");
        multipart.addFilePart("video", file);
        return new JSONObject(multipart.finish()).getString("media_id");
    }

    @Test
    public void imageListLikesSharesAndDeletesOwnImages() throws Exception {
        // Two images give the two rows that the like, share and delete steps below act on.
        StubServer.uploadImage(owner);
        StubServer.uploadImage(owner);
        ImageListActiviy list = Robolectric.buildActivity(ImageListActiviy.class).setup().get();
        RecyclerView rows = rows(list, 2);
        assertEquals(owner, text(rows, 0, R.id.tv_user_name_image));
        // The logged-in user owns these images, so the delete icon is shown.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_vid_delete).getVisibility());

        // The first tap likes the image, and a second tap on the same row takes the like back, so
        // the count goes from 1 back to 0.
        rows.getChildAt(0).findViewById(R.id.iv_vid_like).performClick();
        StubServer.idleUntil(() -> "liked image successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 likes", text(rows, 0, R.id.iv_vid_like));
        rows.getChildAt(0).findViewById(R.id.iv_vid_like).performClick();
        StubServer.idleUntil(() -> text(rows, 0, R.id.iv_vid_like).equals("0 likes"));

        rows.getChildAt(1).findViewById(R.id.iv_vid_share).performClick();
        // Sharing starts a chooser, and the real share intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));

        rows.getChildAt(0).findViewById(R.id.iv_vid_delete).performClick();
        // Delete asks first. Only the positive button sends the request, after which the adapter
        // drops to one item.
        confirm();
        StubServer.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());

        // The row left moved up without being bound again: its Like acts on its own image.
        rows.getChildAt(0).findViewById(R.id.iv_vid_like).performClick();
        StubServer.idleUntil(() -> text(rows, 0, R.id.iv_vid_like).equals("1 likes"));
        // The server's own list shows that the surviving image, not the deleted one, got the like.
        // The like count comes back as the string "1".
        JSONArray left = StubServer.post("ListPaintImage.php", new JSONObject().put("username", owner).toString()).getJSONArray("media");
        assertEquals(1, left.length());
        assertEquals("1", left.getJSONObject(0).getString("likes"));
    }

    @Test
    public void othersSeeTheListWithoutDelete() throws Exception {
        StubServer.uploadImage(owner);
        // The logged-in user changes to another new name, while the owner is passed as the
        // "username" extra, so the viewer is not the owner.
        QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "username", StubServer.newName());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageListActiviy.class).putExtra("username", owner);
        RecyclerView rows = rows(Robolectric.buildActivity(ImageListActiviy.class, open).setup().get(), 1);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_vid_delete).getVisibility());
    }

    /**
     * Same flow as the image list, but for videos uploaded through uploadVideo, plus opening the
     * player.
     */
    @Test
    public void videoListLikesDeletesAndPlays() throws Exception {
        uploadVideo("first");
        uploadVideo("second");
        VideoList2 list = Robolectric.buildActivity(VideoList2.class).setup().get();
        RecyclerView rows = rows(list, 2);
        // The video row prefixes the uploader with "By ".
        assertEquals("By " + owner, text(rows, 0, R.id.tv_user_name));

        rows.getChildAt(1).findViewById(R.id.iv_vid_like).performClick();
        StubServer.idleUntil(() -> "Video liked successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 likes", text(rows, 1, R.id.iv_vid_like));

        // Tapping the thumbnail opens VideoViewActivity and passes the clip's address in the "url"
        // extra.
        rows.getChildAt(0).findViewById(R.id.iv_vid).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith(".mp4"));

        rows.getChildAt(0).findViewById(R.id.iv_vid_delete).performClick();
        confirm();
        StubServer.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerPlaysTheGivenUrlAndClosesOnError() {
        // No request is made here; the player only needs to be handed the address.
        String url = StubServer.APP + "media/clip.mp4";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("url", url);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        VideoView video = player.findViewById(R.id.home_act_video);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // The listeners are called with a null MediaPlayer, so the activity's handlers must work
        // without touching it. Once prepared, the activity starts playback and hides the progress
        // view.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.iv_progress).getVisibility());
        // Any error makes the player finish its activity.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
    }

    /**
     * An end-to-end check: a painting and a screen recording are uploaded from PaintActivity and
     * then appear in the image and video lists.
     */
    @Test
    public void savedPaintingAndRecordingAreUploadedAndListed() throws Exception {
        // Storing a hand choice skips the hand dialog, so the first dialog that save shows is the
        // file name prompt.
        QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "hand", "right");
        QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "hand_choosen", true);
        // Saving and recording write to external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class).setup().get();
        Toolbar toolbar = paint.findViewById(R.id.toolbar1);

        paint.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.save_pic));
        // The first confirm accepts the name prompt with no name typed; the second accepts the
        // upload offer.
        confirm();
        confirm();
        StubServer.idleUntil(() -> "Image uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        paint.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.record_video));
        // Recording first asks for screen capture consent through a started-for-result intent. A
        // Binder under the media projection extra stands in as the granted token.
        Intent capture = shadowOf(paint).getNextStartedActivityForResult().intent;
        Intent consent = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(paint).receiveResult(capture, Activity.RESULT_OK, consent);
        // The device's encoder is not here: the clip it would write is given to the host.
        String clip = paint.muploadFile.getAbsolutePath();
        // muploadFile already points at the clip path chosen when recording started, so the clip
        // bytes are written there.
        Files.write(paint.muploadFile.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // A 1000 ms duration and a frame at 1,000,000 microseconds, which is 1 s, let the app pull
        // a thumbnail bitmap from the clip.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000L * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The second tap on the same menu item stops recording and shows the upload dialog with
        // title and description fields.
        paint.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.record_video));
        AlertDialog upload = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) upload.findViewById(R.id.et_title)).setText("My clip");
        ((EditText) upload.findViewById(R.id.et_description)).setText("A quick sketch");
        confirm();
        StubServer.idleUntil(() -> "Video uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Each list must show exactly one item for this owner: the saved painting and the recorded
        // clip.
        rows(Robolectric.buildActivity(ImageListActiviy.class).setup().get(), 1);
        rows(Robolectric.buildActivity(VideoList2.class).setup().get(), 1);
        JSONObject week = StubServer.post("VideosList.php", new JSONObject().put("username", owner).toString());
        // The server list reports the video's thumbnail as a .jpg file, so the frame taken from
        // the clip was uploaded as a JPEG thumbnail.
        assertTrue(week.getJSONArray("media").getJSONObject(0).getString("thumbnail_url").endsWith(".jpg"));
    }
}

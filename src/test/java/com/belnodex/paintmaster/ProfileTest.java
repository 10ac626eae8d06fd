package com.belnodex.paintmaster;

import static com.belnodex.paintmaster.AccountTest.error;
import static com.belnodex.paintmaster.AccountTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.profile.Profile_Activity;
import com.belnodex.paintmaster.profile.Upload_profile_pic;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private String owner;

    /** The device's gallery: one picture on external storage. */
    public static class Gallery extends ContentProvider {
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{7, picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.await();
    }

    @Before
    public void setUp() throws Exception {
        owner = StubServer.newName();
        StubServer.post("UserRegister.php", new JSONObject().put("username", owner).put("password", "secret1")
                .put("email", "first@example.org").toString());
        QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "username", owner);
        QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "state", true);
    }

    private Profile_Activity open() throws InterruptedException {
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class).setup().get();
        EditText email = profile.findViewById(R.id.profile_et_email);
        StubServer.idleUntil(() -> email.getText().toString().equals("first@example.org"));
        return profile;
    }

    private static void saveAndWait(Activity profile, int button, String reply) throws InterruptedException {
        profile.findViewById(button).performClick();
        StubServer.idleUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JSONObject details() throws Exception {
        return StubServer.post("GetUserDetails.php", new JSONObject().put("username", owner).toString());
    }

    @Test
    public void profileLoadsAndSavesDetailsSocialIdsAndPassword() throws Exception {
        Profile_Activity profile = open();
        assertEquals(owner, ((EditText) profile.findViewById(R.id.profile_et_username)).getText().toString());

        type(profile, R.id.profile_et_email, "nobody");
        profile.findViewById(R.id.btn_personla_detail).performClick();
        assertEquals("Email Address Do Not Match", error(profile, R.id.profile_et_email).toString());
        type(profile, R.id.profile_et_email, "second@example.org");
        type(profile, R.id.profile_et_website, "https://art.example.org");
        saveAndWait(profile, R.id.btn_personla_detail, "User details saved successfully");
        assertEquals("second@example.org", QuickStartPreferences.getString(profile, "email"));
        assertEquals("https://art.example.org", details().getString("website"));

        type(profile, R.id.profile_et_twitter, "@painter");
        saveAndWait(profile, R.id.btn_change_social_detail, "User social details updated successfully");
        assertEquals("@painter", QuickStartPreferences.getString(profile, "user_twitter"));
        assertEquals("@painter", details().getString("twitter_id"));

        type(profile, R.id.profile_et_current_password, "secret1");
        type(profile, R.id.profile_et_new_password, "abc");
        profile.findViewById(R.id.btn_save_password).performClick();
        assertEquals("Password  should have more than 5 characters ", error(profile, R.id.profile_et_new_password).toString());
        type(profile, R.id.profile_et_current_password, "wrong1");
        type(profile, R.id.profile_et_new_password, "secret2");
        saveAndWait(profile, R.id.btn_save_password, "Current password is wrong");
        type(profile, R.id.profile_et_current_password, "secret1");
        saveAndWait(profile, R.id.btn_save_password, "Password changed successfully");
        JSONObject login = StubServer.post("UserLogin.php", new JSONObject().put("username", owner).put("password", "secret2").toString());
        assertEquals("Login successful", login.getString("message"));
    }

    private void choosePictureSource(Profile_Activity profile, int button) {
        profile.findViewById(R.id.iv_main_center).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPictureIsUploaded() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        Profile_Activity profile = open();
        choosePictureSource(profile, R.id.btn_open_gallery);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Upload_profile_pic.class.getName(), pick.getComponent().getClassName());

        Upload_profile_pic gallery = Robolectric.buildActivity(Upload_profile_pic.class, pick).setup().get();
        RecyclerView thumbnails = gallery.findViewById(R.id.rv_worksheet_photos);
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        thumbnails.layout(0, 0, 480, 800);
        thumbnails.getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
        Intent chosen = shadowOf(gallery).getResultIntent();
        assertEquals(picture.getAbsolutePath(), chosen.getStringExtra("uri"));

        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, chosen);
        StubServer.idleUntil(() -> "Profile picture uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details().getString("profile_pic_url").startsWith("https://"));
    }

    private Profile_Activity openForCamera() throws InterruptedException {
        // On a device the public folders (DCIM) lie inside external storage, as the FileProvider paths say.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        PaintActivityTest.forgetFileProviderRoots();
        return open();
    }

    @Test
    public void cameraOpensOnceItsPermissionsAreGrantedAndARefusalExplains() throws Exception {
        // Storage alone is not enough: the camera's own permission is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile_Activity profile = openForCamera();
        choosePictureSource(profile, R.id.btn_open_camera);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        assertTrue(AccountTest.shows(profile.getWindow().getDecorView(), profile.getString(R.string.label_permissions)));

        // After a refusal the next tap explains why, and asks again.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        choosePictureSource(profile, R.id.btn_open_camera);
        assertEquals("need Permission", ShadowToast.getTextOfLatestToast());
        assertNotSame(request, shadowOf(profile).getLastRequestedPermission());
    }

    @Test
    public void cameraPictureIsUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile_Activity profile = openForCamera();
        choosePictureSource(profile, R.id.btn_open_camera);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, photo);
        StubServer.idleUntil(() -> "Profile picture uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details().getString("profile_pic_url").isEmpty());
    }
}

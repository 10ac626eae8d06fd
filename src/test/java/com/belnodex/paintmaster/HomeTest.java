/*
 * Robolectric tests of the home screen's image of the week, the navigation drawer when logged in
 * and out, and the contact form, run against StubServer. logIn writes the login preferences
 * directly instead of going through the login screen. choose drives a drawer item and returns the
 * intent it started; AccountTest uses it too.
 */
package com.belnodex.paintmaster;

import static com.belnodex.paintmaster.AccountTest.error;
import static com.belnodex.paintmaster.AccountTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.imageList.ImageListActiviy;
import com.belnodex.paintmaster.profile.Profile_Activity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.await();
    }

    /**
     * Marks the given name as logged in without any server call.
     */
    private static void logIn(String username) {
        QuickStartPreferences.setString(RuntimeEnvironment.getApplication(), "username", username);
        QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "state", true);
    }

    /**
     * Index 2 of the compound drawables is the right-hand one; its source resource id tells the
     * liked heart from the unliked one.
     */
    private static int heart(TextView view) {
        return shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void imageOfTheWeekShowsTheMostLikedImageAndTakesLikes() throws Exception {
        String owner = StubServer.newName();
        StubServer.register(owner, "secret1");
        // One fresh image gets three likes from three fresh users, so home should show "3".
        String id = StubServer.uploadImage(owner).getString("media_id");
        for (int i = 0; i < 3; i++) {
            String fan = StubServer.newName();
            StubServer.register(fan, "secret1");
            StubServer.post("likes.php", new JSONObject().put("username", fan).put("type", "Image").put("media_id", id).toString());
        }
        // The viewer is a new user who has not liked the image, so the unliked heart is expected.
        String viewer = StubServer.newName();
        StubServer.register(viewer, "secret1");
        logIn(viewer);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView likes = home.findViewById(R.id.txt_like_vid);
        // The spinner must be gone once the like count has loaded.
        StubServer.idleUntil(() -> likes.getText().toString().equals("3"));
        assertEquals(View.GONE, home.findViewById(R.id.iv_progress).getVisibility());
        assertEquals(owner, ((TextView) home.findViewById(R.id.tv_username_mug)).getText().toString());
        assertEquals(R.drawable.ic_heart_dislike, heart(likes));

        // Each tap toggles the viewer's like: 3 goes to 4 with the filled heart, and a second tap
        // goes back to 3.
        likes.performClick();
        StubServer.idleUntil(() -> likes.getText().toString().equals("4"));
        assertEquals(R.drawable.ic_heart, heart(likes));
        likes.performClick();
        StubServer.idleUntil(() -> likes.getText().toString().equals("3"));
        assertEquals(R.drawable.ic_heart_dislike, heart(likes));

        // Tapping the owner's name opens the image list with the owner's username as an extra.
        home.findViewById(R.id.tv_username_mug).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageListActiviy.class.getName(), list.getComponent().getClassName());
        assertEquals(owner, list.getStringExtra("username"));
    }

    /**
     * Calls the activity's item handler directly rather than tapping the drawer, idles 300 ms for
     * any delayed start, and returns the next started intent.
     */
    static Intent choose(Parent_Activity screen, int item) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        screen.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void drawerAsksForLoginWhenLoggedOut() {
        Contact_Activity screen = Robolectric.buildActivity(Contact_Activity.class).setup().get();
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // Menu item 1 is titled from the login state.
        assertEquals("Login", nav.getMenu().getItem(1).getTitle().toString());
        // Logged out, every protected item goes to login and shows the same toast.
        for (int item : new int[]{R.id.nav_profile, R.id.nav_paint, R.id.nav_imagelistActivity, R.id.nav_videolistActivity}) {
            assertEquals(Login_Activity.class.getName(), choose(screen, item).getComponent().getClassName());
            assertEquals("Please Login First", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void drawerOpensEachScreenAndLogsOut() {
        logIn(StubServer.newName());
        Contact_Activity screen = Robolectric.buildActivity(Contact_Activity.class).setup().get();
        NavigationView nav = screen.findViewById(R.id.nav_view);
        assertEquals("Logout", nav.getMenu().getItem(1).getTitle().toString());
        assertEquals(Profile_Activity.class.getName(), choose(screen, R.id.nav_profile).getComponent().getClassName());
        assertEquals(PaintActivity.class.getName(), choose(screen, R.id.nav_paint).getComponent().getClassName());
        assertEquals(Contact_Activity.class.getName(), choose(screen, R.id.nav_contact).getComponent().getClassName());
        assertEquals(ImageListActiviy.class.getName(), choose(screen, R.id.nav_imagelistActivity).getComponent().getClassName());
        assertEquals(VideoList2.class.getName(), choose(screen, R.id.nav_videolistActivity).getComponent().getClassName());
        // The share item starts a chooser, and its EXTRA_INTENT carries the send intent whose text
        // names the package.
        Intent share = choose(screen, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.belnodex.paintmaster"));

        // Logged in, the login item logs out: state turns false, the title returns to "Login" and
        // the screen finishes.
        assertEquals(Login_Activity.class.getName(), choose(screen, R.id.nav_login).getComponent().getClassName());
        assertFalse(QuickStartPreferences.get_Boolean(screen, "state"));
        assertEquals("Login", nav.getMenu().getItem(1).getTitle().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactMessageIsCheckedAndReachesTheServer() throws Exception {
        Contact_Activity contact = Robolectric.buildActivity(Contact_Activity.class).setup().get();
        type(contact, R.id.et_contact_us_name, "Ada");
        // "ada" has no "@" and is refused before anything is sent.
        type(contact, R.id.et_contact_us_email, "ada");
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        assertEquals("Email Address Do Not Match", error(contact, R.id.et_contact_us_email).toString());
        type(contact, R.id.et_contact_us_email, "ada.lovelace@example");
        // The address now passes the app's check, but "Hi there" is refused as too short.
        type(contact, R.id.et_contact_us_message, "Hi there");
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        assertEquals("Message should be write in minimum 20 words...", error(contact, R.id.et_contact_us_message).toString());

        // A fresh name makes the message unique, so it can be found in the server log.
        String message = "The brush is lovely, thanks " + StubServer.newName();
        type(contact, R.id.et_contact_us_message, message);
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        // The server turns down an address that has no dot after the "@"; that is no success.
        StubServer.idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        type(contact, R.id.et_contact_us_email, "ada@example.org");
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        StubServer.idleUntil(() -> "Messsage Sent Sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server log records the sender's name, address and message.
        assertTrue(StubServer.log().contains("contact from Ada <ada@example.org>: " + message));
    }
}

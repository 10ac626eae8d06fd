/*
 * Robolectric tests of the account flows against StubServer, which is awaited once per class. They
 * cover the splash screen for new and registered installs, login checks, registration checks
 * followed by login, a forgotten password answered by an OTP, and an unknown user. The tests
 * assert on the "state", "username" and "userid" preferences that these screens write. HomeTest
 * imports the type and error helpers, and this class borrows HomeTest.choose.
 */
package com.belnodex.paintmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnodex.paintmaster.base.QuickStartPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() throws Exception {
        StubServer.await();
    }

    /**
     * Runs the looper until some activity start is recorded, then removes and returns it, so each
     * call consumes one started intent.
     */
    static Intent next(Activity activity) throws InterruptedException {
        StubServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newInstallRegistersItsIdAndOpensThePaintScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let the splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // next waits for the first start, the paint screen; the home screen is the second start
        // and is read without waiting.
        assertEquals(PaintActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A new install ends up registered: state is true, the username equals SplashActivity.id,
        // a userid is stored and the posted image count is "0".
        assertTrue(QuickStartPreferences.get_Boolean(splash, "state"));
        assertEquals(SplashActivity.id(splash), QuickStartPreferences.getString(splash, "username"));
        assertFalse(QuickStartPreferences.getString(splash, "userid").isEmpty());
        assertEquals("0", QuickStartPreferences.getString(splash, "postedimagecount"));
    }

    @Test
    public void registeredInstallOpensThePaintScreenAboveTheHomeScreen() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay under the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Marks the install as registered before the splash is created.
        QuickStartPreferences.set_Boolean(RuntimeEnvironment.getApplication(), "state", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both starts are already recorded after the 2 s idle; the paint screen comes first and
        // the home screen second.
        Intent paint = shadowOf(splash).getNextStartedActivity();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // userid stays empty, unlike the new-install case.
        assertEquals("", QuickStartPreferences.getString(splash, "userid"));

        // The home screen is only created and started, then resumed once the paint screen
        // finishes, as it would be beneath it.
        ActivityController<MainActivity> below = Robolectric.buildActivity(MainActivity.class, home).create().start();
        PaintActivity painting = Robolectric.buildActivity(PaintActivity.class, paint).setup().get();
        painting.onBackPressed();
        assertTrue(painting.isFinishing());
        // With state still true, the drawer's login item leads to the login screen.
        MainActivity screen = below.resume().visible().get();
        assertEquals(Login_Activity.class.getName(), HomeTest.choose(screen, R.id.nav_login).getComponent().getClassName());
    }

    @Test
    public void loginFlagsEmptyFieldsRetriesWrongPasswordsAndOpensHome() throws Exception {
        String name = StubServer.newName();
        StubServer.register(name, "secret1");
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        // With both fields empty only the username is flagged; the password is checked once a
        // username is present.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Enter UserName", error(login, R.id.login_et_username).toString());
        type(login, R.id.login_et_username, name);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please Fill Your Password......", error(login, R.id.login_et_password).toString());

        // A wrong password brings up "Error in login" with "Retry" and leaves state false.
        type(login, R.id.login_et_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        StubServer.idleUntil(() -> shows(login.getWindow().getDecorView(), "Error in login"));
        assertTrue(shows(login.getWindow().getDecorView(), "Retry"));
        assertFalse(QuickStartPreferences.get_Boolean(login, "state"));

        type(login, R.id.login_et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // The correct password opens home and stores state and username.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(QuickStartPreferences.get_Boolean(login, "state"));
        assertEquals(name, QuickStartPreferences.getString(login, "username"));
    }

    @Test
    public void registrationChecksItsFieldsThenTheUserCanLogIn() throws Exception {
        Registration_Activity form = Robolectric.buildActivity(Registration_Activity.class).setup().get();
        String name = StubServer.newName();
        // "short" has exactly 5 characters and is refused, so a username needs at least 6.
        type(form, R.id.et_act_main_username, "short");
        form.findViewById(R.id.button_act_main_register).performClick();
        assertEquals("Username should be greater than 5 characters", error(form, R.id.et_act_main_username).toString());
        type(form, R.id.et_act_main_username, name);
        // "abc" has 3 characters and fails the same length rule for passwords.
        type(form, R.id.et_act_main_password, "abc");
        form.findViewById(R.id.button_act_main_register).performClick();
        assertEquals("Password should be greater than 5 characters", error(form, R.id.et_act_main_password).toString());
        type(form, R.id.et_act_main_password, "secret1");
        // Username and password now pass and the email is valid, so only the mismatched
        // confirmation is flagged.
        type(form, R.id.et_act_main_conform_password, "secret2");
        type(form, R.id.et_act_main_emailaddress, "someone@example.org");
        form.findViewById(R.id.button_act_main_register).performClick();
        assertEquals("Passwords Do not Match", error(form, R.id.et_act_main_conform_password).toString());
        type(form, R.id.et_act_main_conform_password, "secret1");
        // "someone" has no "@", so the email check is the one that fails.
        type(form, R.id.et_act_main_emailaddress, "someone");
        form.findViewById(R.id.button_act_main_register).performClick();
        assertEquals("Email Format Not Valid", error(form, R.id.et_act_main_emailaddress).toString());

        type(form, R.id.et_act_main_emailaddress, "someone@example.org");
        form.findViewById(R.id.button_act_main_register).performClick();
        assertEquals(MainActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());

        // state is reset so the login screen acts logged out, and the login that follows shows the
        // server kept the new account.
        QuickStartPreferences.set_Boolean(form, "state", false);
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(login, R.id.login_et_username, name);
        type(login, R.id.login_et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordSendsAnOtpThatLogsIn() throws Exception {
        String name = StubServer.newName();
        StubServer.register(name, "secret1");
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(login, R.id.login_et_username, name);
        login.findViewById(R.id.activty_btn_forget_password).performClick();
        Intent otpScreen = next(login);
        assertEquals(OTPActivity.class.getName(), otpScreen.getComponent().getClassName());

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, otpScreen).setup().get();
        // "123" is refused with a toast and no screen is opened.
        type(otp, R.id.et_otp, "123");
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Please fill correct OTP first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).peekNextStartedActivity());

        // The code is read from the stub server's log line "OTP for <name>: <digits>".
        Matcher code = Pattern.compile("OTP for " + name + ": (\\d+)").matcher(StubServer.log());
        assertTrue(code.find());
        type(otp, R.id.et_otp, code.group(1));
        otp.findViewById(R.id.btn_submit_otp).performClick();
        assertEquals(MainActivity.class.getName(), next(otp).getComponent().getClassName());
        assertTrue(QuickStartPreferences.get_Boolean(otp, "state"));
        assertEquals(name, QuickStartPreferences.getString(otp, "username"));
    }

    @Test
    public void unknownUserGetsNoOtp() throws Exception {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(login, R.id.login_et_username, "nobody-" + StubServer.newName());
        login.findViewById(R.id.activty_btn_forget_password).performClick();
        // An unknown name gets the "User not found" toast and no OTP screen.
        StubServer.idleUntil(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}

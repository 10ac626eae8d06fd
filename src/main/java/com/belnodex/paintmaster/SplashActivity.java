/*
 * Shows a splash screen, then decides where the launch goes. If the install's "state" flag is set,
 * it opens PaintActivity over MainActivity; otherwise it registers silently with the server. The
 * silent registration sends the per-install UUID from id as the username. On a "200" status it
 * stores the returned userid and image count, sets "state" and continues the same way. The
 * decision is posted to a Handler 2000 ms after onResume and removed in onPause, so leaving the
 * screen early cancels it.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    TextView textView;
    ImageView image_center;
    Typeface custom_font;
    /**
     * Created on the main thread, shared by onResume and onPause; removeCallbacksAndMessages(null)
     * clears everything it has queued.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        textView=findViewById(R.id.splsh_text);
        Typeface typeface =  Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        textView.setTypeface(typeface);

        // The title is built from two spans: the splash_text string in black, then " mAster" in
        // red.
        SpannableStringBuilder text = new SpannableStringBuilder();
        SpannableString colour =
                new SpannableString(getString(R.string.splash_text));
        colour.setSpan(new ForegroundColorSpan(Color.BLACK), 0, colour.length(), 0);
        text.append(colour);

        SpannableString italic =
                new SpannableString(" mAster");
        italic.setSpan(new ForegroundColorSpan(Color.RED), 0, italic.length(), 0);
        text.append(italic);
        textView.setText(text, TextView.BufferType.SPANNABLE);

        custom_font = Typeface.createFromAsset(getApplicationContext().getAssets(),  "Helvetica.ttf");
        image_center=findViewById(R.id.image_splsh);
        // Sets the same Helvetica.ttf asset again, replacing the typeface set just after
        // inflation.
        textView.setTypeface(custom_font);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // The check runs 2000 ms after each resume, not only on first launch; onPause cancels it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // "state" is set true after a successful registration, either below or in
                // Registration_Activity. A returning install goes straight to PaintActivity,
                // opened above MainActivity so that back lands on the home screen.
                if(QuickStartPreferences.get_Boolean(getApplicationContext(), "state"))
                {
                    Intent intent=new Intent(SplashActivity.this,PaintActivity.class);
                    startActivities(new Intent[]{new Intent(SplashActivity.this, MainActivity.class), intent});

                    finish();
                }
                else
                {
                    registration();
                }

            }
        }, 2000);

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("view",image_center.getDrawingCache());
    }



    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * This cache is separate from Registration_Activity's, but both read and write the same
     * preference file and key. Once either one has stored a UUID, both return that same value.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
    public synchronized static String id(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }
    /**
     * Without network this does nothing, and the splash stays on screen until the next onResume
     * posts the check again.
     */
    private void registration() {

        if (Constant.isNetworkAvailable(SplashActivity.this))
        {
            JSONObject obj = new JSONObject();
            uniqueID=id(SplashActivity.this);
            try
            {

                // id returns the cached value set just above, so the username sent equals
                // uniqueID.
                obj.put("username",id(SplashActivity.this));

                QuickStartPreferences.setString(getApplicationContext(),"username",uniqueID);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            Log.d("id",uniqueID);
            Network.networkCommunicate(getApplicationContext(), obj.toString(), "https://www.vendor.example/app/UserRegister.php", new ResponseListener()
            {
                @Override
                public void listenResponse(JSONObject jsonObject) throws JSONException
                {
                    // optString gives "" for a missing key, so a reply with no status is ignored
                    // like any non-200 one, and a missing userid or total_image_post is stored as
                    // "".
                    if (jsonObject.optString("status").equals("200"))
                    {
                        QuickStartPreferences.setString(getApplicationContext(),"userid",jsonObject.optString("userid"));
                        QuickStartPreferences.setString(getApplicationContext(),"postedimagecount",jsonObject.optString("total_image_post"));
                        QuickStartPreferences.set_Boolean(getApplicationContext(),"state",true);
                        Intent i = new Intent(SplashActivity.this, PaintActivity.class);
                        // This is the same two-activity stack as the returning-install path, so
                        // back from PaintActivity lands on MainActivity.
                        startActivities(new Intent[]{new Intent(SplashActivity.this, MainActivity.class), i});
                        finish();
                    }
                }

                @Override
                public void listenResponse(JSONArray jsonArray) throws JSONException
                {
                    // An array reply is treated as a failure. The splash stays on screen, and a
                    // toast is the only feedback.
                    Constant.toast(getApplicationContext(), "something went wrong");

                }

                @Override
                public void listenError(String error)
                {
                    Constant.toast(getApplicationContext(), "something went wrong");
                }
            });
        }
    }
}

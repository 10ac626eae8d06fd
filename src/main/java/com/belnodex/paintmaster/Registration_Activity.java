/*
 * Lets a user create an account: it collects a username, password, confirmation and email, checks
 * them locally, and posts the username, password and email as JSON to the registration endpoint
 * through Network.networkCommunicate. The username and email go into QuickStartPreferences before
 * the request is sent. Only a JSONObject reply whose message matches the success text sets the
 * "state" flag and moves on to MainActivity. The progress dialog is shown before the request, and
 * each of the three listener callbacks dismisses it. A second button opens Login_Activity, and a
 * static helper hands out a per-install UUID kept in SharedPreferences.
 */
package com.belnodex.paintmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration_Activity extends Parent_Activity {
	EditText etmainusername,etmainpassword,etmainconfrmpwd,etmainemail;
	Button btnmainregister,btnmainalreadyregister;
    /**
     * Built once in onCreate and reused for every attempt. The cancel listener is empty, so
     * cancelling only hides the spinner and leaves any request already sent alone.
     */
    private ProgressDialog mPogressDialog;
    View view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Parent_Activity's setup is given this activity with the toolbar and drawer layout ids,
        // before the form views are looked up.
        setup(this, R.id.toolbar, R.id.drawer_layout);
        view=findViewById(R.id.drawer_layout);

		etmainusername=findViewById(R.id.et_act_main_username);
		etmainpassword=findViewById(R.id.et_act_main_password);
        etmainconfrmpwd=findViewById(R.id.et_act_main_conform_password);
        etmainemail=findViewById(R.id.et_act_main_emailaddress);
        btnmainregister=findViewById(R.id.button_act_main_register);
        btnmainalreadyregister=findViewById(R.id.button_act_main_already_register);

        mPogressDialog = new ProgressDialog(this);
        mPogressDialog.setMessage(" Please wait...");
        mPogressDialog.setIndeterminate(true);
        mPogressDialog.setMax(100);
        mPogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPogressDialog.setCancelable(true);
        mPogressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }

        });
		btnmainregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // With no network the click does nothing: no toast and no field errors.
                if (Constant.isNetworkAvailable(Registration_Activity.this)) {
                    JSONObject obj = new JSONObject();
                    // validateRegFields stops at the first failing field and marks it with an
                    // error, so the request is only built once every check has passed.
                    if (validateRegFields()) {
                        try {
                            // The server account is keyed by the typed username, with its password and email
                            obj.put("username", etmainusername.getText().toString());
                            obj.put("password", etmainpassword.getText().toString());
                            obj.put("email", etmainemail.getText().toString());
                            // These are saved before the server answers, so they stay stored even
                            // when registration fails.
                            QuickStartPreferences.setString(getApplicationContext(), "username", etmainusername.getText().toString());
                            QuickStartPreferences.setString(getApplicationContext(), "email", etmainemail.getText().toString());
                            mPogressDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The body is obj serialized to a string; every callback below dismisses
                        // the dialog first, because it was shown just before this call.
                        Network.networkCommunicate(getApplicationContext(), obj.toString(), "https://www.vendor.example/app/UserRegister.php", new ResponseListener() {
                            @Override
                            public void listenResponse(JSONObject jsonObject) throws JSONException {
                                mPogressDialog.dismiss();
                                // Success is decided by exact equality with this message text.
                                // getString throws JSONException if "message" is missing, and any
                                // other message only dismisses the dialog, leaving the user on
                                // this screen.
                                if (jsonObject.getString("message").equals("User registerd successfully")) {
                                    Constant.toast(Registration_Activity.this, "Registration Successful");
                                    // With "state" true, SplashActivity skips its silent
                                    // registration on later launches and opens PaintActivity.
                                    QuickStartPreferences.set_Boolean(getApplicationContext(), "state", true);
                                    Intent i = new Intent(Registration_Activity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }

                            }

                            @Override
                            public void listenResponse(JSONArray jsonArray) throws JSONException {
                                mPogressDialog.dismiss();
                                Constant.toast(getApplicationContext(), "something went wrong");

                            }

                            @Override
                            public void listenError(String error) {
                                mPogressDialog.dismiss();
                                Constant.toast(getApplicationContext(), "something went wrong");
                            }
                        });
                    }
                }
			}
		});
		btnmainalreadyregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login_Activity is started without finishing this screen, so back returns to the
				// form.
				Intent i = new Intent(getApplicationContext(), Login_Activity.class);
				startActivity(i);			}
		});

	}
	/**
	 * The cache is shared by every caller in this process: the first call loads or creates the id,
	 * and later calls return the cached value.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private static String uniqueID = null;
	/**
	 * Synchronized so two threads cannot each create a different UUID on the first call. A stored
	 * value wins; only when the preference is absent is a random UUID made and written with apply,
	 * which saves it asynchronously.
	 */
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
	 * Checks run in a fixed order: username, password, confirmation, email emptiness, match, email
	 * format. A length below 6 fails, so "alice" (5) is rejected and "alice1" (6) passes. The
	 * isEmpty part of each length test always holds, because the empty case already returned.
	 */
	private boolean validateRegFields() {
		if (etmainusername.getText().toString().isEmpty())
		{
			etmainusername.requestFocus();
			etmainusername.setError("Please fill username");
			return false;
		}
		if (!etmainusername.getText().toString().isEmpty()&&(etmainusername.getText().toString().length()<6))
		{
			etmainusername.requestFocus();
			etmainusername.setError("Username should be greater than 5 characters");
			return false;
		}

		if (etmainpassword.getText().toString().isEmpty())
		{
			etmainpassword.requestFocus();
			etmainpassword.setError("Please fill password");
			return false;
		}
		if (!etmainpassword.getText().toString().isEmpty()&&(etmainpassword.getText().toString().length()<6))
		{
			etmainpassword.requestFocus();
			etmainpassword.setError("Password should be greater than 5 characters");
			return false;
		}
		if (etmainconfrmpwd.getText().toString().isEmpty())
		{
			etmainconfrmpwd.requestFocus();
			etmainconfrmpwd.setError("Please fill password");
			return false;
		}
        if (etmainemail.getText().toString().isEmpty())
		{
			etmainemail.requestFocus();
			etmainemail.setError("Please fill Your Email Id");
			return false;
		}

		    // The confirmation has no length check of its own; it only has to equal the password.
		    // An empty email is reported before a mismatch.
		    if(!etmainpassword.getText().toString().equals(etmainconfrmpwd.getText().toString())) {
                etmainconfrmpwd.requestFocus();
                etmainconfrmpwd.setError("Passwords Do not Match");
                return false;
            }
		// Constant.isEmailValid decides the format, and this check runs only after every other
		// field has passed.
		if (!Constant.isEmailValid(etmainemail.getText().toString()))
		{
			etmainemail.requestFocus();
			etmainemail.setError("Email Format Not Valid");
			return false;
		}
		return true;
	}
}

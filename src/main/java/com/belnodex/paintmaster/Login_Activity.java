/*
 * Signs a user in against a remote endpoint and routes to the next screen. onCreate jumps to
 * MainActivity when the stored "state" flag is true, and wires buttons for login, password reset
 * and registration. attemptLogin checks the network and fields, then posts username and password
 * as JSON through Network.networkCommunicate. On the exact message "Login successful" it stores
 * the login flag and picture url before opening MainActivity. forgetPassword posts the username
 * alone and opens OTPActivity when the reply status is "200".
 */
package com.belnodex.paintmaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.snackbar.Snackbar;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.API;
import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Parent_Activity {

    static {
        // Lets AppCompat inflate vector drawables from resources, set before any view is created;
        // onCreate sets it again.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Button _btn_login;
    Button _btn_register;
    Button _btn_forget_password;
    EditText _et_username;
    EditText _et_password;
    /**
     * Spinner shown while a login request is running; each login callback dismisses it.
     */
    private ProgressDialog mPogressDialog;

    View view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setup(this, R.id.toolbar, R.id.drawer_layout);
        view = findViewById(R.id.drawer_layout);

        _btn_forget_password = findViewById(R.id.activty_btn_forget_password);
        _et_username = findViewById(R.id.login_et_username);
        _et_password = findViewById(R.id.login_et_password);
        _btn_login = findViewById(R.id.btn_login);
        mPogressDialog = new ProgressDialog(this);
        mPogressDialog.setMessage(" Please wait...");
        mPogressDialog.setIndeterminate(true);
        mPogressDialog.setMax (100);
        mPogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        Boolean isLogin = QuickStartPreferences.get_Boolean(getApplicationContext(), "state");
        // A stored login opens MainActivity at once and finishes this screen, so back does not
        // return to it. The setup below still runs.
        if(isLogin) {
          Intent intent = new Intent(Login_Activity.this, MainActivity.class);
          startActivity(intent);
          finish();
        }


        _btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               attemptLogin();
            }
        });


        _btn_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });

        _btn_register = findViewById(R.id.activity_btn_register);

        _btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Registration_Activity.class);
                startActivity(intent);
            }
        });
      
    }

    /**
     * Shows an error on the first empty field only and focuses it; the password is checked only
     * once a username is present.
     */
    private boolean validateLogin() {
        // Check that a username and a password were entered.
        if (TextUtils.isEmpty(_et_username.getText().toString())) {
            _et_username.requestFocus();
            _et_username.setError("Please Enter UserName");
            return false;

        } else if (_et_password.getText().toString().isEmpty()) {
            _et_password.requestFocus();
            _et_password.setError("Please Fill Your Password......");
            return false;
        }
        return true;
    }


    /**
     * Sends whatever is in the username field, even an empty one, and shows the server's message
     * as a toast on every object reply.
     */
    private void forgetPassword() {
        if (!Constant.isNetworkAvailable(Login_Activity.this))
            return;
        JSONObject object = new JSONObject();
        try {
            object.put("username", _et_username.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Network.networkCommunicate(this, object.toString(), API.ForgetPassword, new ResponseListener() {
            @Override
            public void listenResponse(JSONObject jsonObject) throws JSONException {
                Constant.toast(Login_Activity.this, jsonObject.optString("message"));
                // optString gives an empty string for a missing status, so such a reply counts as
                // failure instead of throwing.
                if (jsonObject.optString("status").equals("200")) {
                    startActivity(new Intent(Login_Activity.this, OTPActivity.class));
                }
            }

            @Override
            public void listenResponse(JSONArray jsonArray) throws JSONException {
                Constant.toast(Login_Activity.this.getApplicationContext(), "something went wrong");
            }

            @Override
            public void listenError(String err) {
                Constant.toast(Login_Activity.this.getApplicationContext(), "something went wrong");
            }
        });
    }

    /**
     * Returns before sending when no network is reported or a field is empty.
     */
    private void attemptLogin() {
        if(!Constant.isNetworkAvailable(Login_Activity.this))
            return;
        if(validateLogin()) {
            JSONObject object = new JSONObject();
            try {
                object.put("username", _et_username.getText().toString());
                // The username is stored before the server answers, so it is kept even if the
                // login fails.
                QuickStartPreferences.setString(this.getApplicationContext(), "username", _et_username.getText().toString());
                object.put("password", _et_password.getText().toString());
                // Shown only after both values are in the JSON; a JSONException would skip the
                // dialog, but the request is still sent.
                mPogressDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Network.networkCommunicate(this, object.toString(), "https://api.appserver.example/app/UserLogin.php", new ResponseListener() {
                @Override
                public void listenResponse(JSONObject jsonObject) throws JSONException {
                    mPogressDialog.dismiss();
                    // getString throws JSONException when the reply has no message, and success
                    // depends on this exact text.
                    if (jsonObject.getString("message").equals("Login successful")) {
                        QuickStartPreferences.set_Boolean(getApplicationContext(), "state", true);
                        // A reply without pic_url stores an empty string, which replaces any
                        // picture saved by an earlier login.
                        QuickStartPreferences.setString(getApplicationContext(), "pic", (jsonObject.has("pic_url")) ? jsonObject.getString("pic_url") : "");
                        Constant.toast(Login_Activity.this, "Login Successful");
                        // This screen is not finished here, so going back from MainActivity
                        // returns to it.
                        Intent intent = new Intent(Login_Activity.this, MainActivity.class);
                        Login_Activity.this.startActivity(intent);
                    } else {
                        // Retry calls attemptLogin again, which re-reads the fields and repeats
                        // the checks.
                        Snackbar.make(view, "Error in login", Snackbar.LENGTH_LONG)
                                .setDuration(0)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        attemptLogin();
                                    }
                                }).show();
                    }
                }

                @Override
                public void listenResponse(JSONArray jsonArray) throws JSONException {
                    // An array reply is treated as an error whatever it holds.
                    mPogressDialog.dismiss();
                    Constant.toast(Login_Activity.this.getApplicationContext(), "something went wrong");
                }

                @Override
                public void listenError(String err) {
                    mPogressDialog.dismiss();
                    Constant.toast(Login_Activity.this.getApplicationContext(), "something went wrong");
                }
            });
        }
    }
}

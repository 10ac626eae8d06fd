/*
 * Screen that checks a one-time code. On submit it rejects input shorter than four characters;
 * otherwise it shows a progress dialog and posts the code to the server. A reply with status 200
 * marks the user as logged in, saves the returned username and opens the home screen. A reply's
 * message or a network error is shown as a toast, and the dialog is dismissed.
 */
package com.belnodex.paintmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belnodex.paintmaster.base.Constant;
import com.belnodex.paintmaster.base.CustomProgressDialog;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    EditText _otp;
    Button _submit;
    CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_activity);
        _otp = findViewById(R.id.et_otp);
        _submit = findViewById(R.id.btn_submit_otp);
        dialog = new CustomProgressDialog(this, R.drawable.custom_progress_layout);
        _submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field also fails the length test; for example 123 is rejected with a
                // toast while 1234 is sent.
                if (_otp.getText().toString().isEmpty() || _otp.getText().toString().length()<4) {
                    Constant.toast(OTPActivity.this,"Please fill correct OTP first");
                }
                else {
                    CallOTP();
                }
            }
        });
    }

    /**
     * The dialog is shown before the request and dismissed by the object-reply or error callback.
     */
    private void CallOTP() {
        dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("otp",_otp.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Network.networkCommunicate(this, jsonObject.toString(), "https://api.example/app/VerifyOtpForgotPassword.php", new ResponseListener() {
            @Override
            public void listenResponse(JSONObject response) throws JSONException {
                if (dialog.isShowing())
                    dialog.dismiss();
                // message and status are read without a has check, so a reply lacking message
                // throws before the status test is reached.
                Constant.toast(OTPActivity.this,response.getString("message"));
                if (response.getString("status").equals("200")){
                    // The state flag and username saved here are what the drawer's login checks
                    // and MainActivity's requests read back.
                    QuickStartPreferences.set_Boolean(OTPActivity.this, "state", true);
                    QuickStartPreferences.setString(OTPActivity.this,"username",response.getString("username"));
                    startActivity(new Intent(OTPActivity.this,MainActivity.class));
                }
            }

            @Override
            public void listenError(String error) {
                Constant.toast(OTPActivity.this,error);
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void listenResponse(JSONArray response) throws JSONException {

            }
        });
    }
    
}

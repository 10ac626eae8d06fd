/*
 * Shows a contact form with name, email and message fields and sends them as a JSON object to a
 * contact endpoint once every field passes the checks. The send button runs validateConFields
 * first. If that passes, it builds the JSON body and hands it to Network.networkCommunicate, whose
 * ResponseListener callbacks choose which toast appears. A reply counts as success only when it is
 * an object whose "message" value equals the server's exact success text. An array reply, any
 * other message or an error all show the same failure toast.
 */
package com.belnodex.paintmaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnodex.paintmaster.network.Constant;
import com.belnodex.paintmaster.network.Network;
import com.belnodex.paintmaster.network.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Activity extends Parent_Activity {
    EditText etcontactname;
    EditText etcontactemail;
    EditText etcontactmessage;
    Button btncontactsend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        setup(this, R.id.toolbar, R.id.drawer_layout);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //在顶部导航栏隐藏标题
        etcontactname = findViewById(R.id.et_contact_us_name);
        etcontactemail = findViewById(R.id.et_contact_us_email);
        etcontactmessage = findViewById(R.id.et_contact_us_message);
        btncontactsend = findViewById(R.id.btn_contact_us_send);

        btncontactsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes. The failing field already shows its
                // error and holds focus.
                if (validateConFields()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", etcontactname.getText().toString());
                        jsonObject.put("email", etcontactemail.getText().toString());
                        jsonObject.put("message", etcontactmessage.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The serialized form body goes out as a string. The reply is routed to one of
                    // the three callbacks below, depending on whether it parses as an object,
                    // parses as an array or fails.
                    Network.networkCommunicate(Contact_Activity.this, jsonObject.toString(), "https://www.contact.example/app/UserContactMe.php", new ResponseListener() {
                        @Override
                        public void listenResponse(JSONObject jsonObject) throws JSONException {

                            // getString throws JSONException when the reply has no "message" key.
                            // Only the server's success text counts as sent.
                            if (jsonObject.getString("message").equals("Contact from submitted successfully")) {
                                Toast.makeText(getApplicationContext(), "Messsage Sent Sucessfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void listenResponse(JSONArray jsonArray) throws JSONException {
                            // An array is not the expected reply shape, so it is reported as a
                            // failure.
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void listenError(String error) {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

    }

    /**
     * Checks the fields from top to bottom and stops at the first one that fails, so only one
     * error shows at a time. Returns true only when all checks pass. Text is not trimmed, so input
     * made only of spaces counts as non-empty.
     */
    private boolean validateConFields() {
        if (etcontactname.getText().toString().isEmpty()) {
            etcontactname.requestFocus();
            etcontactname.setError("Please Enter Your Name");
            return false;
        }
        if (etcontactemail.getText().toString().isEmpty()) {
            etcontactemail.requestFocus();
            etcontactemail.setError("Please Enter Email Address");
            return false;
        }
        // The format check runs only after the empty check. An empty email therefore gets the
        // "enter" message rather than the mismatch one.
        if (!Constant.isEmailValid(etcontactemail.getText().toString())) {
            etcontactemail.requestFocus();
            etcontactemail.setError("Email Address Do Not Match");
            return false;
        }

        if (etcontactmessage.getText().toString().isEmpty()) {
            etcontactmessage.requestFocus();
            etcontactmessage.setError("Please Enter Your Message");
            return false;
        } else if (!etcontactmessage.getText().toString().isEmpty() && etcontactmessage.getText().toString().length() < 10) {
            etcontactmessage.requestFocus();
            etcontactmessage.setError("Message should be write in minimum 20 words...");
            return false;

        }

        return true;
    }
}

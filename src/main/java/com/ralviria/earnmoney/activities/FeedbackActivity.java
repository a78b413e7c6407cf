/*
 * Collects a feedback form made of a name, an email, a message type picked from a fixed spinner
 * list and free text, then posts it through CallWebServices.sendFeedback. The submit button checks
 * only that the email is non-empty. callAPI then checks connectivity, shows a progress dialog and
 * sends the current values. The callback dismisses the dialog and, on success, clears the text
 * fields.
 */
package com.ralviria.earnmoney.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity {
    EditText etName;
    EditText etEmail;
    EditText etMsg;
    Spinner spMsg;
    TextView btnSubmit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_feedback);
        bindView();

        // These labels fill the spinner, and the selected label string itself is sent as the
        // message type, so editing a label here changes what the server receives.
        List<String> msgs = new ArrayList<String>();
        msgs.add("Thanks");
        msgs.add("Suggestion");
        msgs.add("Issue");
        msgs.add("Bug");
        msgs.add("Missing Credit");
        msgs.add("Somthing else");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, msgs);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // attaching data adapter to spinner
        spMsg.setAdapter(dataAdapter);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString();
                // Only emptiness is checked, not format, and the name and message may be empty;
                // for example, "x" passes and is sent as the email.
                if (email.isEmpty()) {
                    etEmail.setError("Please enter valid Email");
                } else {
                    callAPI();
                }
            }
        });
    }


    /**
     * Reads the fields at send time, so the request carries the form exactly as it was when submit
     * was tapped. When offline, no request is made and an error dialog is shown instead.
     */
    void callAPI() {
        if (CallWebServices.isOnline(this)) {
            Utility.showProgressDialog(this, "Please wait..");
            Log.d("Feedback", "callAPI() called with: " + " " + etName.getText().toString() + " " + etEmail.getText().toString() + " " + spMsg.getSelectedItem().toString() + " " + etMsg.getText().toString());
            CallWebServices.sendFeedback(etName.getText().toString(), etEmail.getText().toString(),
                    spMsg.getSelectedItem().toString(), etMsg.getText().toString(), new CallAPI.ResultCallBack() {
                        @Override
                        public void onSuccess(int responseCode, String strResponse) {
                            // Clears the three text fields after a successful send; the spinner
                            // keeps its current selection.
                            Utility.dismissDialog();
                            etName.setText("");
                            etEmail.setText("");
                            etMsg.setText("");
                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onFailure(int responseCode, String strResponse) {
                            // On failure the dialog is dismissed but the fields are kept, so the
                            // user can resend without retyping.
                            Utility.dismissDialog();
                        }
                    });
        } else {
            Utility.showErrorDialog(this, "Internet not available");
        }
    }


    /**
     * Must run before the spinner setup and the click listener in onCreate, because both use these
     * fields.
     */
    private void bindView() {
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMsg = (EditText) findViewById(R.id.et_msg);
        spMsg = (Spinner) findViewById(R.id.sp_msg);
        btnSubmit = (TextView) findViewById(R.id.submit);

    }

    /**
     * True only when an active network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

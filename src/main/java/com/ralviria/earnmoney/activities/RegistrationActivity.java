/*
 * Logs the device in by its Android ID as soon as the screen is shown, then moves on to
 * MainActivity. Each onResume calls bindView, which, when online, stores the ID in
 * Utility.deviceId and calls CallWebServices.doLogin. On success the returned credits go into
 * UserInfo.credit before the screen changes; a failure or a missing network shows an error dialog.
 */
package com.ralviria.earnmoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    private Button btnDone;

    private static final String TAG = "RegistrationActivity";

    private static final int PERMISSION_REQUEST_CONTACT = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView or the platform throws; the flags
        // then make the window fullscreen with no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_registration);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the login in onResume instead of onCreate retries it each time the screen comes
        // back to the foreground, for example after the user turns the network on.
        bindView();
    }

    private void bindView() {
        if (CallWebServices.isOnline(this)) {
            Utility.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.i(TAG, "bindView:deviceId " + Utility.deviceId);

            CallWebServices.doLogin(Utility.deviceId, new CallAPI.ResultCallBack() {
                @Override
                public void onSuccess(int responseCode, String strResponse) {

                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // optString returns a default instead of throwing when "credits" is
                        // absent; a response that cannot be parsed is only logged, and navigation
                        // still goes ahead.
                        UserInfo.credit = jsonObject.optString("credits");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
                    // finish removes this screen, so pressing back in MainActivity does not return
                    // here.
                    finish();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onFailure(int responseCode, String strResponse) {
                    // The user stays on this screen; the next login attempt happens only on the
                    // next onResume.
                    Utility.showErrorDialog(RegistrationActivity.this, "Something went wrong!");
                }
            });
        } else {
            Utility.showErrorDialog(this, "No Internet Available");
        }
    }
}

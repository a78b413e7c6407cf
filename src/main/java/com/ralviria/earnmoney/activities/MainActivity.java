/*
 * The home screen after login: shows the user's credits above four tabs, Offers, Earn, Recharge
 * and History, whose fragments are swapped in one container. While it is alive, a "REFRESH"
 * broadcast (sent by InstallReceiver once the server rewards an install, and by RechargeFragment
 * after a recharge) reloads the credits.
 */
package com.ralviria.earnmoney.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.fragments.EarnFragment;
import com.ralviria.earnmoney.fragments.OfferFragment;
import com.ralviria.earnmoney.fragments.RechargeFragment;
import com.ralviria.earnmoney.fragments.RechargeHistoryFragment;
import com.ralviria.earnmoney.models.RechargeHistory;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the credit label and the four tab views. Every credit change goes through showCredit, and
 * every tab switch goes through onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvCredit;
    /**
     * The order matters: index 0 is the Offers tab opened in onCreate, and index 1 is the Earn tab
     * that gotoEarnFragment selects.
     */
    private View[] tabs;

    /**
     * Registered in onCreate and unregistered in onDestroy, so a REFRESH broadcast reloads credits
     * only while this screen exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvCredit = (TextView) findViewById(R.id.tv_credit);
        tabs = new View[]{findViewById(R.id.tab_offer), findViewById(R.id.tab_earn),
                findViewById(R.id.tab_recharge), findViewById(R.id.tab_history)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Shows whatever UserInfo.credit already holds when the screen is built. The server is not
        // asked again until a refresh.
        showCredit();
        // Opens the Offers tab at start: tab_offer matches none of the cases, so the default case
        // builds an OfferFragment.
        onClick(tabs[0]);
        registerReceiver(refreshReceiver, new IntentFilter("REFRESH"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. A second registration on a recreated screen
        // therefore never stacks on an old one.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void showCredit() {
        // For example, a credit string of "20" shows as "Credits: 20". The string is shown as it
        // is, with no number formatting.
        tvCredit.setText("Credits: " + UserInfo.credit);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        // Any id other than the three named cases, tab_offer included, falls to the default and
        // shows the offers.
        switch (view.getId()) {
            case R.id.tab_earn:
                fragment = new EarnFragment();
                break;
            case R.id.tab_recharge:
                fragment = new RechargeFragment();
                break;
            case R.id.tab_history:
                fragment = new RechargeHistoryFragment();
                break;
            default:
                fragment = new OfferFragment();
        }
        // Leaves exactly one tab selected, the clicked view, compared by identity.
        for (View tab : tabs) {
            tab.setSelected(tab == view);
        }
        // Builds a fresh fragment on each click and replaces whatever the container held.
        // Returning to a tab therefore starts it over and reloads its data.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Has the same effect as tapping the Earn tab.
     */
    public void gotoEarnFragment() {
        onClick(tabs[1]);
    }

    /**
     * Logs in again to reload the credits, and drops the cached recharge history so that the
     * History tab fetches it anew.
     */
    public void refresh() {
        // Cleared at once, before the login answer arrives, so the cache stays empty even if the
        // login fails.
        UserInfo.rechargeHistories = new ArrayList<RechargeHistory>();
        CallWebServices.doLogin(Utility.deviceId, new CallAPI.ResultCallBack() {
            @Override
            public void onSuccess(int responseCode, String strResponse) {
                try {
                    // optString gives an empty string when "credits" is absent. If the body is not
                    // JSON, the old credit stays, but the label is still redrawn.
                    UserInfo.credit = new JSONObject(strResponse).optString("credits");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showCredit();
            }

            // A failed or cancelled login leaves the shown credits unchanged and shows no message.
            @Override
            public void onFailure(int responseCode, String strResponse) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the feedback item is handled here. Every other item goes to the default handling.
        if (item.getItemId() == R.id.feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Checks login and the main screen under Robolectric, against the EarnApiServer that Host starts
 * before each test and stops after. One test registers from the launcher and follows the hand-off
 * to MainActivity. One walks the four tabs, the share shortcut, the feedback menu and a REFRESH
 * broadcast after a rewarded install. One checks that a server error or a missing network keeps
 * the registration screen open with an error dialog.
 */
package com.ralviria.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralviria.earnmoney.activities.FeedbackActivity;
import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.activities.RegistrationActivity;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.fragments.EarnFragment;
import com.ralviria.earnmoney.fragments.OfferFragment;
import com.ralviria.earnmoney.fragments.RechargeFragment;
import com.ralviria.earnmoney.fragments.RechargeHistoryFragment;
import com.ralviria.earnmoney.models.RechargeHistory;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {
    @Test
    public void registrationLogsInAndOpensMain() {
        // Blanked first, so the assertion below proves the login itself wrote the "0".
        UserInfo.credit = "";
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, Host.launcherIntent()).setup().get();
        Host.loopUntil(() -> shadowOf(registration).peekNextStartedActivity() != null);

        assertEquals(Host.DEVICE_ID, Utility.deviceId);
        assertEquals("0", UserInfo.credit);
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        // Registration finishes itself once it has started the main screen.
        assertTrue(registration.isFinishing());
    }

    @Test
    public void mainShowsCreditsTabsMenuAndRefreshes() {
        MainActivity main = Host.launchMain();
        TextView credit = main.findViewById(R.id.tv_credit);
        // Host set the credit to "0.00", so seeing "0" shows the login's answer replaced it.
        assertEquals("Credits: 0", credit.getText().toString());
        assertTrue(shown(main) instanceof OfferFragment);

        main.findViewById(R.id.tab_recharge).performClick();
        assertTrue(shown(main) instanceof RechargeFragment);
        main.findViewById(R.id.tab_history).performClick();
        assertTrue(shown(main) instanceof RechargeHistoryFragment);
        // The History tab loads over the network. The test waits for its tv_msg view to appear
        // before switching away.
        Host.loopUntil(() -> main.findViewById(R.id.tv_msg).isShown());
        main.findViewById(R.id.tab_earn).performClick();
        assertTrue(shown(main) instanceof EarnFragment);
        main.findViewById(R.id.tab_offer).performClick();
        assertTrue(shown(main) instanceof OfferFragment);
        // The offer list gets its adapter only after the server answers, so iv_share is tapped
        // once loaded. The tap must land on the Earn tab.
        Host.loopUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_offer)).getAdapter() != null);
        main.findViewById(R.id.iv_share).performClick();
        assertTrue(shown(main) instanceof EarnFragment);

        shadowOf(main).clickMenuItem(R.id.feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The server credits this install first, so the login inside refresh then reads 20
        // credits.
        Host.send(answer -> CallWebServices.installApp(Host.DEVICE_ID, "com.example.dailynotes", answer));
        // A placeholder entry, so the emptiness check below proves refresh cleared the cache.
        UserInfo.rechargeHistories.add(new RechargeHistory());
        main.sendBroadcast(new Intent("REFRESH"));
        Host.loopUntil(() -> credit.getText().toString().equals("Credits: 20"));
        assertTrue(UserInfo.rechargeHistories.isEmpty());
    }

    private static Fragment shown(MainActivity main) {
        // Fragment commits are posted to the main looper. Idling runs them before the container is
        // looked up.
        shadowOf(main.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void registrationErrorsKeepTheScreen() {
        Host.launchMain();
        // With the server gone, the next registration's login fails and shows "Something went
        // wrong!".
        server.stop();
        RegistrationActivity failed = Robolectric.buildActivity(RegistrationActivity.class, Host.launcherIntent()).setup().get();
        Host.loopUntil(() -> "Something went wrong!".equals(Host.dialogText()));
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertFalse(failed.isFinishing());

        // Reset so the null check below shows the offline attempt never stored a device id.
        Utility.deviceId = null;
        ConnectivityManager cm = (ConnectivityManager) failed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog is already up when setup returns, so no looping is
        // needed before asserting.
        shadowOf(cm).setActiveNetworkInfo(null);
        RegistrationActivity offline = Robolectric.buildActivity(RegistrationActivity.class, Host.launcherIntent()).setup().get();
        assertEquals("No Internet Available", Host.dialogText());
        // A second of idling lets any delayed work run. The device id stays unset and no screen is
        // started.
        shadowOf(offline.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Utility.deviceId);
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}

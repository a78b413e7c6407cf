/*
 * Covers the offer list, the offer detail screen and the install reward under Robolectric, with
 * Host's server answering the app's requests. Tests install a package into the shadow package
 * manager, point CallAPI.strURL at a throwaway server that answers "{}", pause the AsyncTask
 * executor so two requests are in flight together, and deliver PACKAGE_ADDED to the manifest's
 * receiver by hand. Private helpers tap a row with a down and up pair, build the detail screen
 * from a hand-made OfferApp, and compare the five star states.
 */
package com.ralviria.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.like.LikeButton;
import com.ralviria.earnmoney.activities.AppDetailActivity;
import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.activities.RegistrationActivity;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.OfferApp;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends Host {
    @Test
    public void offersLeaveOutInstalledAppsAndOpenTheTappedOne() {
        // Marks this package as already on the device, so the offer list must leave it out.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.unitconverter";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity main = Host.launchMain();
        RecyclerView offers = main.findViewById(R.id.rv_offer);
        // Waits for exactly two laid-out rows. The installed unitconverter offer is not among
        // them.
        Host.loopUntil(() -> offers.getChildCount() == 2);

        assertEquals(2, offers.getAdapter().getItemCount());
        // Index 1 is the second remaining offer, Step Counter, whose package is
        // com.example.stepcounter.
        View row = offers.getChildAt(1);
        assertEquals("Step Counter", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Count your steps each day.", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
        // Loading the offers also filled the states and providers lists from the server, in this
        // order.
        assertEquals(Arrays.asList("Delhi", "Gujarat", "Karnataka", "Maharashtra", "Tamil Nadu"), UserInfo.states);
        assertEquals(Arrays.asList("Airtel", "BSNL", "Jio", "Vodafone"), UserInfo.provider);

        // Real touch events, so the tap goes through the list's touch listener as a finger's
        // would.
        tap(offers, row);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped offer reaches the detail screen whole, as the Serializable "offerApp" extra.
        assertEquals("com.example.stepcounter", ((OfferApp) detail.getSerializableExtra("offerApp")).getPackage_name());
    }

    @Test
    public void missingProvidersAreFetchedAgainAndABrokenListIsReported() throws Exception {
        MainActivity main = Host.launchMain();
        // The states came, the providers did not: opening the offers again fetches them.
        UserInfo.provider.clear();
        // Clicking the tab builds a new OfferFragment, which fetches again what is missing.
        main.findViewById(R.id.tab_offer).performClick();
        Host.loopUntil(() -> !UserInfo.provider.isEmpty());

        // Port 0 lets the system pick a free port. Every path answers "{}", which holds none of
        // the keys the app reads.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The length 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        broken.start();
        try {
            // Needs no restoring, because Host.start sets strURL afresh before each test.
            CallAPI.strURL = "http://127.0.0.1:" + broken.getAddress().getPort();
            main.findViewById(R.id.tab_offer).performClick();
            Host.loopUntil(() -> "Something went wrong!".equals(Host.dialogText()));
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void requestsSentTogetherGetTheirOwnAnswers() {
        // The paused executor holds both AsyncTasks until runAll, so both requests are pending at
        // once. Each callback must still get its own answer.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        List<String> answers = new ArrayList<String>();
        CallWebServices.getStates(answerInto(answers));
        CallWebServices.getProviders(answerInto(answers));
        background.runAll();
        // Callbacks are posted to the main looper, and idling delivers them in the order the tasks
        // ran.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer itself is the failure message, so a wrong body shows in the report.
        assertTrue(answers.get(0), answers.get(0).startsWith("{\"cities\""));
        assertTrue(answers.get(1), answers.get(1).startsWith("{\"providers\""));
    }

    /**
     * Failures are recorded as "failed <code>", so they show up in the assertion message instead
     * of passing silently.
     */
    private static CallAPI.ResultCallBack answerInto(final List<String> answers) {
        return new CallAPI.ResultCallBack() {
            public void onSuccess(int responseCode, String strResponse) {
                answers.add(strResponse);
            }

            public void onFailure(int responseCode, String strResponse) {
                answers.add("failed " + responseCode);
            }

            public void onCancelled() {
            }
        };
    }

    private static void tap(RecyclerView list, View row) {
        // Down and up at the row's centre, 10 ms apart, well inside a tap's timeout. Row left and
        // top are in the list's coordinates, as dispatchTouchEvent expects.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds the detail screen directly from a hand-made offer. Only its icon comes from the
     * server, through iconUrl.
     */
    private AppDetailActivity openDetail() {
        OfferApp offer = new OfferApp();
        offer.setAppName("Daily Notes");
        offer.setAppAmount("25");
        offer.setAppDesc("Write and keep short notes.");
        offer.setInstall_credits("20");
        offer.setDays_credits("5");
        offer.setImgUrl(server.iconUrl());
        offer.setPackage_name("com.example.dailynotes");
        return Robolectric.buildActivity(AppDetailActivity.class, new Intent().putExtra("offerApp", offer)).setup().get();
    }

    private static String text(AppDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheOfferAndInstallOpensTheMarket() {
        AppDetailActivity detail = openDetail();
        assertEquals("Daily Notes", text(detail, R.id.tvAppName));
        assertEquals("25", text(detail, R.id.tv_amount));
        assertEquals("Write and keep short notes.", text(detail, R.id.tvDetail));
        assertEquals("20", text(detail, R.id.tv_amount1));
        assertEquals("5", text(detail, R.id.tv_amount2));
        // The icon downloads in the background, so the test loops until it is drawn.
        Host.loopUntil(() -> ((ImageView) detail.findViewById(R.id.ivIcon)).getDrawable() != null);

        detail.findViewById(R.id.install).performClick();
        Intent market = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.dailynotes", market.getDataString());
        // Install remembers the package in Utility.package_data. A later PACKAGE_ADDED for that
        // name is what earns the reward, as the last test shows.
        assertEquals("com.example.dailynotes", Utility.package_data);
        assertTrue(detail.isFinishing());

        AppDetailActivity again = openDetail();
        assertTrue(shadowOf(again).clickMenuItem(android.R.id.home));
        // Up navigation leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), again.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void starsActLikeARatingBar() {
        AppDetailActivity detail = openDetail();
        LikeButton[] stars = {detail.findViewById(R.id.star1), detail.findViewById(R.id.star2),
                detail.findViewById(R.id.star3), detail.findViewById(R.id.star4), detail.findViewById(R.id.star5)};

        // Trace: star3 likes stars 1 to 3, and star5 likes all five. Star4, already liked, unlikes
        // itself and star5, leaving 1 to 3. Star1, already liked, changes nothing.
        stars[2].performClick();
        assertLiked(stars, true, true, true, false, false);
        stars[4].performClick();
        assertLiked(stars, true, true, true, true, true);
        stars[3].performClick();
        assertLiked(stars, true, true, true, false, false);
        stars[0].performClick();
        assertLiked(stars, true, true, true, false, false);

        // Each of the four clicks opened the market page, the last one included though no star
        // changed. Unlike Install, the screen stays open.
        for (int i = 0; i < 4; i++) {
            assertEquals("market://details?id=com.example.dailynotes", shadowOf(detail).getNextStartedActivity().getDataString());
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    private static void assertLiked(LikeButton[] stars, boolean... liked) {
        for (int i = 0; i < stars.length; i++) {
            assertEquals("star" + (i + 1), liked[i], stars[i].isLiked());
        }
    }

    @Test
    public void installOfTheRememberedPackageRewardsAndNotifies() throws Exception {
        MainActivity main = Host.launchMain();
        // Set directly, as the Install button would have left it.
        Utility.package_data = "com.example.dailynotes";
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // A different package earns nothing: after a second of idling there is still no
        // notification.
        packageAdded(main, "com.example.other");
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        packageAdded(main, "com.example.dailynotes");
        TextView credit = main.findViewById(R.id.tv_credit);
        // The reward reaches the label through the REFRESH broadcast and a fresh login, which
        // reads 20 credits.
        Host.loopUntil(() -> credit.getText().toString().equals("Credits: 20"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Earn Money", shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().contains("installed."));
        // Tapping the notification reopens the app at RegistrationActivity.
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Delivers PACKAGE_ADDED to the receivers the manifest names, as Android does. */
    private static void packageAdded(Context context, String packageName) throws Exception {
        // Android names the new package in a "package:<name>" data URI.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must declare exactly one receiver for this broadcast.
        assertEquals(1, receivers.size());
        // A new instance per delivery, built through its no-argument constructor, as Android does
        // for manifest receivers.
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
        }
    }
}

/*
 * Runs MainActivity once against a freshly started EarnApiServer, waits for the offer list to
 * fill, and prints the activity's name, its credit text and each offer's title and credits. The
 * finally block stops the server even when a step fails.
 */
package com.ralviria.earnmoney;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralviria.earnmoney.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import earnapi.EarnApiServer;

/**
 * The start command: `mvn test -Dtest=StartApp` launches the app against the stand-in server as
 * Android's launcher would and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        EarnApiServer server = Host.start();
        try {
            MainActivity main = Host.launchMain();
            RecyclerView offers = main.findViewById(R.id.rv_offer);
            // RecyclerView creates only the rows it lays out, so this waits until every offer has
            // a row. The h800dp height gives the list room for them.
            Host.loopUntil(() -> offers.getAdapter() != null && offers.getChildCount() == offers.getAdapter().getItemCount());
            System.out.println("Screen: " + main.getClass().getSimpleName());
            System.out.println(((TextView) main.findViewById(R.id.tv_credit)).getText());
            for (int i = 0; i < offers.getChildCount(); i++) {
                TextView title = offers.getChildAt(i).findViewById(R.id.tv_title);
                TextView amount = offers.getChildAt(i).findViewById(R.id.tv_amount);
                System.out.println("Offer: " + title.getText() + " (" + amount.getText() + " credits)");
            }
        } finally {
            server.stop();
        }
    }
}

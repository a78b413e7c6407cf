/*
 * Shows one offer app passed in through the launching intent and sends the user to its market
 * details page. onCreate binds the views, wires the five rating stars and the install button, then
 * reads the OfferApp extra and fills in the texts and the icon. Every star handler and the install
 * button end in openAppInPlayStore, which records the package name in Utility.package_data before
 * starting the view intent.
 */
package com.ralviria.earnmoney.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.models.OfferApp;
import com.ralviria.earnmoney.utilities.Utility;
import com.squareup.picasso.Picasso;

public class AppDetailActivity extends AppCompatActivity implements View.OnClickListener {
    LikeButton star1, star2, star3, star4, star5;
    ImageView ivIcon;
    TextView tvAppName;
    private TextView tv_amount;
    private TextView tv_amount1;
    private TextView tv_amount2;
    private TextView tvDetail;
    private TextView install;
    /**
     * Set once in bindView from the intent extra and read by every other method, so it must be
     * non-null by the time setValues runs.
     */
    private OfferApp offerApp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.app_detail_layout);
        bindView();
    }

    private void bindView() {
        star1 = (LikeButton) findViewById(R.id.star1);
        star2 = (LikeButton) findViewById(R.id.star2);
        star3 = (LikeButton) findViewById(R.id.star3);
        star4 = (LikeButton) findViewById(R.id.star4);
        star5 = (LikeButton) findViewById(R.id.star5);

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvDetail = (TextView) findViewById(R.id.tvDetail);
        tv_amount = (TextView) findViewById(R.id.tv_amount);

        tv_amount1 = (TextView) findViewById(R.id.tv_amount1);
        tv_amount2 = (TextView) findViewById(R.id.tv_amount2);


        install = (TextView) findViewById(R.id.install);
        install.setOnClickListener(this);


        // Listeners are attached before offerApp is read; this order works because they only fire
        // on user taps, after bindView has finished.
        selectionStar();
        // Requires the launching intent to carry a Serializable OfferApp under the key "offerApp";
        // without it, setValues fails on the first getter.
        offerApp = (OfferApp) getIntent().getSerializableExtra("offerApp");
        setValues();
    }

    private void setValues() {
        tvAppName.setText(offerApp.getAppName());
        tv_amount.setText(offerApp.getAppAmount());
        tvDetail.setText(offerApp.getAppDesc());
        Picasso.with(this).load(offerApp.getImgUrl()).into(ivIcon);
        tv_amount1.setText(offerApp.getInstall_credits());
        tv_amount2.setText(offerApp.getDays_credits());
    }

    /**
     * Makes the stars act like a rating bar: liking star N marks every lower star liked and clears
     * the higher ones. For example, liking star3 lights stars 1 and 2 and clears 4 and 5. Any
     * rating change, liked or unliked, then opens the market page.
     */
    private void selectionStar() {
        star5.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                star1.setLiked(true);
                star2.setLiked(true);
                star3.setLiked(true);
                star4.setLiked(true);

                openAppInPlayStore();

            }

            @Override
            public void unLiked(LikeButton likeButton) {

            }
        });

        star4.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                star1.setLiked(true);
                star2.setLiked(true);
                star3.setLiked(true);
                star5.setLiked(false);

                openAppInPlayStore();

            }

            @Override
            public void unLiked(LikeButton likeButton) {

                // Unliking star4 clears only star5; stars 1 to 3 keep their state.
                star5.setLiked(false);
                openAppInPlayStore();

            }
        });

        star3.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                star1.setLiked(true);
                star2.setLiked(true);
                star4.setLiked(false);
                star5.setLiked(false);

                openAppInPlayStore();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                star4.setLiked(false);
                star5.setLiked(false);

                openAppInPlayStore();

            }
        });

        star2.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                star1.setLiked(true);
                star3.setLiked(false);
                star4.setLiked(false);
                star5.setLiked(false);

                openAppInPlayStore();

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                star3.setLiked(false);
                star4.setLiked(false);
                star5.setLiked(false);

                openAppInPlayStore();

            }
        });

        // star1 gets a plain click listener rather than a like listener, so tapping it only opens
        // the market page and changes no other star.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openAppInPlayStore();

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.install:
                openAppInPlayStore();
                // finish closes this screen, so returning from the market app leads back to the
                // previous screen instead of this detail page.
                finish();
                break;
        }
    }

    private void openAppInPlayStore() {
        Utility.package_data = offerApp.getPackage_name();

        // With no market app to open the page, startActivity throws, and the catch shows a toast
        // instead of crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + offerApp.getPackage_name())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Play Store isn't installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when an active network exists and is connected or connecting; false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}

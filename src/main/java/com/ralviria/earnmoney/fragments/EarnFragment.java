/*
 * Offers ways to share a download message for the app. Tapping the invite image or the "more" row
 * opens the system share chooser, while each of the other four rows sends the message straight to
 * one specific app package. bindView looks up the rows and registers the fragment itself as their
 * click listener, and onClick picks the behaviour by view id.
 */
package com.ralviria.earnmoney.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.utilities.Utility;

public class EarnFragment extends Fragment implements View.OnClickListener {

    private View rootview;
    private ImageView iv_invite;
    private RelativeLayout fbShare, whatsappShare, twitterShare, instaShare, moreShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_earn, container, false);
        bindView();
        return rootview;
    }

    private void bindView() {
        fbShare = (RelativeLayout) rootview.findViewById(R.id.fb_share);
        whatsappShare = (RelativeLayout) rootview.findViewById(R.id.whatsapp_share);
        twitterShare = (RelativeLayout) rootview.findViewById(R.id.twitter_share);
        instaShare = (RelativeLayout) rootview.findViewById(R.id.insta_share);
        moreShare = (RelativeLayout) rootview.findViewById(R.id.more_share);

        iv_invite = (ImageView) rootview.findViewById(R.id.iv_invite);

        // Every clickable view routes to the same onClick, so a new share option needs both a
        // listener registered here and a matching case there.
        iv_invite.setOnClickListener(this);

        fbShare.setOnClickListener(this);
        whatsappShare.setOnClickListener(this);
        twitterShare.setOnClickListener(this);
        instaShare.setOnClickListener(this);
        moreShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A plain-text ACTION_SEND intent is built up front for the single-app cases. The chooser
        // case builds its own intent, with a different body that ends with
        // Utility.packageforShare.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Please Download this App and give 5 star.\n https://play.google.com/store/apps/details?id=com.ralviria.earnmoney&hl=en");
        shareIntent.setType("text/plain");
        switch (view.getId()) {
            case R.id.iv_invite:
            case R.id.more_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                String shareBody = "Please Download this App and give 5 star. " + Utility.packageforShare;
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser wraps the intent so the system lists the apps that accept a
                // text/plain send and lets the user pick one.
                startActivity(Intent.createChooser(sharingIntent, "Share App using"));
                break;
            case R.id.fb_share:
                // setPackage limits the intent to one package. If that package is not installed or
                // cannot take the send, startActivity throws ActivityNotFoundException, and the
                // catch turns it into a long toast. The three single-app cases below follow the
                // same pattern, each with its own package and message.
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.whatsapp_share:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.insta_share:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.twitter_share:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}

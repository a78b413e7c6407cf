/*
 * Lists offered apps that are not yet installed on the device and opens a detail screen for the
 * one tapped. bindView collects installed package names, shows a progress dialog and requests the
 * offer list for Utility.deviceId. The success callback hides the dialog, starts loading states
 * and providers into UserInfo, drops every offer whose package is installed and binds the rest to
 * the RecyclerView. getStates and getProvider each fetch only when their shared list in UserInfo
 * is empty, and providers are requested after states. A share icon switches MainActivity to the
 * earn screen.
 */
package com.ralviria.earnmoney.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.activities.AppDetailActivity;
import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.adapters.OfferAdapter;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.OfferApp;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.RecyclerItemClickListener;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferFragment extends Fragment {

    private RecyclerView rvOffer;
    private View rootView;
    private ImageView iv_share;
    private ArrayList<String> installedApps;
    ArrayList<OfferApp> offerApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_offer, container, false);
        bindView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the list stored by onSaveInstanceState under the same key. This runs after
            // onCreateView, so bindView has already issued the offer request by then.
            offerApps = (ArrayList<OfferApp>) savedInstanceState.getSerializable("offerApps");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("offerApps", offerApps);
        super.onSaveInstanceState(outState);
    }

    private void bindView() {
        // Installed packages are read before the request so the success callback can filter
        // against them.
        installedApps = getAllInstalledApps();
        rvOffer = (RecyclerView) rootView.findViewById(R.id.rv_offer);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvOffer.setLayoutManager(mLayoutManager);
        Utility.showProgressDialog(getActivity(), "Please Wait... ");
        CallWebServices.getAppList(Utility.deviceId, new CallWebServices.AppList() {
            @Override
            public void getAppList(ArrayList<OfferApp> offerApps) {
                Utility.dismissDialog();
                // The state and provider loading reports through its own callbacks, so the offer
                // list below is bound without waiting for it.
                getStates();
                final ArrayList<OfferApp> finalAppsList = new ArrayList<OfferApp>();
                // Keeps an offer only when its package name is absent from installedApps. For
                // example, with offers for packages a and b and only b installed, just a is shown.
                // contains on an ArrayList scans the whole list for each offer.
                for (int i = 0; i < offerApps.size(); i++) {
                    if (!installedApps.contains(offerApps.get(i).getPackage_name())) {
                        finalAppsList.add(offerApps.get(i));
                    }
                }
                OfferAdapter offerAdapter = new OfferAdapter(getActivity(), finalAppsList);
                rvOffer.setAdapter(offerAdapter);
                rvOffer.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                // position indexes finalAppsList, the same list handed to the
                                // adapter, so the tapped row and the OfferApp passed as the
                                // "offerApp" extra match.
                                OfferApp offerApp = finalAppsList.get(position);
                                Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                                intent.putExtra("offerApp", offerApp);
                                startActivity(intent);
                            }
                        })
                );
            }

            @Override
            public void onFailed() {
                Utility.dismissDialog();
                // On failure no adapter is set, so the list stays empty and only an error dialog
                // is shown.
                Utility.showErrorDialog(getActivity(), "Something went wrong!");
            }
        });

        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        // The share icon casts the host to MainActivity, so this fragment must be hosted by that
        // activity or the cast throws ClassCastException.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).gotoEarnFragment();
            }
        });
    }

    /**
     * Returns the package name of every installed package. Flag 0 asks the PackageManager for
     * basic PackageInfo only, which is enough because only packageName is read.
     */
    private ArrayList<String> getAllInstalledApps() {
        List<PackageInfo> apps = getActivity().getPackageManager().getInstalledPackages(0);
        ArrayList<String> res = new ArrayList<String>();

        for (int i = 0; i < apps.size(); i++) {
            PackageInfo p = apps.get(i);
            res.add(p.packageName);
        }
        return res;
    }

    /**
     * When states are already loaded, only the providers are fetched, and only if they are missing,
     * so the states are fetched at most once while UserInfo.states stays non-empty.
     */
    void getStates() {
        if (UserInfo.states.isEmpty()) {
            // When the device is offline, an error dialog replaces the request and neither list is
            // loaded. The next offer load tries again.
            if (CallWebServices.isOnline(getActivity())) {
                Utility.showProgressDialog(getActivity(), "Please Wait... ");
                CallWebServices.getStates(new CallAPI.ResultCallBack() {

                    @Override
                    public void onSuccess(int responseCode, String strResponse) {
                        Utility.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("cities");
                            // Clearing before the loop keeps a repeated load from appending
                            // duplicate states. The values are read from the "cities" array of the
                            // response object.
                            UserInfo.states.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserInfo.states.add(jsonArray.getString(i));
                            }
                            // Providers are requested only after the states parse successfully. If
                            // the states request fails or the JSON is bad, both are fetched the
                            // next time the offers load.
                            getProvider();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled() {
                        Utility.dismissDialog();
                    }

                    @Override
                    public void onFailure(int responseCode, String strResponse) {
                        Utility.dismissDialog();
                    }

                });
            } else {
                Utility.showErrorDialog(getActivity(), "No Internet Available");
            }
        } else {
            getProvider();
        }
    }

    /**
     * Fetches the provider list into UserInfo.provider only when it is empty and the device is
     * online. When providers are already loaded, it does nothing.
     */
    void getProvider() {
        if (UserInfo.provider.isEmpty()) {
            if (CallWebServices.isOnline(getActivity())) {
                Utility.showProgressDialog(getActivity(), "Please Wait... ");
                CallWebServices.getProviders(new CallAPI.ResultCallBack() {

                    @Override
                    public void onSuccess(int responseCode, String strResponse) {
                        Utility.dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("providers");
                            // A JSONException is only printed. A response that fails to parse
                            // before this clear leaves the list empty, so the next call fetches it
                            // again.
                            UserInfo.provider.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserInfo.provider.add(jsonArray.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Cancellation and failure only close the progress dialog, and the provider
                    // list stays empty.
                    @Override
                    public void onCancelled() {
                        Utility.dismissDialog();
                    }

                    @Override
                    public void onFailure(int responseCode, String strResponse) {
                        Utility.dismissDialog();
                    }

                });
            } else {
                Utility.showErrorDialog(getActivity(), "No Internet Available");
            }
        }
    }
}

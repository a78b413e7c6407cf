/*
 * Shows the user's recharge history in a vertical list and fetches it from the server only when
 * the shared UserInfo.rechargeHistories list is empty. A successful fetch is stored back into that
 * list, so later openings reuse it without a request. A server message replaces the list with a
 * text, and a failure shows an error dialog.
 */
package com.ralviria.earnmoney.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.adapters.RechargeHistoryAdapter;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.RechargeHistory;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.ArrayList;

public class RechargeHistoryFragment extends Fragment {

    private View rootView;
    private RecyclerView rv_recharge_history;
    private TextView tvMsg;

    public RechargeHistoryFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

                rootView = inflater.inflate(R.layout.fragment_recharge_history, container, false);
                bindView();
                return rootView;
    }

    private void bindView() {




        tvMsg = (TextView)rootView.findViewById(R.id.tv_msg);
        // Starts in list mode; getMessage swaps the two views when the server returns a message
        // instead of items.
        tvMsg.setVisibility(View.GONE);

        rv_recharge_history = (RecyclerView)rootView.findViewById(R.id.rv_recharge_history);
        rv_recharge_history.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_recharge_history.setLayoutManager(mLayoutManager);

        // The stored list is reused as it is and fetched again only when empty, so a new recharge
        // does not appear here until something empties that list.
        if (UserInfo.rechargeHistories.isEmpty()){
            Utility.showProgressDialog(getActivity(), "Please Wait... ");

            CallWebServices.getRechargeHistory(Utility.deviceId, new CallWebServices.RechargeHistoryList() {
                @Override
                public void getRecharge(ArrayList<RechargeHistory> rechargeHistories) {
                    Utility.dismissDialog();

                    // Storing the result here lets the else branch below skip the request next
                    // time.
                    UserInfo.rechargeHistories = rechargeHistories;

                    RechargeHistoryAdapter offerAdapter = new RechargeHistoryAdapter(getActivity(), rechargeHistories);

                    rv_recharge_history.setAdapter(offerAdapter);
                }

                @Override
                public void getMessage(String msg) {
                    Utility.dismissDialog();
                    tvMsg.setText(msg);
                    tvMsg.setVisibility(View.VISIBLE);
                    rv_recharge_history.setVisibility(View.GONE);
                }

                @Override
                public void onFailed() {
                    Utility.dismissDialog();

                    // The list area stays visible with no adapter set, so it shows nothing behind
                    // the error dialog.
                    Utility.showErrorDialog(getActivity(), "Something went wrong!");

                }
            });

        }else {
            RechargeHistoryAdapter offerAdapter = new RechargeHistoryAdapter(getActivity(), UserInfo.rechargeHistories);

            rv_recharge_history.setAdapter(offerAdapter);
        }

    }
}

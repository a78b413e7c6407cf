/*
 * Feeds a RecyclerView with one row per RechargeHistory entry, showing a recharge title and the
 * amount. onCreateViewHolder inflates item_rechargehistory_layout into a MyViewHolder that caches
 * the two text views. onBindViewHolder then fills them for a position below getItemCount.
 */
package com.ralviria.earnmoney.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.models.RechargeHistory;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.List;

public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.MyViewHolder> {

    private List<RechargeHistory> rechargeHistories;
    private Context context;

    public RechargeHistoryAdapter(Context context,List<RechargeHistory> rechargeHistories) {
        this.context=context;
        this.rechargeHistories=rechargeHistories;
    }

    /**
     * Holds the title and amount views, found once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "RechargeHistoryAdapter";
        public TextView title,amount;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            amount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rechargehistory_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RechargeHistory rechargeHistory=rechargeHistories.get(position);
        holder.title.setTypeface(Utility.getRoboto(context));
        // Builds the title from provider and mobile number; for example, provider "P1" and mobile
        // "12345" give "Recharge of P1 12345". Only the title gets the custom typeface.
        holder.title.setText("Recharge of "+rechargeHistory.getProvider()+" "
                +rechargeHistory.getMobile());
        holder.amount.setText(rechargeHistory.getMoney());

    }

    @Override
    public int getItemCount() {
        return rechargeHistories.size();
    }




}

/*
 * Feeds a RecyclerView with one card per OfferApp, showing its name, description, amount and an
 * icon fetched from the offer's image URL. The recycler calls onCreateViewHolder to inflate
 * item_offer_layout and cache its child views in a MyViewHolder. It then calls onBindViewHolder to
 * fill a holder for a given list position, and getItemCount bounds those positions.
 */
package com.ralviria.earnmoney.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.models.OfferApp;
import com.ralviria.earnmoney.utilities.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount reads the list's current size on every call.
     */
    private List<OfferApp> offerApps;
    private Context context;

    public OfferAdapter(Context context,List<OfferApp> offerApps) {
        this.context=context;
        this.offerApps=offerApps;
    }

    /**
     * Looks up the row's child views once per inflated layout, so rebinding a recycled row needs
     * no further findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "MyViewHolder";
        public TextView title, desc,amount;
        ImageView ivApp;
        CardView card_item;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            desc = (TextView) view.findViewById(R.id.tv_desc);
            amount = (TextView) view.findViewById(R.id.tv_amount);
            ivApp=(ImageView)view.findViewById(R.id.iv_icon);
            card_item = (CardView)view.findViewById(R.id.card_item);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OfferApp offerApp=offerApps.get(position);
        holder.title.setTypeface(Utility.getRoboto(context));
        holder.title.setText(offerApp.getAppName());
        holder.desc.setText(offerApp.getAppDesc());
        holder.desc.setTypeface(Utility.getRoboto(context));
        holder.amount.setText(offerApp.getAppAmount());
        // Picasso loads the icon asynchronously and shows the appicon mipmap while the image is
        // loading.
        Picasso.with(context).load(offerApp.getImgUrl())
                .placeholder(R.mipmap.appicon)
                .into(holder.ivApp);
        // Records the bound position on the card as its tag; because holders are recycled, the tag
        // is rewritten on every bind.
        holder.card_item.setTag(position);
    }

    @Override
    public int getItemCount() {
        return offerApps.size();
    }




}

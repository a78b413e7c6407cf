/*
 * Shows each amount string as one plain text row, using Android's built-in single-line list item
 * layout.
 */
package com.ralviria.earnmoney.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class AmountListAdapter extends ArrayAdapter<String> {

    public AmountListAdapter(Context context, ArrayList<String> amounts) {
        super(context, android.R.layout.simple_list_item_1, amounts);
    }
}

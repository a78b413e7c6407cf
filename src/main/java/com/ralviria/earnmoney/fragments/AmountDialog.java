/*
 * Shows a list of five fixed amounts in a dialog and reports the tapped one through the
 * OnSelection callback. onCreateView inflates the layout and calls bindView, which fills the list
 * through setAdapter before it attaches the click listener. The amounts are written into the
 * shared static list UserInfo.amounts, so other code reading that list sees them once this dialog
 * has been shown.
 */
package com.ralviria.earnmoney.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.adapters.AmountListAdapter;
import com.ralviria.earnmoney.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class AmountDialog extends DialogFragment {

    private static final String TAG = "OperatorSelectionDialog";
    private View rootView;
    private ListView lvOperator;
    private AmountListAdapter listAdapter;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    OnSelection onSelection;

    /**
     * A dialog that Android recreates, after a rotation for example, has no callback, so its item
     * click only closes it.
     */
    public AmountDialog(OnSelection onSelection) {
        this.onSelection = onSelection;
    }

    public AmountDialog() {
        // Required empty public constructor
    }


    public void setOnSelection(OnSelection onSelection) {
        this.onSelection = onSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.amount_dialog, container, false);
        getDialog().setTitle("Select Operator");

        bindView();
        return rootView;
    }

    private void bindView() {
        lvOperator = (ListView) rootView.findViewById(R.id.lvOperator);
        setAdapter();
        lvOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog closes before the callback runs, so the callback receives the amount
                // after the dialog is already gone.
                dismiss();
                if (onSelection != null)
                    onSelection.onSelect(listDataHeader.get(position));
            }
        });
    }

    /**
     * Points listDataHeader at UserInfo.amounts itself rather than a copy, then clears and refills
     * it, so each showing overwrites whatever the shared list held. The adapter and the click
     * handler index this same list, so position 0 maps to "100" and position 4 to "500".
     */
    void setAdapter() {

        listDataHeader = UserInfo.amounts;
        listDataHeader.clear();
        listDataHeader.add("100");
        listDataHeader.add("200");
        listDataHeader.add("300");
        listDataHeader.add("400");
        listDataHeader.add("500");
        listAdapter = new AmountListAdapter(getActivity(), listDataHeader);
        lvOperator.setAdapter(listAdapter);
    }

    public interface OnSelection {
        void onSelect(String amount);
    }


}

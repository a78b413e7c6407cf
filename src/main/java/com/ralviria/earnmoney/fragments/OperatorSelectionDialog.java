/*
 * Shows providers as expandable groups, each with the same list of states as children, and passes
 * the chosen provider and state to the OnSelection callback. onCreateView inflates the layout and
 * calls bindView, which builds the data through setAdapter before attaching the child-click
 * listener. Both lists come straight from UserInfo, so they need to be loaded first, as
 * OfferFragment does. If no providers are loaded, the dialog shows no groups.
 */
package com.ralviria.earnmoney.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.adapters.OperatorListAdapter;
import com.ralviria.earnmoney.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class OperatorSelectionDialog extends DialogFragment {

    private static final String TAG = "OperatorSelectionDialog";
    private View rootView;
    private ExpandableListView lvOperator;
    private OperatorListAdapter listAdapter;
    private ArrayList<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    OnSelection onSelection;

    public OperatorSelectionDialog(OnSelection onSelection) {
        this.onSelection = onSelection;
    }

    public OperatorSelectionDialog() {
        // Required empty public constructor. A dialog that Android recreates, after a rotation for
        // example, has no callback, so its child click only closes it.
    }


    public void setOnSelection(OnSelection onSelection) {
        this.onSelection = onSelection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.operator_dialog, container, false);
        getDialog().setTitle("Select Operator");

        bindView();
        return rootView;
    }

    private void bindView() {
        lvOperator = (ExpandableListView) rootView.findViewById(R.id.lvOperator);
        setAdapter();
        lvOperator.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position indexes listDataHeader, and the child position indexes that
                // provider's states. With providers P1, P2 and states S1, S2, tapping group 1
                // child 0 reports P2 and S1. Returning false leaves the click marked as not
                // handled.
                dismiss();
                Log.i(TAG, "onChildClick: " + listDataHeader.get(groupPosition) + " : " + listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                if (onSelection != null)
                    onSelection.onSelect(listDataHeader.get(groupPosition), listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                return false;
            }
        });
    }

    void setAdapter() {

        // listDataHeader is the shared UserInfo.provider list itself, and every provider key maps
        // to the same UserInfo.states instance, so all groups list identical children. Duplicate
        // provider names collapse into one map entry but still appear as separate headers.
        listDataHeader = UserInfo.provider;
        listDataChild = new HashMap<String, List<String>>();
        for (int i = 0; i < UserInfo.provider.size(); i++) {
            listDataChild.put(UserInfo.provider.get(i), UserInfo.states);
        }
        listAdapter = new OperatorListAdapter(getActivity(), listDataHeader, listDataChild);
        lvOperator.setAdapter(listAdapter);
    }

    public interface OnSelection {
        void onSelect(String provider, String state);
    }


}

/*
 * Collects a mobile number, an operator with its state and an amount, checks them against the
 * user's credit and sends one recharge request. The number can be typed or picked from contacts,
 * which goes through the READ_CONTACTS runtime permission on Android 6 and later. Operator and
 * amount come from two dialogs that write back into their fields through the onSelection and
 * onAmountSelection callbacks. The proceed click runs isValid, which fills the num, operator,
 * amount and city fields that rechargeCall then sends, so the two must run in that order.
 */
package com.ralviria.earnmoney.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.earnmoney.R;
import com.ralviria.earnmoney.callAPI.CallAPI;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.UserInfo;
import com.ralviria.earnmoney.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment implements View.OnClickListener {
    View rootview;

    private EditText etMobile, et_operator, et_amount;
    private TextView tv_proceed, tv_operator_select, tv_operator;
    private RadioButton r_prepaid, r_postpaid;

    private ImageView contact;
    /**
     * Request code that onActivityResult matches to route the contact picker's result; the
     * permission request uses its own code, which onRequestPermissionsResult matches.
     */
    static final int PICK_CONTACT = 1;
    static final int PERMISSION_REQUEST_CONTACT = 20;

    private HashMap<String, List<String>> listDataChild;
    private ArrayList<String> listDataHeader;

    /**
     * Filled by isValid and read by rechargeCall; operator and city end up as the two parts of the
     * joined operator text, and are split only when every check passes.
     */
    private String num, operator, amount, city;
    private RelativeLayout rlAmount;


    public RechargeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_recharge, container, false);
        bindView();

        return rootview;
    }

    private void bindView() {
        r_prepaid = (RadioButton) rootview.findViewById(R.id.r_prepaid);
        r_prepaid.setTypeface(Utility.getRoboto(getActivity()));
        r_postpaid = (RadioButton) rootview.findViewById(R.id.r_postpaid);
        r_postpaid.setTypeface(Utility.getRoboto(getActivity()));
        etMobile = (EditText) rootview.findViewById(R.id.et_mobilenumber);
        etMobile.setTypeface(Utility.getRoboto(getActivity()));
        et_operator = (EditText) rootview.findViewById(R.id.et_operator);
        et_operator.setTypeface(Utility.getRoboto(getActivity()));
        et_amount = (EditText) rootview.findViewById(R.id.et_amount);
        et_amount.setTypeface(Utility.getRoboto(getActivity()));
        tv_proceed = (TextView) rootview.findViewById(R.id.tv_proceed);
        tv_proceed.setTypeface(Utility.getRoboto(getActivity()));
        tv_proceed.setOnClickListener(this);
        contact = (ImageView) rootview.findViewById(R.id.contact);


        tv_operator_select = (TextView) rootview.findViewById(R.id.tv_operator_select);
        tv_operator_select.setOnClickListener(this);
        tv_operator = (TextView) rootview.findViewById(R.id.tv_operator);

        rlAmount = (RelativeLayout) rootview.findViewById(R.id.rl_amount);
        // The amount field opens a chooser dialog on click; the chosen value comes back through
        // onAmountSelection, which sets this field's text.
        et_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                AmountDialog dialogTmp = new AmountDialog(onAmountSelection);

                dialogTmp.show(fm, "Amount selection Fragment");

            }
        });

        et_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the operator field acts like tapping the select label, so both open the
                // same operator dialog through onClick.
                tv_operator_select.performClick();
            }
        });
        et_operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies whatever ends up in the operator field, from the dialog or from the reset
                // after a successful recharge, into the tv_operator label.
                tv_operator.setText(et_operator.getText().toString());
            }
        });
        contact.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Handles the contact icon, the operator label and the proceed button, which bindView
        // registers with this listener.
        switch (view.getId()) {
            case R.id.contact:
                askForContactPermission();
                break;

            case R.id.tv_operator_select:
                FragmentManager fm = getFragmentManager();
                OperatorSelectionDialog dialogTmp = new OperatorSelectionDialog(onSelection);

                dialogTmp.show(fm, "operator selection Fragment");
                break;
            case R.id.tv_proceed:
                // Nothing is sent unless every check passes; isValid marks the failing field with
                // an error instead.
                if (isValid()) {
                    rechargeCall();
                }
                break;


        }
    }

    public void askForContactPermission() {
        // Below Android 6 the permission is granted at install time, so the picker opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // True when the user has denied once before; a short explanation is shown and the
                // request is made only once that dialog is dismissed, whether by OK or by back.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Contacts access");

                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.READ_CONTACTS}
                                    , PERMISSION_REQUEST_CONTACT);
                        }

                    });
                    builder.show();
                } else {
                    // First request, or the user chose not to be asked again, in which case the
                    // system answers with a denial without a prompt.
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSION_REQUEST_CONTACT);
                }

            } else {
                // Permission already held, so the system contact picker opens; the chosen contact
                // comes back in onActivityResult under PICK_CONTACT.
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);

            }
        } else {
            Intent contactPickerIntent = new Intent(
                    Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {

                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                } else {
                    Toast.makeText(getActivity(), "No permission for contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    OperatorSelectionDialog.OnSelection onSelection = new OperatorSelectionDialog.OnSelection() {
        @Override
        public void onSelect(String operator, String state) {

            // The operator and state are joined with a dash because isValid splits this text on
            // "-" to get the operator and the city.
            et_operator.setText(operator + " - " + state);

        }
    };
    AmountDialog.OnSelection onAmountSelection = new AmountDialog.OnSelection() {
        @Override
        public void onSelect(String amount) {

            et_amount.setText(amount);

        }
    };

    private boolean isValid() {
        boolean flag = false;

        // The raw texts are stored in the shared fields even when a check below then fails.
        num = etMobile.getText().toString();
        operator = et_operator.getText().toString();
        amount = et_amount.getText().toString();
        // The amount is rounded down to a whole hundred for the minimum check only, e.g. 250 becomes
        // 200. The limit is checked on the unrounded amount, which is what rechargeCall sends.
        int recharge_Amount=0,remainder;
        try {
            recharge_Amount = Integer.parseInt(amount);
            remainder = recharge_Amount % 100;
            recharge_Amount = recharge_Amount - remainder;
        } catch (Exception e) {
            et_amount.setError("Please Enter valid Amount.");
            return flag;
        }

        // The ceiling is ten times the user's credit, held as text in UserInfo; e.g. credit 50
        // gives 500, so amounts up to 499 pass because the test is strictly less than.
        int currentCredit = Integer.parseInt(UserInfo.credit);


        // Checks run in order and only the first failing one gets an error mark: the number must
        // be exactly 10 characters, an operator must be chosen, then the amount must pass the
        // minimum and the ceiling.
        if (num.length() != 10) {
            etMobile.setError("Please Enter valid Number.");
        } else if (!(operator.length() > 0)) {
            et_operator.setError("Please Select valid Operator.");
        } else if (!(recharge_Amount + remainder < currentCredit * 10 && recharge_Amount >= 100)) {
            et_amount.setError("Please Enter valid Amount.");
        } else {
            flag = true;


            // City must be read first, since the next line replaces operator with its first part
            // and the joined text would be lost.
            city = operator.split("-")[1];
            operator = operator.split("-")[0];

        }
        return flag;
    }

    private void rechargeCall() {
        // The answer may come after this screen is gone, e.g. rotated, when getActivity() is null.
        final Activity activity = getActivity();
        // Every one of the three callbacks below closes this progress dialog.
        Utility.showProgressDialog(getActivity(), "Please Wait... ");

        // The unrounded amount string is sent, and the outcome arrives in one of the callbacks
        // below.
        CallWebServices.rechargeRequest(Utility.deviceId, num, operator, city, amount, new CallAPI.ResultCallBack() {
            @Override
            public void onSuccess(int responseCode, String strResponse) {
                Utility.dismissDialog();
                // A null body only closes the progress dialog and leaves the form as it was.
                if (strResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        // A missing or non-boolean "status" counts as failure, and only the server
                        // "message" is shown. After success, the REFRESH broadcast makes the
                        // MainActivity on screen reload the credits, then the fields are cleared.
                        if (jsonObject.optBoolean("status")) {
                            activity.sendBroadcast(new Intent("REFRESH"));
                            Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            etMobile.setText("");
                            et_amount.setText("");
                            et_operator.setText("");


                        } else {
                            Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        // A body that is not JSON is only logged, and the user sees no message.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int responseCode, String strResponse) {
                // On failure only the progress dialog closes; the form keeps its values and no
                // message is shown.
                Utility.dismissDialog();


            }

            @Override
            public void onCancelled() {
                Utility.dismissDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // A cancelled pick returns a non-OK code and changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    String contactId = "";
                    Uri contactData = data.getData();
                    // Reads the chosen contact's row to get its id and whether it has a phone
                    // number.
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    String hasPhone = "";
                    if (c.moveToFirst()) {
                        contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
                        // otherwise the mobile field is left unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Looks up that contact's phone rows by its id, and only the first row
                            // is used.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                            phones.moveToFirst();
                            // "data1" holds the number of a phone row; the +91 prefix and the
                            // dashes are removed, e.g. "+9198765-43210" becomes "9876543210",
                            // which then passes the 10-character check.
                            String final_num = phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "");
                            phones.close();
                            System.out.println("number is:" + final_num);
                            etMobile.setText(final_num);
                        }


                        // Leaves the switch once the first contact row has been handled.
                        break;


                    }


                }
                break;
        }
    }
}

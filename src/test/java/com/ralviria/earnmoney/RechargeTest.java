/*
 * Robolectric tests of MainActivity's recharge and history tabs, run against the server field
 * inherited from Host. Each test starts from the activity that openMain opens. The view, text and
 * dialogList lookups idle the main looper first, so clicks, fragment transactions and posted
 * answers have run before a view is read. Credits are set in two ways: Host.send calls to
 * CallWebServices change the server's account, while setting UserInfo.credit changes only the
 * app's own figure. rotate swaps main for the recreated activity, and the nested Contacts provider
 * answers the app's contact queries.
 */
package com.ralviria.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralviria.earnmoney.activities.MainActivity;
import com.ralviria.earnmoney.callAPI.CallWebServices;
import com.ralviria.earnmoney.models.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends Host {
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openMain() {
        screen = Host.startMain();
        main = screen.get();
    }

    /**
     * Recreates the activity as a configuration change does. main must be read again because the
     * old instance is destroyed, and every later lookup has to go to the new one.
     */
    private void rotate() {
        screen.recreate();
        main = screen.get();
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails only at the caller.
     */
    private <T extends View> T view(int id) {
        shadowOf(main.getMainLooper()).idle();
        return main.findViewById(id);
    }

    private TextView text(int id) {
        return view(id);
    }

    /**
     * Both selection dialogs are found by fragment tag and share the list id lvOperator, so one
     * helper serves the operator and the amount dialog. A tag with no fragment makes this chain
     * throw a NullPointerException.
     */
    private <T extends AdapterView<?>> T dialogList(String tag) {
        shadowOf(main.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.lvOperator);
    }

    @Test
    public void rechargeSendsTheRequestAndReloadsTheCredits() {
        // Installing the offer gives this device credits on the server, and refresh makes the app
        // fetch them.
        Host.send(answer -> CallWebServices.installApp(Host.DEVICE_ID, "com.example.dailynotes", answer));
        main.refresh();
        Host.loopUntil(() -> text(R.id.tv_credit).getText().toString().equals("Credits: 20"));
        text(R.id.tab_recharge).performClick();

        text(R.id.et_mobilenumber).setText("9876543210");
        text(R.id.et_operator).performClick();
        ExpandableListView operators = dialogList("operator selection Fragment");
        operators.expandGroup(2);
        // performItemClick takes a flat position, so group 2, child 1 is converted through its
        // packed position. The group has to be expanded first, or the child has no flat position.
        operators.performItemClick(null, operators.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
        assertEquals("Jio - Gujarat", text(R.id.et_operator).getText().toString());
        assertEquals("Jio - Gujarat", text(R.id.tv_operator).getText().toString());
        text(R.id.et_amount).performClick();
        AdapterView<?> amounts = dialogList("Amount selection Fragment");
        amounts.performItemClick(null, 0, 0);
        assertEquals("100", text(R.id.et_amount).getText().toString());

        text(R.id.tv_proceed).performClick();
        // EarnApiServer.requestWithdraw charges amount / 10, so the 100 recharge costs 10 credits
        // and the 20 credits fall to 10 once the app reloads them.
        Host.loopUntil(() -> text(R.id.tv_credit).getText().toString().equals("Credits: 10"));
        assertEquals("Recharge of 100 for 9876543210 requested", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.et_mobilenumber).getText().toString());
        assertEquals("", text(R.id.et_operator).getText().toString());
        assertEquals("", text(R.id.et_amount).getText().toString());
    }

    @Test
    public void openDialogsSurviveRotation() {
        text(R.id.tab_recharge).performClick();
        text(R.id.et_operator).performClick();
        rotate();
        // The fragment manager restores the dialog under the same tag in the recreated activity,
        // which is why the lookup after rotate finds it.
        ExpandableListView operators = dialogList("operator selection Fragment");
        operators.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group row and position 1 is its first
        // child.
        operators.performItemClick(null, 1, 0);

        text(R.id.tab_recharge).performClick();
        text(R.id.et_amount).performClick();
        rotate();
        dialogList("Amount selection Fragment").performItemClick(null, 0, 0);
        shadowOf(main.getMainLooper()).idle();
        // Picking an amount in the restored dialog has to dismiss it. The idle lets the dismissing
        // transaction commit before the tag is checked.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Amount selection Fragment"));
    }

    @Test
    public void aRechargeAnsweredAfterRotationStillReloadsTheCredits() {
        Host.send(answer -> CallWebServices.installApp(Host.DEVICE_ID, "com.example.dailynotes", answer));
        // Only the app's copy of the credits is set, enough to pass its own amount check. The
        // server's account comes from the install above.
        UserInfo.credit = "20";
        text(R.id.tab_recharge).performClick();
        // AsyncTask background work goes to a paused executor, so the recharge request is still
        // pending when the activity is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        proceed("9876543210", "Jio - Delhi", "100");
        rotate();
        // The usual executor is restored before the held work runs, so tasks started afterwards
        // are not held.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Runs the held request. Its answer arrives after rotation and still has to reach the new
        // activity's credit display.
        background.runAll();
        Host.loopUntil(() -> text(R.id.tv_credit).getText().toString().equals("Credits: 10"));
        assertEquals("Recharge of 100 for 9876543210 requested", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the form directly, bypassing the selection dialogs, then taps Proceed. Errors are
     * cleared first because an earlier call's error would otherwise stay on a field and break the
     * assertNull checks.
     */
    private void proceed(String number, String operator, String amount) {
        for (int id : new int[]{R.id.et_mobilenumber, R.id.et_operator, R.id.et_amount}) {
            text(id).setError(null);
        }
        text(R.id.et_mobilenumber).setText(number);
        text(R.id.et_operator).setText(operator);
        text(R.id.et_amount).setText(amount);
        text(R.id.tv_proceed).performClick();
    }

    @Test
    public void proceedReportsTheFirstBrokenRuleThenTheServersRefusal() {
        UserInfo.credit = "20";
        text(R.id.tab_recharge).performClick();
        // With the amount empty, the amount gets an error and the invalid number does not, so the
        // amount is checked before the number. The next calls fix one field at a time to reach the
        // number check and then the operator check.
        proceed("12345", "", "");
        assertEquals("Please Enter valid Amount.", text(R.id.et_amount).getError().toString());
        assertNull(text(R.id.et_mobilenumber).getError());
        proceed("12345", "", "100");
        assertEquals("Please Enter valid Number.", text(R.id.et_mobilenumber).getError().toString());
        proceed("9876543210", "", "100");
        assertEquals("Please Select valid Operator.", text(R.id.et_operator).getError().toString());
        // 90 and 200 are refused on either side of the allowed amounts. The null toast afterwards
        // shows that none of these calls reached the server.
        proceed("9876543210", "Jio - Delhi", "90");
        assertEquals("Please Enter valid Amount.", text(R.id.et_amount).getError().toString());
        proceed("9876543210", "Jio - Delhi", "200");
        assertEquals("Please Enter valid Amount.", text(R.id.et_amount).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // 199 is under the 200 that the 20 credits the app holds allow; the server, which gave none, refuses.
        proceed("9876543210", "Jio - Delhi", "199");
        assertNull(text(R.id.et_amount).getError());
        Host.loopUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // requestWithdraw prices 199 at 199 / 10 = 19 credits (integer division), which the
        // account cannot cover. After a refusal the typed number stays in the form.
        assertEquals("Not enough credits for a recharge of 199", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", text(R.id.et_mobilenumber).getText().toString());
    }

    @Test
    public void contactPermissionDeniedThenGrantedFillsThePickedNumber() {
        // Registers Contacts under the contacts authority, so the app's contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        text(R.id.tab_recharge).performClick();
        askForContacts(PackageManager.PERMISSION_DENIED);
        assertEquals("No permission for contacts", ShadowToast.getTextOfLatestToast());

        askForContacts(PackageManager.PERMISSION_GRANTED);
        // The picker must have been started for a result, or receiveResult throws.
        shadowOf(main).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider gives +91-98765-43210, so this passes only if the app drops the country
        // code and the dashes.
        assertEquals("9876543210", text(R.id.et_mobilenumber).getText().toString());
    }

    /** Taps the contact icon, which asks Android for READ_CONTACTS, and gives Android's answer. */
    private void askForContacts(int answer) {
        // The tap starts the permission request, and receiveResult then answers it as the
        // permission controller would.
        view(R.id.contact).performClick();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded before the answer is delivered, so a permission check made
            // while handling the answer sees READ_CONTACTS as granted.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // This intent has to match the one requestPermissions started, by action and controller
        // package, for the result to be routed back to the activity.
        Intent request = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .setPackage(main.getPackageManager().getPermissionControllerPackageName());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
    }

    /** The device's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone lookups are matched by prefix, so any query under the phone URI gets the same
            // single number. The selection and its arguments are ignored.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                // data1 is the column name behind Phone.NUMBER.
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                phones.addRow(new Object[]{"+91-98765-43210"});
                return phones;
            }
            // Any other query is answered as the contact itself. Its id echoes the URI's last
            // segment, so a URI ending in 7 gives _ID 7, and HAS_PHONE_NUMBER is 1.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "1"});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void historyListsTheRecharges() {
        Host.send(answer -> CallWebServices.installApp(Host.DEVICE_ID, "com.example.dailynotes", answer));
        // Provider and city are sent padded with spaces and the server trims them, so the title
        // reads "Jio 9876543210" with a single space. The install above gives the credits that the
        // 10-credit cost needs.
        Host.send(answer -> CallWebServices.rechargeRequest(Host.DEVICE_ID, "9876543210", "Jio ", " Delhi", "100", answer));
        text(R.id.tab_history).performClick();
        RecyclerView history = view(R.id.rv_recharge_history);
        Host.loopUntil(() -> history.getChildCount() == 1);
        assertEquals("Recharge of Jio 9876543210", ((TextView) history.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("100", ((TextView) history.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void historyShowsTheServersMessageOrAnError() {
        text(R.id.tab_history).performClick();
        // With no recharges the server answers status false with a message, and the tab shows that
        // message in place of the list.
        Host.loopUntil(() -> text(R.id.tv_msg).isShown());
        assertEquals("No recharge yet", text(R.id.tv_msg).getText().toString());
        assertEquals(View.GONE, view(R.id.rv_recharge_history).getVisibility());

        // Once the server is stopped, the tab switch makes the history load again, and the failed
        // request has to show the error dialog.
        server.stop();
        text(R.id.tab_recharge).performClick();
        text(R.id.tab_history).performClick();
        Host.loopUntil(() -> "Something went wrong!".equals(Host.dialogText()));
    }
}

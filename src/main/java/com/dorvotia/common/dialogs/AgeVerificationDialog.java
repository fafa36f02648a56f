/*
 * Shows a date picker that asks for the user's birth date. The picker starts eighteen years before
 * today, cannot go past the current moment, and cannot be cancelled. Its message text depends on
 * the error code passed in as an argument. A chosen date goes to a caller-set callback if there is
 * one, and otherwise to the API as a birthdate update. Dismiss, cancel and that API path each
 * schedule a friends list request on the UI thread five seconds later.
 */
package com.dorvotia.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.dorvotia.common.R;
import com.dorvotia.common.api.BwfApiV3Service;

import java.util.Calendar;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment
public class AgeVerificationDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Bean
    BwfApiV3Service mApi;

    @FragmentArg
    int mErrorCode;

    @FragmentArg
    String mErrorMessage;

    /**
     * This is a plain field and is not saved with the fragment state, so a recreated dialog has no
     * callback and onDateSet takes the API path.
     */
    private AgeDialogCallback mCallback;

    /**
     * The builder stores the code as a fragment argument, which survives recreation. This overload
     * leaves mErrorMessage unset.
     */
    public static AgeVerificationDialog newInstance(int errorCode) {
        return AgeVerificationDialog_.builder().mErrorCode(errorCode).build();
    }

    public static AgeVerificationDialog newInstance(int errorCode, String errorMessage) {
        return AgeVerificationDialog_.builder().mErrorCode(errorCode).mErrorMessage(errorMessage).build();
    }

    public void setCallback(AgeDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BangWithFriends_Dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // Only the year moves back by 18; month and day stay as today's.
        int year = c.get(Calendar.YEAR) - 18;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month,day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(System.currentTimeMillis());
        // Blocks the back key, so the dialog closes only through its own buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setTitle(getActivity().getString(R.string.confirm_your_age));
        datePickerDialog.setMessage(getMessage());

        return datePickerDialog;
    }

    private String getMessage() {

        String message = "";

        // Only 412 and 403 set text, and 403 shows the caller's message. Any other code keeps the
        // initial empty message.
        switch (mErrorCode) {
            case 412:
                message = getActivity().getString(R.string.we_need_your_birthdate);
                break;
            case 403:
                message = mErrorMessage;
                break;
        }

        return message;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Ignores the call when the picker view is not on screen.
        if(!view.isShown()) return;
        // DatePicker months run from 0 to 11, so adding one gives 1 to 12. For example, March
        // arrives as 2 and is passed on as 3.
        month += 1;

        if (mCallback != null) {
            mCallback.onDateSet(year, month, day);
        } else {
          // The API path runs only while the fragment is attached and is not being removed.
          if(!isRemoving() && isAdded()) {
            if (mApi != null) {
              mApi.requestUpdateBirthdate(year, month, day);
              // This request is in addition to the ones scheduled by onDismiss and onCancel.
              requestFriendListAgain();
            }
          }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        requestFriendListAgain();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        requestFriendListAgain();
    }

    /**
     * Runs on the UI thread 5000 ms after each call. Every call schedules its own run, so several
     * triggers produce several friends list requests.
     */
    @UiThread(delay = 5000)
    void requestFriendListAgain() {
        mApi.requestFriendsList();
    }

    /**
     * Returns false whenever getDialog gives null.
     */
    public boolean isShowing() {
        boolean returnValue = false;
        Dialog dialog = getDialog();
        if (dialog != null) {
            returnValue = dialog.isShowing();
        }
        return returnValue;
    }

    /**
     * Lets a caller take the chosen date in place of the API update. The month it receives is
     * 1-based.
     */
    public interface AgeDialogCallback {
        void onDateSet(int year, int month, int day);
    }
}

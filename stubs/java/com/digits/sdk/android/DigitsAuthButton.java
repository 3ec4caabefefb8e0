// Stand-in for Digits: DigitsAuthButton, a button that asks for the phone number in a plain dialog and
// reports it, with a new active session, to its AuthCallback.
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

public class DigitsAuthButton extends Button {

    private AuthCallback callback;

    public DigitsAuthButton(Context context) {
        super(context);
        setText("Verify phone number");
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Verify phone number");
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs the click listener the app set, then shows an AlertDialog with a phone EditText. "Verify"
     * makes a session whose id is derived from the number, makes it the active session of aa.b(),
     * and calls success(session, number) with the number as typed; "Cancel" reports nothing.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        final EditText phone = new EditText(getContext());
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint("Phone number");
        new AlertDialog.Builder(getContext())
                .setTitle("Verify your phone number")
                .setView(phone)
                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Digits confirms the number with an SMS code; this stub accepts whatever
                        // text is typed.
                        String number = phone.getText().toString();
                        av session = new av(number.replaceAll("\\D", "").hashCode() & 0x7fffffffL);
                        aa.b().setActiveSession(session);
                        if (callback != null) {
                            callback.success(session, number);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }
}

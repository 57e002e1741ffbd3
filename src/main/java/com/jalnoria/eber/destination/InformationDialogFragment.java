/*
 * Shows a one-button information dialog. The constructor stores a title, a message, a button label
 * and an optional callback. onCreateDialog inflates the layout, fills its views and wires the
 * button to run the callback and then dismiss. A null buttonText is the signal onCreate uses to
 * close an instance that has no content.
 */
package com.jalnoria.eber.destination;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.queencar.users.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class InformationDialogFragment extends DialogFragment {
    private final String title;
    private final String message;
    private final Function0<Unit> callback;
    private final String buttonText;
    // Cache of looked-up views, cleared when the view is destroyed
    private HashMap viewCache;

    public InformationDialogFragment(String title,
                                     final String agreementMessage, String buttonText,
                                     final Function0<Unit> callback) {
        this.title = title;
        this.message = agreementMessage;
        this.buttonText = buttonText;
        this.callback = callback;
    }

    /**
     * For the system, which recreates a showing dialog after a rotation or a restart. The texts
     * and callback are not kept, so the recreated dialog closes at once (onCreate).
     */
    public InformationDialogFragment() {
        this(null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only buttonText is checked, so a null label passed to the four-argument constructor also
        // dismisses the dialog immediately. The state-loss variant lets this run even after state
        // has been saved.
        if (buttonText == null) dismissAllowingStateLoss();
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity(),
                R.style.CustomAlertDialog);
        final View view = this.getLayoutInflater()
                .inflate(R.layout.dialog_information_layout, null);
        alertDialogBuilder.setView(view);

        // A null or empty title hides the title view instead of leaving a blank line.
        if (title == null || title.length() == 0) {
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.GONE);
        } else {
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(title);
        }

        // The button is looked up twice: first as a TextView to set its label, then cast to Button
        // to attach the listener.
        TextView btnAgree = view.findViewById(R.id.btn_agree);
        btnAgree.setText(buttonText);

        TextView tvDesc = view.findViewById(R.id.tv_description);

        tvDesc.setText(message);

        // Lets a long message scroll inside the TextView instead of being cut off.
        tvDesc.setMovementMethod(new ScrollingMovementMethod());

        ((Button) view.findViewById(R.id.btn_agree))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // With a null callback the button only closes the dialog; otherwise the
                        // callback runs while the dialog is still showing.
                        if (callback != null)
                            callback.invoke();
                        dismiss();
                    }
                });

        // The dialog is built but not shown here; DialogFragment shows the returned dialog itself.
        AlertDialog alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}

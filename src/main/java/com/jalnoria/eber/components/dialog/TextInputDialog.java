/*
 * A single-field input dialog built on ActionDialog. The constructor binds the field. The positive
 * button or the Done key passes the field's current text to onInputSubmitted, and close goes to
 * onCloseClicked. Every click or editor action first clears the field's error, so an error set by
 * showError lasts only until the next interaction.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.queencar.users.R;

public abstract class TextInputDialog extends ActionDialog implements TextView.OnEditorActionListener {

    private EditText inputField;

    public TextInputDialog(Context context, String title, String hint, String inputValue, String buttonText) {
        super(context, title, buttonText, hint, inputValue);

        // The field is looked up right after the superclass constructor returns, so the layout
        // from getLayoutResId must already be set as content by then.
        inputField = findViewById(R.id.etInputValue);

        inputField.setOnEditorActionListener(this);
        inputField.requestFocus();
    }

    public abstract void onInputSubmitted(String value);

    @Override
    protected int getLayoutResId() {
        return R.layout.new_dialog_text_input;
    }

    @Override
    public void onPositiveClick() {
        // The text is passed untrimmed and may be empty.
        onInputSubmitted(inputField.getText().toString());
    }

    public void showError(String message) {
        // Passing null clears the error marker from the field.
        inputField.setError(message);
    }

    @Override
    public void onClick(View view) {
        showError(null);

        int id = view.getId();

        if (id == R.id.btnClose) {
            onCloseClicked();
        } else if (id == R.id.btnPositive) {
            onPositiveClick();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        showError(null);

        // Only Done on this field submits, and returning true consumes it. Every other action is
        // left to the default handling.
        if (v.getId() == R.id.etInputValue) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPositiveClick();

                return true;
            }
        }

        return false;
    }
}

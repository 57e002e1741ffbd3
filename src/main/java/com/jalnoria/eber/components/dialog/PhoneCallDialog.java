/*
 * A cancelable dialog offering two call methods. Each button click is forwarded to its own
 * abstract callback. This class never dismisses the dialog itself.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;

import com.queencar.users.R;

public abstract class PhoneCallDialog extends BaseDialog implements View.OnClickListener {

    protected Button phoneButton, twilioButton;

    public PhoneCallDialog(Context context) {
        super(context);
        // Undoes BaseDialog's non-cancelable default, so the back key can close this dialog.
        setCancelable(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_dialog_call_method;
    }

    /**
     * Overrides must call super, or neither button gets its click listener.
     */
    @CallSuper
    @Override
    protected void initViews() {
        phoneButton = findViewById(R.id.btnPhone);
        twilioButton =  findViewById(R.id.btnTwilio);

        phoneButton.setOnClickListener(this);
        twilioButton.setOnClickListener(this);
    }

    public abstract void onPhoneSelected();

    public abstract void onTwilioSelected();

    @Override
    public void onClick(View view) {

        // Each button id maps to exactly one callback. Clicks from other views do nothing.
        switch (view.getId()) {
            case R.id.btnPhone: {
                onPhoneSelected();
                break;
            }
            case R.id.btnTwilio: {
                onTwilioSelected();
                break;
            }
        }
    }
}

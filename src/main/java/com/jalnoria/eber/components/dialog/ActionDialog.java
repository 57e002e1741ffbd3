/*
 * Adds a positive button to the message dialog by swapping in a yes/no layout, and sends clicks
 * either to the abstract onPositiveClick or to onCloseClicked. Whether the buttons are hidden can
 * be set before or after the views exist: the flag is stored first and applied again once
 * initViews has found the views.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.queencar.users.R;

public abstract class ActionDialog extends MessageDialog {
	protected Button positiveButton;
	protected View divider;
	protected final String positiveLabel;
	private boolean buttonsHidden = false;

	public ActionDialog(Context context, String message, String positiveLabel, String negativeLabel) {
		super(context, null, message, negativeLabel);
		this.positiveLabel = positiveLabel;
	}

	public ActionDialog(Context context, String title, String message, String positiveLabel, String negativeLabel) {
		super(context, title, message, negativeLabel);
		this.positiveLabel = positiveLabel;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.new_dialog_yes_no;
	}

	@Override
	protected void initViews() {
		super.initViews();
		positiveButton = (Button) findViewById(R.id.btnPositive);
		divider = findViewById(R.id.dividerYN);
		positiveButton.setText(positiveLabel);
		positiveButton.setOnClickListener(this);
        // Applies a hidden flag that was set before the views existed, because setButtonsHidden
        // only stored it while the views were still null.
        setButtonsHidden(buttonsHidden);
	}

    public void setMessage(String message) {
        messageView.setText(message);
    }

	public abstract void onPositiveClick();

	public ActionDialog setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
        // Before initViews both views are null, so only the flag is stored and initViews applies
        // it later.
        if (divider != null && positiveButton != null) {
			int visibility = buttonsHidden ? View.GONE : View.VISIBLE;
            divider.setVisibility(visibility);
            positiveButton.setVisibility(visibility);
        }
        return this;
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view id fall through and are ignored.
		switch (v.getId()) {
			case R.id.btnPositive:
				onPositiveClick();
				break;
			case R.id.btnClose:
				onCloseClicked();
				break;
		}
	}
}

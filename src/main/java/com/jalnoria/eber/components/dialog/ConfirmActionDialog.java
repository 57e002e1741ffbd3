/*
 * Concrete confirm dialog whose positive and close buttons each call an optional ClickListener and
 * then dismiss the dialog if it is showing. The title and message setters store the text and write
 * it into the views only once the dialog is created.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;

public class ConfirmActionDialog extends ActionDialog {

	protected ClickListener confirmListener = null;
	protected ClickListener cancelListener = null;

	public ConfirmActionDialog(Context context, String title, String message, String positiveLabel, String negativeLabel) {
		super(context, title, message, positiveLabel, negativeLabel);
	}

	@Override
	public void onCloseClicked() {
		// The cancel listener is called through onConfirm, the only method ClickListener has.
		if (cancelListener != null) {
			cancelListener.onConfirm();
		}
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onPositiveClick() {
		if (confirmListener != null) {
			confirmListener.onConfirm();
		}
		if (isShowing()) {
			dismiss();
		}
	}

	public ConfirmActionDialog setCancelListener(ClickListener listener) {
		cancelListener = listener;
		return this;
	}

	/**
	 * Before creation only the field is set; messageView is not touched until the dialog exists.
	 */
	public ConfirmActionDialog setMessage2(String message) {
		this.message = message;
		if (isCreated()) {
			messageView.setText(message);
		}
		return this;
	}

	public ConfirmActionDialog setTitle(String title) {
		this.title = title;
		if (isCreated()) {
			titleView.setText(title);
		}
		return this;
	}

	public ConfirmActionDialog setConfirmListener(ClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public interface ClickListener {
		void onConfirm();
	}

}

/*
 * Message dialog with a single close button. Close goes to a DismissListener if one is set,
 * otherwise the dialog dismisses itself. The title and message setters store the text and, once
 * the dialog is created, update the views and hide any view whose text is null.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class TextDialog extends MessageDialog {

	protected DismissListener listener;

	public TextDialog(Context context, String message) {
		super(context, message);
	}

	public TextDialog(Context context, String title, String message, String closeLabel) {
		super(context, title, message, closeLabel);
	}

	@Override
	public void onCloseClicked() {
		// When a listener is set, the dialog stays open unless the listener closes it.
		if (listener != null) {
			listener.onCancel();
		} else {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public TextDialog setTitle(String title) {
		this.title = title;
		if (isCreated()) {
			titleView.setText(title);
			TextView view = titleView;
			// A null title hides the view, while an empty string still leaves it visible.
			view.setVisibility(title != null ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public TextDialog setMessage(String message) {
		this.message = message;
		if (isCreated()) {
			messageView.setText(message);
			TextView view = messageView;
			// Uses the same rule as the title: only null hides the message view.
			view.setVisibility(message != null ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public interface DismissListener {
		void onCancel();
	}

}

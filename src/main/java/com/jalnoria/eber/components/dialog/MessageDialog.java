/*
 * A message dialog with an optional title and a close button. Tapping close calls the subclass's
 * onCloseClicked. The constructors only store the texts. initViews applies them when BaseDialog
 * calls it from onCreate.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.queencar.users.R;

public abstract class MessageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * A null title hides the title view. The message is shown as given.
     */
    protected String title = null, message;
    protected String closeText;

    protected TextView titleView;
    protected TextView messageView;
    protected Button closeButton;

    /**
     * Leaves the title null, so it is hidden. With closeText null, the button uses the text_close
     * string.
     */
    public MessageDialog(Context context, String message) {
        super(context);

        this.message = message;
        this.closeText = null;
    }

    public MessageDialog(Context context, String title, String message, String closeText) {
        super(context);

        this.title = title;
        this.message = message;
        this.closeText = closeText;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_dialog_message;
    }

    /**
     * Subclasses that override this must call super, or the views and the close listener are never
     * set up.
     */
    @CallSuper
    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tvDialogLabel);
        messageView = findViewById(R.id.tvDialogMessage);
        closeButton = findViewById(R.id.btnClose);

        // A null closeText falls back to the text_close resource. Any other value, even an empty
        // string, is used as given.
        closeButton.setText(closeText == null
                ? getContext().getResources().getText(R.string.text_close)
                : closeText);

        closeButton.setOnClickListener(this);

        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        messageView.setText(message);
    }

    public abstract void onCloseClicked();

    @Override
    public void onClick(View view) {

        // Only the close button is handled. Clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.btnClose: {
                onCloseClicked();
                break;
            }
        }

    }
}

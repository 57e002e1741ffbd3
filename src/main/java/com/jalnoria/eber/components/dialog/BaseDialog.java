/*
 * Base for fixed dialogs. The constructor removes the title bar, inflates the subclass layout,
 * stretches the window to full width on a transparent background and makes the dialog
 * non-cancelable. onCreate then lets the subclass bind its views and marks the dialog created.
 */
package com.jalnoria.eber.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

    /**
     * Becomes true after onCreate, which runs when the dialog is first shown.
     */
    private boolean created = false;

    public boolean isCreated() {
        return created;
    }

    public BaseDialog(Context context) {
        super(context);

        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This runs inside the superclass constructor, before subclass fields are initialised, so
        // getLayoutResId must not rely on instance state.
        setContentView(getLayoutResId());
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        created = true;
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

}

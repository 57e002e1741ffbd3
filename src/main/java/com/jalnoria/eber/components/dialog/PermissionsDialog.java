/*
 * A full-screen dialog that lists permissions through PermissionAdapter and gates a continue
 * button on their state. The constructor builds the adapter and the window attributes. onCreate
 * inflates the layout, attaches the adapter and wires back and continue to the abstract callbacks.
 * show and updatePermissions recompute whether continue is enabled. When the dialog is built with
 * allGranted, continue starts enabled and back is hidden.
 */
package com.jalnoria.eber.components.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.PermissionAdapter;
import com.jalnoria.eber.models.datamodels.PermissionEntity;
import com.queencar.users.R;

import java.util.List;

public abstract class PermissionsDialog extends Dialog implements PermissionAdapter.PermissionToggleListener,
        View.OnClickListener {

    /**
     * Created in the constructor before any views exist. It holds the permission state, and
     * hasDisabledPermission queries it for the continue check.
     */
    private PermissionAdapter permissionsAdapter;
    private TextView titleView;
    private View backButton;
    private RecyclerView permissionsList;
    /**
     * Set only in setup. updatePermissions passes its own flag to the adapter but leaves this
     * field unchanged.
     */
    private boolean allGranted;
    private Button continueButton;
    private String title;
    private Activity owner;

    public PermissionsDialog(Activity activity, List<PermissionEntity> permissions, String title, boolean allGranted) {
        // A light full-screen theme with no title bar, sized to fill the window again in setup.
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setup(activity, permissions, title, allGranted);
    }

    private void setup(Activity activity, List<PermissionEntity> permissions, String title, boolean allGranted) {
        this.owner = activity;
        this.title = title;
        this.allGranted = allGranted;

        permissionsAdapter = new PermissionAdapter(activity, this);
        permissionsAdapter.setPermissions(permissions);

        // The window attributes are applied here, so the slide animation and full size are in
        // place before the first show.
        if (getWindow() != null) {
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlmp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlmp.windowAnimations = R.style.SlideDialogAnimation;
            getWindow().setAttributes(wlmp);
        }
    }

    private void applyPermissions(String[] permissions, boolean allGranted) {
        permissionsAdapter.updatePermissionsState(permissions, allGranted);
    }

    /**
     * If allGranted is false and the adapter reports a disabled permission, continue is disabled.
     * This needs continueButton, which exists only after onCreate.
     */
    private void updateContinueButton() {
        boolean isEnabled = true;

        if (allGranted) {
            isEnabled = true;
        } else {
            isEnabled = !permissionsAdapter.hasDisabledPermission();
        }

        continueButton.setEnabled(isEnabled);
    }

    public abstract void onBackClicked();

    public abstract void onContinueClicked();

    /**
     * This lasts only until the next updateContinueButton, which show and updatePermissions both
     * run.
     */
    public void setContinueEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    /**
     * Call this only after the dialog has been shown. Before onCreate, permissionsList is null.
     */
    public void updatePermissions(String[] permissions, boolean allGranted) {
        // The adapter update is posted, and the button check runs after it on the new permission
        // state.
        permissionsList.post(() -> {
            applyPermissions(permissions, allGranted);
            updateContinueButton();
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Any other click source falls through with no action.
            case R.id.permissions_dialog_back:
                onBackClicked();
                break;
            case R.id.permissions_dialog_continue:
                onContinueClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Content is set here, not in the constructor, so the views below exist only after the
        // first show.
        setContentView(R.layout.permissions_list);

        titleView = findViewById(R.id.permissions_dialog_title);
        backButton = findViewById(R.id.permissions_dialog_back);
        permissionsList = findViewById(R.id.permissions_dialog_rv);
        continueButton = findViewById(R.id.permissions_dialog_continue);

        // A null title keeps whatever text the layout declares.
        if (title != null)
            titleView.setText(title);

        permissionsList.setAdapter(permissionsAdapter);

        if (allGranted) {
            continueButton.setEnabled(true);
            backButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the button is bound before the check
        // reads it.
        super.show();
        updateContinueButton();
    }
}

/*
 * Inflates the dropdown menu's overlay layout from the menu's activity and keeps its overlay,
 * options panel and three buttons for the menu to wire up. The root is inflated with no parent, so
 * it stays detached until a caller adds it somewhere. animateOpen fades the options panel in, and
 * removeFromParent detaches the root again.
 */
package com.jalnoria.eber.components;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.queencar.users.R;

class DropdownOverlay {
    final @NonNull ViewGroup root;
    final @NonNull View overlayView;
    final @NonNull View optionsView;
    final @NonNull View closeButton;
    final @NonNull View editButton;
    final @NonNull View deleteButton;

    DropdownOverlay(@NonNull NewDropdownMenu componentDropdownMenu) {
        root = (ViewGroup) componentDropdownMenu.getActivity().getLayoutInflater()
                .inflate(R.layout.new_component_dropdown_menu_overlay, null);

        overlayView = root.findViewById(R.id.flOverlay);
        optionsView = root.findViewById(R.id.flOptions);
        closeButton = root.findViewById(R.id.ivOptClose);
        editButton = root.findViewById(R.id.tvEdit);
        deleteButton = root.findViewById(R.id.tvDelete);
    }

    public void animateOpen() {
        if (optionsView != null) {
            optionsView.setVisibility(View.VISIBLE);
            // Alpha is reset to 0 first, so the fade always starts from fully transparent, even if
            // the panel was already showing.
            optionsView.setAlpha(0);

            optionsView.animate()
                    .setDuration(200)
                    .alpha(1f)
                    .setListener(null);
        } else {
            Log.e("NewDropdownMenu", "can't animateOpen");
        }
    }

    public void removeFromParent() {
        // Does nothing when the root was never attached or has already been removed.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}

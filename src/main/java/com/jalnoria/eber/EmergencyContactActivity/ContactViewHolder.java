/*
 * Drives one emergency-contact row: a title field and a number field, a share switch, and an
 * options panel that slides in from above. The row is read-only while both fields are disabled and
 * is in edit mode while either is enabled, so the fields' enabled flags are the only edit state.
 * Taps on the menu icon, the edit/save and delete buttons and the switch, plus the keyboard Done
 * action, all go through onClick. onClick switches modes locally and reports the row's adapter
 * position to a ContactActionListener. The panel is hidden after an edit action or after a second
 * tap on the menu icon.
 */
package com.jalnoria.eber.EmergencyContactActivity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.queencar.users.R;

class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextView.OnEditorActionListener {

    private ContactActionListener listener;
    private final ImageView optionMenuIcon;
    private final SwitchCompat shareSwitch;

    /**
     * The menu icon is tinted with contrastColor while the panel is hidden and with
     * contrastInvertColor while it is shown.
     */
    private final int contrastInvertColor, contrastColor;
    private final MyFontEdittextView titleInput, numberInput;
    private final TextView deleteButton, editButton;
    private final View optionsLayout;

    public ContactViewHolder(View itemView, ContactActionListener listener) {
        super(itemView);
        this.listener = listener;
        this.contrastInvertColor = itemView.getContext().getResources().getColor(R.color.color_text_contrast_invert);
        this.contrastColor = itemView.getContext().getResources().getColor(R.color.color_text_contrast);

        titleInput = itemView.findViewById(R.id.etContactTitle);
        optionsLayout = itemView.findViewById(R.id.flOptions);
        numberInput = itemView.findViewById(R.id.etContactNumber);
        deleteButton = itemView.findViewById(R.id.deleteContact);
        editButton = itemView.findViewById(R.id.editContact);
        optionMenuIcon = itemView.findViewById(R.id.optionMenu);
        shareSwitch = itemView.findViewById(R.id.switchShareDetails);

        optionMenuIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        numberInput.setOnEditorActionListener(this);
        shareSwitch.setOnClickListener(this);

        // The row starts with the panel hidden and the fields read-only, which is also the state
        // resetItem restores.
        hideOptions();
        setReadOnlyMode();
    }

    /**
     * Hides the panel at once, with no animation: it is lifted by its own height, made transparent
     * and invisible, and the icon tint is reset.
     */
    private void hideOptions() {
        optionsLayout.setY(-optionsLayout.getHeight());
        optionsLayout.setAlpha(0);
        optionsLayout.setVisibility(View.INVISIBLE);
        optionMenuIcon.setColorFilter(contrastColor);
    }

    /**
     * Derived from the fields rather than a flag, so setEditMode and setReadOnlyMode must always
     * change both fields together.
     */
    private boolean isEditing() {
        return titleInput.isEnabled() || numberInput.isEnabled();
    }

    private boolean isOptionsVisible() {
        return optionsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing if the panel is already shown. Otherwise it places the panel at its start
     * position, then animates it over 200 ms to Y 0 and full opacity. setListener(null) drops any
     * listener left on the view's shared animator.
     */
    private void showOptions() {
        if (!isOptionsVisible()) {
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.setY(-optionsLayout.getHeight());
            optionsLayout.setAlpha(0);
            optionMenuIcon.setColorFilter(contrastInvertColor);
            optionsLayout.animate().setDuration(200).translationY(0).alpha(1).setListener(null);
        }
    }

    private void setReadOnlyMode() {
        editButton.setText(editButton.getContext().getResources().getString(R.string.new_text_edit));
        titleInput.setEnabled(false);
        numberInput.setEnabled(false);
    }

    /**
     * Relabels the button as save and moves focus to the title, so the next tap on the same button
     * saves.
     */
    private void setEditMode() {
        editButton.setText(editButton.getContext().getResources().getString(R.string.new_text_save));
        titleInput.setEnabled(true);
        numberInput.setEnabled(true);
        titleInput.requestFocus();
    }

    /**
     * Puts the row back to the state the constructor leaves it in. The adapter calls this when a
     * recycled holder is rebound.
     */
    public void resetItem(int pos){
        hideOptions();
        setReadOnlyMode();
    }

    public void setPhone(String phone) {
        numberInput.setText(phone);
    }

    public void setShareChecked(boolean checked) {
        shareSwitch.setChecked(checked);
    }

    public void setName(String name) {
        this.titleInput.setText(name);
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap changes nothing, not even the local mode or panel.
        if (listener != null) {
            // RecyclerView reports NO_POSITION (-1) while a row is being removed or its layout is
            // pending, and that value is passed on as is.
            int adapterPosition = getAdapterPosition();
            switch (v.getId()) {
                case R.id.deleteContact:
                    listener.onContactDeleted(adapterPosition);
                    return;
                case R.id.editContact:
                    // The button is a toggle. The first tap enables editing. The second tap makes
                    // the fields read-only, then reports the text currently in both fields.
                    if (isEditing()) {
                        setReadOnlyMode();
                        listener.onContactEdited(getAdapterPosition(), titleInput.getText().toString(), numberInput.getText().toString());
                    } else {
                        setEditMode();
                    }
                    break;
                case R.id.optionMenu:
                    // A tap while the panel is already open falls through to the hide below.
                    if (!isOptionsVisible()) {
                        showOptions();
                        listener.onOptionsClicked(adapterPosition);
                        return;
                    }
                    break;
                case R.id.switchShareDetails:
                    // The switch has already flipped by the time its click listener runs, so
                    // isChecked is the new state.
                    listener.onShareToggled(getAdapterPosition(), shareSwitch.isChecked());
                    return;
                default:
                    return;
            }
            // after an edit action or a second tap on the menu the options are hidden
            hideOptions();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done can only come from the number field while it is enabled, so it acts as a save tap:
        // the fields become read-only, the edit is reported and the panel hides.
        if(actionId == EditorInfo.IME_ACTION_DONE) editButton.callOnClick();
        // returning false will allow the keyboard to hide
        return false;
    }

    /**
     * Every position passed to these callbacks is the holder's adapter position at the moment of
     * the tap.
     */
    public interface ContactActionListener {
        void onOptionsClicked(int position);

        void onShareToggled(int position, boolean isChecked);

        void onContactEdited(int position, String name, String phone);

        void onContactDeleted(int position);
    }
}

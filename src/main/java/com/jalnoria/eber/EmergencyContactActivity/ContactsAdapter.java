/*
 * Shows the contact list in a RecyclerView and remembers which row's options panel is open. The
 * adapter handles the options callback itself and leaves share, edit and delete to a subclass.
 * Each holder it creates gets the adapter as its listener.
 */
package com.jalnoria.eber.EmergencyContactActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.queencar.users.R;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements ContactViewHolder.ContactActionListener {
    private int previousPosition = -1;
    /**
     * -1 means that no row is expanded.
     */
    private int expandedPosition = -1;
    private ArrayList<EmergencyContact> contacts;

    /**
     * Sorts the caller's list in place and keeps that same list. Contacts the caller appends later
     * appear after a notify call but are not re-sorted.
     */
    ContactsAdapter(ArrayList<EmergencyContact> contacts) {
        Collections.sort(contacts, ContactIdComparator.INSTANCE);
        this.contacts = contacts;
    }

    @Override
    public void onOptionsClicked(int position) {
        // Opening another row rebinds the previously expanded row so that its panel resets. A
        // repeat tap on the same row changes nothing here.
        if (expandedPosition != position) {
            notifyItemChanged(expandedPosition);
            previousPosition = expandedPosition;
            expandedPosition = position;
        }
    }

    /**
     * Clears the expansion and rebinds every row, so all open panels and edit modes are reset.
     */
    public void clearExpandedPosition() {
        previousPosition = expandedPosition;
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Resets every row but the expanded one, leaving the newly opened row's panel alone; a
        // recycled holder so drops the open panel or edit mode of the row it showed before.
        if (position != expandedPosition) {
            holder.resetItem(expandedPosition);
        }
        holder.setPhone(contacts.get(position).getPhone());
        holder.setName(contacts.get(position).getName());
        // A share flag of 1 checks the switch; any other value leaves it unchecked.
        holder.setShareChecked(contacts.get(position).getIsAlwaysShareRideDetail() == 1);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_item_emergency_contact, parent, false);
        return new ContactViewHolder(view, this);
    }
}

/*
 * Orders emergency contacts by their ids through one shared instance; ids are compared as strings,
 * so "10" sorts before "9".
 */
package com.jalnoria.eber.EmergencyContactActivity;

import com.jalnoria.eber.models.datamodels.EmergencyContact;

import java.util.Comparator;

public final class ContactIdComparator implements Comparator<EmergencyContact> {

    public static final ContactIdComparator INSTANCE = new ContactIdComparator();

    private ContactIdComparator() {
    }

    @Override
    public final int compare(EmergencyContact o1, EmergencyContact o2) {
        return o1.getId().compareTo(o2.getId());
    }
}

/*
 * Callbacks reporting the checked state of a first and a second toggle.
 */
package com.jalnoria.eber.interfaces;

public interface ToggleListener {
    void onFirstToggle(boolean isChecked);
    void onSecondToggle(boolean isChecked);
}

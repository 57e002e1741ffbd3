/*
 * Callbacks reporting a slider's reset, its start and end values, and its enabled state.
 */
package com.jalnoria.eber.interfaces;

public interface SliderListener {
    void onReset();
    void onStartValue(float mStartValue);
    void onEndValue(float mEndvalue);
    void onEnabledChanged(boolean enabled);
}

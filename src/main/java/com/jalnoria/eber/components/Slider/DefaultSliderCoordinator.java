/*
 * Default slider geometry: the open Y is the start Y, and the closed Y is the start Y plus the max
 * and peek heights. A release closes once the frame passes the peek height plus half the max
 * height. For example, with peek 100 and max 1000 the threshold is 600.
 */
package com.jalnoria.eber.components.Slider;

class DefaultSliderCoordinator implements SliderCoordinator {
    @Override
    public boolean isPastMidpoint(SliderState state) {
        return state.getCurrentY() > state.getPeekHeight() + state.getMaxHeight() / 2.0f;
    }

    @Override
    public float getOpenY(SliderState state) {
        return state.getStartY();
    }

    @Override
    public float getClosedY(SliderState state) {
        return state.getStartY() + state.getMaxHeight() + state.getPeekHeight();
    }
}

/*
 * Supplies a Slider's open and closed Y targets and its release-to-close test, using its
 * SliderState.
 */
package com.jalnoria.eber.components.Slider;

public interface SliderCoordinator {
  boolean isPastMidpoint(SliderState state);

  float getOpenY(SliderState state);

  float getClosedY(SliderState state);
}

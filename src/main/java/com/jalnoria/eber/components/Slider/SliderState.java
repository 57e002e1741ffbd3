/*
 * Geometry that Slider shares with its coordinator. The start Y is fixed at construction. The
 * current Y is read live from the container. Slider overwrites the max height. The peek height is
 * fixed, and the list of panel children is kept in the order they were added.
 */
package com.jalnoria.eber.components.Slider;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SliderState {
  private final float startY;
  private final ViewGroup container;
  private final ArrayList<View> childViews = new ArrayList<>();

  /**
   * 10000 applies only until Slider's init sets the screen height.
   */
  private int maxHeight = 10000;
  /**
   * There is no setter, so the peek height stays 100.
   */
  private int peekHeight = 100;

  SliderState(ViewGroup container) {
    this.container = container;
    this.startY = container.getY();
  }

  public void addChild(View child) {
    childViews.add(child);
  }

  public int getPeekHeight() {
    return peekHeight;
  }

  public float getCurrentY() {
    return container.getY();
  }

  public float getStartY() {
    return startY;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  /**
   * Returns the live list, so callers see children added later.
   */
  public ArrayList<View> getChildViews() {
    return childViews;
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }
}

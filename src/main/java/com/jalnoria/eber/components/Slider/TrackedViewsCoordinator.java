/*
 * Positions the slider from the heights of chosen panel children, given by their index in
 * SliderState's child list. The open Y stays the default start Y. The closed Y is the start Y plus
 * the heights summed by measureTrackedViews. A release closes once the frame passes the middle of
 * the last child counted.
 */
package com.jalnoria.eber.components.Slider;

import android.view.View;

import java.util.ArrayList;

public class TrackedViewsCoordinator extends DefaultSliderCoordinator {
  /**
   * Holds both results of one measurement pass.
   */
  class ViewHeights {
    public Float totalHeight = 0.0f;
    public Float lastHeight = 0.0f;
  }

  private final int[] trackedIndices;

  public TrackedViewsCoordinator(int[] trackedIndices) {
    this.trackedIndices = trackedIndices;
  }

  private void measureTrackedViews(SliderState state, ViewHeights vh) {
    ArrayList<View> children = state.getChildViews();
    float totalHeight = 0.0f;
    float lastHeight = 0f;

    // Walks from the last added child back to the first. Example: tracked {0,1,2}, each 200 tall,
    // current Y 350. Index 2 gives a total of 200, and 350 < 200 is false. Index 1 gives 400,
    // which stops the walk with last 200. The closed Y is then start + 400, and the midpoint is
    // 300. With no tracked children, both results are 0.
    for (int childIndex = children.size(); childIndex > 0; childIndex--) {
      int index = childIndex - 1;

      if (isTracked(index)) {
        View childView = children.get(index);

        totalHeight += childView.getHeight();

        lastHeight = childView.getHeight();

        // stop measuring when we get below the current Y position
        if (state.getCurrentY() < totalHeight) {
          break;
        }
      }

    }

    vh.totalHeight = totalHeight;
    vh.lastHeight = lastHeight;
  }

  /**
   * A linear scan of the index array, so listing an index twice has no effect.
   */
  private boolean isTracked(int testIndex) {
    for (int index : trackedIndices) {
      if (index == testIndex) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isPastMidpoint(SliderState state) {
    ViewHeights vh = new ViewHeights();
    measureTrackedViews(state, vh);

    float halfCardHeight = (float) vh.lastHeight / 2.0f;
    float midpoint = vh.totalHeight - halfCardHeight;

    return state.getCurrentY() > midpoint;
  }

  @Override
  public float getClosedY(SliderState state) {
    ViewHeights vh = new ViewHeights();
    measureTrackedViews(state, vh);

    return state.getStartY() + vh.totalHeight;
  }
}

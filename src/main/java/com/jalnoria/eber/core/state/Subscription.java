/*
 * Observer contract for StateHolder: tagged state changes plus text messages.
 */
package com.jalnoria.eber.core.state;

public interface Subscription<T> {
  void onStateChanged(T state, String byAction);

  void onMessage(String message);
}

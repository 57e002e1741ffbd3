/*
 * Base Subscription whose onMessage ignores messages, so subclasses implement only onStateChanged.
 */
package com.jalnoria.eber.core.state;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractSubscription<T> implements Subscription<T> {

  @Override
  public void onMessage(String message) {
    Intrinsics.checkNotNullParameter(message, "message");
  }
}

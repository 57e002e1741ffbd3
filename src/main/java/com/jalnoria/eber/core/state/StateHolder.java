/*
 * Generic observable that keeps the latest state and a list of subscribers. notifyStateChanged
 * stores the new value, then calls each subscriber in subscription order. notifyMessage forwards
 * text without touching the value. subscribe adds a subscriber at most once and, when a current
 * value exists, replays it right away tagged "init".
 */
package com.jalnoria.eber.core.state;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public class StateHolder<T> {
  /**
   * Null until the first notifyStateChanged, so subscribers added before then get no "init"
   * replay.
   */
  private T value;
  private final ArrayList<Subscription<T>> subscribers;
  private Context context;

  protected final Context getContext() {
    return this.context;
  }

  public T getValue() {
    return this.value;
  }

  public final void notifyMessage(String message) {
    Intrinsics.checkNotNullParameter(message, "message");

    for (Subscription subscriber : this.subscribers) {
      subscriber.onMessage(message);
    }
  }

  public final void notifyStateChanged(T state, String byAction) {
    Intrinsics.checkNotNullParameter(byAction, "byAction");
    this.value = state;

    for (Subscription subscriber : this.subscribers) {
      subscriber.onStateChanged(state, byAction);
    }
  }

  public void subscribe(Subscription<T> subscription) {
    Intrinsics.checkNotNullParameter(subscription, "subscription");
    // Subscribing the same instance again does not add it twice, but it still receives the replay.
    if (!this.subscribers.contains(subscription)) {
      this.subscribers.add(subscription);
    }
    T current = this.value;
    if (current != null) {
      subscription.onStateChanged(current, "init");
    }
  }

  public void unsubscribe(Subscription<T> subscription) {
    Intrinsics.checkNotNullParameter(subscription, "subscription");
    if (this.subscribers.contains(subscription)) {
      this.subscribers.remove(subscription);
    }
  }

  public StateHolder(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    this.subscribers = new ArrayList();
  }
}

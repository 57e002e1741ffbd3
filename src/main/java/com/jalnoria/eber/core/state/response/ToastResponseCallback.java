/*
 * Base callback whose onError logs the message to analytics through AppUtils, using the context
 * held by ResponseCallback; subclasses supply only onSuccess.
 */
package com.jalnoria.eber.core.state.response;

import android.content.Context;

import com.jalnoria.eber.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public abstract class ToastResponseCallback<T extends ApiResponse> extends ResponseCallback<T> {
  public ToastResponseCallback(final Context context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  @Override
  public void onError(String message) {
    Intrinsics.checkNotNullParameter(message, "message");
    AppUtils.logErrorToAnalytics(message, super.getContext());
  }
}

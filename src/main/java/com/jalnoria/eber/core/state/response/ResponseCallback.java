/*
 * Adapts Retrofit's Callback into two hooks, onSuccess and onError. A body whose isSuccess is true
 * goes to onSuccess. An unsuccessful body yields a message built from its error code, a missing
 * body yields the request URL and method, and a transport failure yields the throwable's message.
 */
package com.jalnoria.eber.core.state.response;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T extends ApiResponse> implements Callback<T> {
  private final Context context;

  public abstract void onError(String message);

  public abstract void onSuccess(T response);

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    T data = response.body();
    if (data != null) {
      if (data.isSuccess()) {
        this.onSuccess(data);
      } else {
        int errorCode = data.getErrorCode();
        String key = "error_code_" + errorCode;
        String message = "error code: " + errorCode;
        // getIdentifier returns 0 when no "error_code_N" string exists, and getString(0) then
        // throws, so the fallback "error code: N" stays; for code 991 without such a resource, the
        // message is "error code: 991".
        try {
          // Prefer a localized message from the string resource named after the error code
          message =
              this.context.getString(
                  this.context.getResources().getIdentifier(key, "string", this.context.getPackageName()));
        } catch (Exception ignored) {
        }
        this.onError(message);
      }
    } else if (response.body() == null) {
      this.onError("invalid response " + call.request().url() + " " + call.request().method());
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable throwable) {
    // Falls back from getMessage to getLocalizedMessage and then to the literal "error", so
    // onError never receives null.
    String message = throwable.getMessage();
    if (message != null) {
      this.onError(message);
    } else {
      String msg = throwable.getLocalizedMessage();
      if (msg != null) this.onError(msg);
      else this.onError("error");
    }
  }

  protected final Context getContext() {
    return this.context;
  }

  public ResponseCallback(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
  }
}

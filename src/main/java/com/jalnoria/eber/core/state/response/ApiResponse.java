/*
 * Success flag and error code that ResponseCallback reads from every response body; EMPTY holds
 * one shared EmptyResponse instance.
 */
package com.jalnoria.eber.core.state.response;

public interface ApiResponse {
  boolean isSuccess();

  int getErrorCode();

  public static final ApiResponse.EmptyResponse EMPTY = ApiResponse.EmptyResponse.INSTANCE;

  public static final class EmptyResponse {
    static final ApiResponse.EmptyResponse INSTANCE;

    private EmptyResponse() {}

    static {
      INSTANCE = new ApiResponse.EmptyResponse();
    }
  }
}

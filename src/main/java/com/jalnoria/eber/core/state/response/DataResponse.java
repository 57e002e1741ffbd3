/*
 * Gson-mapped response envelope carrying message, data, error_code and success fields, with
 * value-style equality, hashing and string form. It implements ApiResponse so ResponseCallback can
 * tell success from failure and build an error message.
 */
package com.jalnoria.eber.core.state.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class DataResponse<T> implements ApiResponse {

  @SerializedName("message")
  private String message;
  @SerializedName("data")
  private T data;
  @SerializedName("error_code")
  private Integer errorCode;
  @SerializedName("success")
  private Boolean success;

  public final T getData() {
    return this.data;
  }

  public final Boolean getSuccess() {
    return this.success;
  }

  @Override
  public int getErrorCode() {
    Integer code = this.errorCode;
    // A missing error_code reads as 991, so ResponseCallback then looks up the string resource
    // "error_code_991".
    return code != null ? code : 991;
  }

  @Override
  public boolean isSuccess() {
    // True only when success is present and true; a null or false success counts as failure.
    return Intrinsics.areEqual(this.success, true);
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof DataResponse) {
        DataResponse that = (DataResponse) other;
        if (Intrinsics.areEqual(this.success, that.success)
            && Intrinsics.areEqual(this.errorCode, that.errorCode)
            && Intrinsics.areEqual(this.message, that.message)
            && Intrinsics.areEqual(this.data, that.data)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    int fieldHash;
    Boolean success = this.success;
    if (success != null) {
      fieldHash = success.hashCode();
    } else {
      fieldHash = 0;
    }

    // Combines success, errorCode, message and data as ((s*31 + e)*31 + m)*31 + d, with null
    // fields counted as 0. For example, success=true (Boolean hash 1231) with all other fields
    // null gives 1231*29791 = 36672721.
    byte prime = 31;
    int successHash = prime * fieldHash;
    Integer errorCode = this.errorCode;
    if (errorCode != null) {
      fieldHash = errorCode.hashCode();
    } else {
      fieldHash = 0;
    }

    int result = (successHash + fieldHash) * prime;
    String message = this.message;
    if (message != null) {
      fieldHash = message.hashCode();
    } else {
      fieldHash = 0;
    }
    result = (result + fieldHash) * prime;
    T data = this.data;
    if (data != null) {
      fieldHash = data.hashCode();
    } else {
      fieldHash = 0;
    }
    return result + fieldHash;
  }

  @Override
  public String toString() {
    return "DataResponse(success="
        + this.success
        + ", error_code="
        + this.errorCode
        + ", message="
        + this.message
        + ", data="
        + this.data
        + ")";
  }
}

/*
 * Retrofit interface declaring a JSON POST to getappkeys that returns an AppKeyResponse.
 */
package com.jalnoria.eber.core.appkeys;

import com.jalnoria.eber.models.responsemodels.AppKeyResponse;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AppKeysApi {
  @Headers({"Content-Type:application/json;charset=UTF-8"})
  @POST("getappkeys")
  Call<AppKeyResponse> fetchAppKeys();
}

/*
 * Retrofit interface declaring a JSON GET to country_list that returns a CountriesResponse.
 */
package com.jalnoria.eber.core.countries;

import com.jalnoria.eber.models.responsemodels.CountriesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface CountriesApi {
  @Headers({"Content-Type:application/json;charset=UTF-8"})
  @GET("country_list")
  Call<CountriesResponse> fetchCountries();
}

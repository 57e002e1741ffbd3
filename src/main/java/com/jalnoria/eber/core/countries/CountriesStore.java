/*
 * Loads the country list from the backend and publishes it to subscribers. loadCountries enqueues
 * the CountriesApi request on ApiClient's current Retrofit instance. The shared callback logs
 * failures to analytics. On success it wraps the list in a CountriesState and pushes it through
 * StateHolder.notifyStateChanged. CountriesState is a value holder whose equality and hash follow
 * the list.
 */
package com.jalnoria.eber.core.countries;

import android.content.Context;

import com.jalnoria.eber.core.state.StateHolder;
import com.jalnoria.eber.core.state.response.ResponseCallback;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.util.AppUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CountriesStore extends StateHolder<CountriesStore.CountriesState> {
  /**
   * Built once in the constructor and reused by every loadCountries call, so all responses go
   * through the same handlers.
   */
  private final ResponseCallback<CountriesResponse> callback;

  public final void loadCountries() {
      // Asynchronous: results arrive later on the callback, and each call starts a new request.
      ApiClient.getRetrofit().create(CountriesApi.class).fetchCountries().enqueue(callback);
  }

  public CountriesStore(final Context context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
    this.callback =
        new ResponseCallback<CountriesResponse>(context) {
          @Override
          public void onError(String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            AppUtils.logErrorToAnalytics(message, context);
          }

          @Override
          public void onSuccess(CountriesResponse response) {
            Intrinsics.checkNotNullParameter(response, "body");
            List<Country> countryList = response.getCountry();
            // A missing country list publishes nothing, which leaves the previous state in place;
            // an empty list is still published.
            if (countryList != null) {
              notifyStateChanged(new CountriesStore.CountriesState(countryList), "");
            }
          }
        };
  }

  public static final class CountriesState {
    private final List<Country> countryList;

    public final List<Country> getCountryList() {
      return this.countryList;
    }

    @Override
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof CountriesStore.CountriesState) {
          CountriesStore.CountriesState that = (CountriesStore.CountriesState) other;
          if (Intrinsics.areEqual(this.countryList, that.countryList)) {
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
      List<Country> list = this.countryList;
      return list != null ? list.hashCode() : 0;
    }

    @Override
    public String toString() {
      return "State(countryList=" + this.countryList + ")";
    }

    public CountriesState(List<? extends Country> countryList) {
      Intrinsics.checkNotNullParameter(countryList, "countryList");
      // The list is stored as given, so later changes to the caller's list show through this
      // state.
      this.countryList = (List<Country>) countryList;
    }
  }
}

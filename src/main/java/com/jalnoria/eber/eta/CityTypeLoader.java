/*
 * Fetches the list of city types for a user's position from the server and keeps the latest list
 * for lookups by id. loadCityTypes builds a JSON request, waits for ApiUrlProvider to deliver a
 * base URL, then posts the request through Retrofit asynchronously. A valid reply whose body and
 * list are not null replaces the stored list, which is then handed to the subclass through
 * onCityTypesLoaded. Failures are only logged, so the subclass hears nothing when a load fails.
 */
package com.jalnoria.eber.eta;

import android.content.Context;
import android.util.Log;

import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CityTypeLoader {
    private final Context context;
    /**
     * Empty until the first successful load; later successful loads clear and refill it, so the
     * subclass callback receives this same list object each time.
     */
    protected ArrayList<CityType> cityTypes = new ArrayList<>();

    public CityTypeLoader(Context context) {
        this.context = context;
    }


    /**
     * Find a loaded city type by id
     *
     * @param id - city type id
     * @return the city type, or null if none has this id
     */
    public CityType findCityTypeById(String id) {
        // A linear scan that returns the first match, so duplicate ids resolve to the earlier
        // entry; before any load completes it returns null.
        for (CityType cityType : cityTypes) {
            if (cityType.getId().equals(id))
                return cityType;
        }
        return null;
    }

    /**
     * Load city types for user id, token, country, latitude, longitude
     *
     * @param id        - user id
     * @param token     - user token
     * @param country   - user country
     * @param latitude  - user latitude
     * @param longitude - user longitude
     */
    public void loadCityTypes(String id, String token, String country, double latitude, double longitude) {

        JSONObject jsonObject = new JSONObject();

        // org.json's put throws JSONException for a NaN or infinite latitude or longitude; in that
        // case no request is sent and the error is only logged.
        try {
            jsonObject.put("country", country);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("user_id", id);
            jsonObject.put("token", token);

            ApiUrlProvider.getInstance().loadBaseUrl(context, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String url) {
                    ApiClient.getRetrofit()
                            .create(ApiService.class)
                            .getTypes(ApiClient.toJsonBody(jsonObject))
                            .enqueue(new Callback<TypesResponse>() {
                                @Override
                                public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                                    if (ResponseValidator.getInstance().isValidResponse(response)) {
                                        TypesResponse typesResponse = response.body();
                                        // A valid reply with a null body or a null list keeps the
                                        // previous list and skips the callback.
                                        if (typesResponse != null && typesResponse.getCityTypes() != null) {
                                            cityTypes.clear();
                                            Log.d("CityTypeLoader", "--- " + typesResponse.getCityTypes());
                                            cityTypes.addAll(typesResponse.getCityTypes());
                                            CityTypeLoader.this.onCityTypesLoaded(cityTypes);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<TypesResponse> call, Throwable t) {
                                    // Network failures are logged, and the list stays as it was.
                                    Logger.w(MapFragment.class.getSimpleName(), t);
                                }
                            });
                }
            });


        } catch (JSONException e) {
            Logger.e("MapFragment", e);
        }

    }

    abstract void onCityTypesLoaded(ArrayList<CityType> cityTypes);

}

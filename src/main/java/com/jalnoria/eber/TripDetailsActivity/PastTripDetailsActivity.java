/*
 * Shows a finished trip fetched by id from the server. onCreate reads "trip_id" from the extras,
 * and loadTripDetails posts the user id, session token and that id. On a successful response the
 * trip, car type name and provider go to the base bind methods. Without the extra no request is
 * made, and the views keep their layout state.
 */
package com.jalnoria.eber.TripDetailsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PastTripDetailsActivity extends BaseTripDetailsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // A missing bundle or key skips the request entirely.
        if (bundle != null && bundle.containsKey("trip_id")) {
            loadTripDetails(bundle.getString("trip_id"));
        }
        setToolbarIconVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the contact-us button is handled; clicks from other views do nothing.
        if (id == R.id.btnContactUs) {
            openContactUs();
        }
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void loadTripDetails(String tripId) {
        AppUtils.showProgressDialogSafe(this, "", false, null);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", PreferenceHelper.getInstance(PastTripDetailsActivity.this).getUserId());
            params.put("token", PreferenceHelper.getInstance(PastTripDetailsActivity.this).getSessionToken());
            params.put("trip_id", tripId);

            ApiUrlProvider.getInstance().loadBaseUrl(this, url -> {
                ApiClient.getRetrofit().create(ApiService.class)
                        .getTripDetail(ApiClient.toJsonBody(params))
                        .enqueue(new Callback<TripHistoryDetailResponse>() {
                            @Override
                            public void onResponse(Call<TripHistoryDetailResponse> c, Response<TripHistoryDetailResponse> response) {
                                // The dialog closes as soon as any response arrives, before
                                // validation.
                                AppUtils.dismissProgressDialog();
                                if (ResponseValidator.getInstance().isValidResponse(response) && response.body() != null) {
                                    if (response.body().isSuccess()) {
                                        bindTrip(response.body().getTrip());
                                        // The car type is shown only when both the service and its
                                        // type details are present; otherwise its views keep their
                                        // layout state.
                                        if (response.body().getTripService() != null && response.body().getTripService().getTypeDetails() != null) {
                                            showCarType(response.body().getTripService().getTypeDetails().getTypename());
                                        }
                                        bindProvider(response.body().getProvider());
                                    } else
                                        AppUtils.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                                AppUtils.dismissProgressDialog();
                                Logger.w(PastTripDetailsActivity.class.getSimpleName(), t);
                            }
                        });
            });
        } catch (JSONException e) {
            // A parameter error closes the dialog, logs the error and sends nothing.
            AppUtils.dismissProgressDialog();
            Logger.e(PastTripDetailsActivity.class.getSimpleName(), e);
        }
    }
}

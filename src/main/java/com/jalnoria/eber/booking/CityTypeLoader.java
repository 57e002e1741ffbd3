package com.jalnoria.eber.booking;

import android.view.View;

import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.fare.FareEstimate;
import com.jalnoria.eber.fare.MapServicesController;
import com.jalnoria.eber.fare.PaymentHandler;
import com.jalnoria.eber.fare.VehicleTypeSelector;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries available service types based on pickup location and country.
 * The response fills the vehicle type list, the payment gateways and the
 * fare estimate's currency and unit.
 */
public class CityTypeLoader {

    /**
     * Fields are package-private so ServiceTypeRequest and its response handler can read and
     * update them.
     */
    final MainDrawerActivity activity;
    final MapFragment fragment;
    VehicleTypeSelector typeView;
    FareEstimate priceState;
    PaymentHandler paymentPanel;
    MapServicesController mapHelper;
    /**
     * Index into typeView.cityTypes of the type marked selected after the last full load.
     */
    int selectedIndex;

    public CityTypeLoader(MapFragment fragment, MainDrawerActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Requests the service types available for the given country and pickup coordinates.
     * When kind is non-null, only types of that kind are kept (plus global types for taxi).
     */
    public void requestCityTypes(String cityName, final double pickupLatitude, final double pickupLongitude, final String kind) {
        JSONObject params = new JSONObject();
        try {
            params.put("country", cityName);
            params.put("latitude", pickupLatitude);
            params.put("longitude", pickupLongitude);
            params.put("user_id", activity.preferenceHelper.getUserId());
            params.put("token", activity.preferenceHelper.getSessionToken());
            // The list is hidden right after the request is queued and is shown again by the
            // response handler.
            ApiUrlProvider.getInstance().loadBaseUrl(fragment.getContext(), new ServiceTypeRequest(this, params, kind));
            typeView.recyclerView.setVisibility(View.GONE);
        } catch (JSONException e) {
            Logger.e("MapFragment", e);
        }
    }

    /**
     * Must be called before requestCityTypes, which uses typeView directly.
     */
    public void setDependencies(VehicleTypeSelector typeView, PaymentHandler paymentPanel, FareEstimate priceState, MapServicesController mapHelper) {
        this.typeView = typeView;
        this.priceState = priceState;
        this.paymentPanel = paymentPanel;
        this.mapHelper = mapHelper;
    }
}

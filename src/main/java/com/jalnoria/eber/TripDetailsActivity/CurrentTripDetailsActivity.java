/*
 * Shows an ongoing trip and lets the rider change its destination, either by picking an
 * autocomplete suggestion or by moving a map. onCreate reads the trip, provider, car type and
 * service type from the intent and calls setServiceType before bindTrip, which writes the labels
 * setServiceType prepares; it then starts the MapView. A selected suggestion stores its text in
 * destinationAddress, and fetchPlaceDetails resolves it to coordinates. On the map path,
 * onCameraIdle reverse-geocodes the camera centre into showAddress, and the confirm button sends
 * the stored cameraTarget. Both paths end in updateDestination, which posts the trip, user,
 * coordinates, session token and destinationAddress, while the static isMapTouched flag keeps
 * geocoding off during a drag.
 */
package com.jalnoria.eber.TripDetailsActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.adapter.PlaceAutocompleteAdapterGoogle;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.eta.TripFragment;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.CountryInfo;
import com.jalnoria.eber.util.GeocoderHelper;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.MapInitializer;
import com.jalnoria.eber.util.PlaceDetailsFetcher;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTripDetailsActivity extends BaseTripDetailsActivity implements OnMapReadyCallback {

    /**
     * Set from the intent and again in bindTrip; updateDestination reads its id and user id.
     */
    private Trip trip;
    private TextView fixedPriceView;
    private MyFontAutocompleteView destinationInputView;
    private FrameLayout mapFrameLayout;
    private TextView destinationLabelView;
    private TextView pickupLabelView;
    private ImageView targetLocationView;
    private GoogleMap googleMap;
    private CustomEventMapView mapView;
    /**
     * Full text last given to setDestinationText, sent as destination_address, while the field
     * itself shows the AppUtils.formatCommaList form.
     */
    private String destinationAddress = "";
    private LatLng sourceLatLng;
    private LatLng destinationLatLng;
    /**
     * Map centre stored by the last processed camera idle while the panel was open; null until
     * then or after a restricted-country address.
     */
    private LatLng cameraTarget;
    private String destinationLabelText;
    private String pickupLabelText;
    private PlaceAutocompleteAdapterGoogle placesAdapter;
    private PlaceDetailsFetcher placeDetailsFetcher;
    private CountryInfo countryRestrictionChecker;
    private ImageView clearDestinationView;
    private ImageView selectDestinationView;
    /**
     * Static, so all instances of this activity share it. It is true from a move event on the map
     * frame until the next up event or camera idle.
     */
    public static boolean isMapTouched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolBar();
        // Trip and Provider are read under their class names as keys, while car type and service
        // type use literal keys.
        trip = (Trip) getIntent().getSerializableExtra(Trip.class.getName());
        Provider provider = (Provider) getIntent().getSerializableExtra(Provider.class.getName());
        String strTypeName = (String) getIntent().getSerializableExtra("CarType");
        String serviceType = (String) getIntent().getSerializableExtra("ServiceType");

        // Must run before bindTrip, which copies destinationLabelText and pickupLabelText into
        // their views.
        setServiceType(serviceType);
        bindTrip(trip);
        showCarType(strTypeName);
        bindProvider(provider);

        setToolbarIconVisibility(View.INVISIBLE);

        selectDestinationView.setOnClickListener(this);
        clearDestinationView.setOnClickListener(this);
        targetLocationView.setOnClickListener(this);

        placesAdapter = new PlaceAutocompleteAdapterGoogle(this);

        findViewById(R.id.btnTripDestinationConfirm).setOnClickListener(this);

        // Attaches placesAdapter, so it must follow the adapter's creation above.
        setupDestinationInput();
        // The panel starts hidden. With false, showDestinationPanel does not touch googleMap,
        // which stays null until onMapReady.
        showDestinationPanel(false);

        // The MapView gets its lifecycle forwarded, starting here and going on in onResume,
        // onPause, onDestroy and onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        placeDetailsFetcher = new PlaceDetailsFetcher(preferenceHelper.getGoogleKey());
        countryRestrictionChecker = new CountryInfo(this);
    }

    /**
     * Reads index 0 as latitude and index 1 as longitude, so [12.97, 77.59] becomes LatLng(12.97,
     * 77.59). A null list, a list with fewer than two entries or a null entry yields null, which
     * moveToSourceLocation and showDestinationPanel treat as no location.
     */
    private LatLng toLatLng(List<Double> location) {
        if (location == null || location.size() <= 1 || location.get(0) == null || location.get(1) == null) {
            return null;
        }
        return new LatLng(location.get(0), location.get(1));
    }

    /**
     * Empty ids are ignored. On success the country is checked first: a restricted place clears
     * the field and sends nothing. Otherwise its coordinates go to updateDestination together with
     * the destinationAddress that onPlaceSelected set just before. Both callbacks return early
     * once the activity is finishing.
     */
    private void fetchPlaceDetails(String placeId) {
        if (TextUtils.isEmpty(placeId)) return;

        placeDetailsFetcher.fetchPlaceDetails(placeId, new PlaceDetailsFetcher.PlaceDetailsCallback() {
            @Override
            public void onSuccess(LatLng location, String countryCode, String countryName, String placeName) {
                if (isFinishing()) return;
                if (isCountryRestricted(countryCode, countryName)) {
                    destinationInputView.getText().clear();
                    return;
                }
                updateDestination(location);
            }

            @Override
            public void onError(String errorStatus) {
                if (isFinishing()) return;
                AppUtils.showToast(getResources().getString(R.string.error_place_id), CurrentTripDetailsActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        @SuppressLint("NonConstantResourceId") int id = view.getId();
        if (id == R.id.btnContactUs) {
            openContactUs();
            return;
        }
        if (id == R.id.btnTripDestinationConfirm) {
            // cameraTarget is only set by onCameraIdle while the panel is open, and showAddress
            // clears it in a restricted country, so confirming before the camera settles, or while
            // it rests in such a country, does nothing.
            if (cameraTarget != null) {
                updateDestination(cameraTarget);
                showDestinationPanel(false);
            }
            return;
        }

        if (id == R.id.ivClearTextDestMap) {
            // Empties the field and turns typing back on.
            destinationInputView.getText().clear();
            destinationInputView.setEnabled(true);
            return;
        }

        if (id == R.id.ivTripTargetLocation) {
            // Recentres the camera on the pickup point, if the trip has one.
            moveToSourceLocation();
            return;
        }

        if (id == R.id.ivSelectDestination) {
            // This button only opens the panel; it closes through confirm or back.
            if (!isDestinationPanelVisible()) {
                showDestinationPanel(true);
            }
        }
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Suggestions come from placesAdapter, and a tap goes to onPlaceSelected. The watcher shows
     * the clear icon only while the field has text and makes it invisible otherwise.
     */
    private void setupDestinationInput() {
        destinationInputView.setAdapter(placesAdapter);
        destinationInputView.setOnItemClickListener(this::onPlaceSelected);
        destinationInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No-op.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearDestinationView.setVisibility(s.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No-op.
            }
        });
    }

    /**
     * Asks CountryInfo whether the place lies in a different country. If so, it shows a toast with
     * the restriction message and countryRestrictionChecker.getCountryName(), and returns true.
     */
    private boolean isCountryRestricted(String countryCode, String countryName) {
        if (countryRestrictionChecker.isDifferentCountry(countryCode, countryName)) {
            AppUtils.showToast(String.format("%s %s", getResources().getString(R.string.msg_country_restriction), countryRestrictionChecker.getCountryName()), this);
            return true;
        }
        return false;
    }

    private boolean isDestinationPanelVisible() {
        // The frame's visibility is the only record of whether the destination panel is open.
        return mapFrameLayout.getVisibility() == View.VISIBLE;
    }

    private void onPlaceSelected(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // The description is shown and stored in destinationAddress before the place id is
        // resolved, so the later request carries this description.
        setDestinationText(placesAdapter.getItem(position).getDescription());
        fetchPlaceDetails(placesAdapter.getPlaceId(position));
    }

    private void showAddress(Address address) {
        if (isCountryRestricted(address.getCountryCode(), address.getCountryName())) {
            // A restricted map centre cannot be confirmed.
            cameraTarget = null;
            return;
        }

        StringBuilder addressTextBuilder = new StringBuilder();
        Logger.i("ADDRESS", address.toString());

        if (address.getMaxAddressLineIndex() > 0) {
            for (int i = 0, maxLines = address.getMaxAddressLineIndex(); i < maxLines; i++) {
                addressTextBuilder.append(address.getAddressLine(i));
                addressTextBuilder.append(",");
                addressTextBuilder.append("\n");
            }
            addressTextBuilder.append(address.getCountryName());
        } else {
            addressTextBuilder.append(address.getAddressLine(0));
        }

        // Removes ",null", then any remaining "null", then "Unnamed". An empty result leaves the
        // field unchanged, but the coordinates below are still stored.
        String addressText = addressTextBuilder.toString()
                .replace(",null", "")
                .replace("null", "")
                .replace("Unnamed", "");

        if (!TextUtils.isEmpty(addressText)) {
            setDestinationText(addressText);
        }

        // Reopening the panel centres on destinationLatLng, while the confirm button sends
        // cameraTarget.
        destinationLatLng = new LatLng(address.getLatitude(), address.getLongitude());
    }

    /**
     * Runs each time the camera stops. Only when no drag is in progress and the panel is open is
     * the centre stored in cameraTarget and reverse-geocoded. The flag is reset in every case, so
     * the next idle is processed.
     */
    private void onCameraIdle() {
        if (!isMapTouched && isDestinationPanelVisible()) {
            cameraTarget = googleMap.getCameraPosition().target;
            GeocoderHelper.getInstance().reverseGeocode(this, googleMap.getCameraPosition().target, address -> showAddress(address));
        }
        setMapTouched(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupMapTouchListener() {
        // A move marks the map as touched and an up clears the mark. Returning true reports the
        // event as handled by this listener.
        mapFrameLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    setMapTouched(true);
                    break;
                case MotionEvent.ACTION_UP:
                    setMapTouched(false);
                    break;
            }
            return true;
        });
    }

    private void moveToSourceLocation() {
        // Does nothing when the trip has no pickup coordinates. Zoom 15 is the same as when the
        // panel opens.
        if (sourceLatLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(sourceLatLng).zoom(15).build()
            ));
        }
    }

    /**
     * Stores the full address but shows the AppUtils.formatCommaList form. Focusability is off
     * while the text is replaced and is turned back on afterwards.
     */
    private void setDestinationText(String address) {
        destinationInputView.setFocusable(false);
        destinationInputView.setFocusableInTouchMode(false);
        destinationAddress = address;
        destinationInputView.setText(AppUtils.formatCommaList(address), false);
        Logger.i("TRIM", AppUtils.formatCommaList(destinationAddress));
        destinationInputView.setFocusable(true);
        destinationInputView.setFocusableInTouchMode(true);
    }


    @Override
    protected void bindViews() {
        // Replaces the base layout. destinationAddressView points at the autocomplete field and
        // pickupAddressView at the map's pickup text, so the base bindTrip writes the trip
        // addresses there. totalPriceView is not assigned here and stays null.
        setContentView(R.layout.new_activity_trip_details_current);

        mapFrameLayout = findViewById(R.id.mapTripFrameLayout);
        mapView = findViewById(R.id.tripMapView);
        destinationInputView = findViewById(R.id.acDestinationTrip);

        TextView pickupAddressTextView = findViewById(R.id.tvMapPickupAddress);

        fixedPriceView = findViewById(R.id.tvTariffTripPrice);
        tripIdView = findViewById(R.id.tvTripId);
        clearDestinationView = findViewById(R.id.ivClearTextDestMap);
        selectDestinationView = findViewById(R.id.ivSelectDestination);
        targetLocationView = findViewById(R.id.ivTripTargetLocation);

        destinationLabelView = findViewById(R.id.tv_destination_location_info_current_trip_label);
        pickupLabelView = findViewById(R.id.tv_pickup_location_info_current_trip_label);

        additionalRecycler = findViewById(R.id.rcvAdditional);
        additionalRecycler.setAdapter(additionalAdapter);

        startDateView = findViewById(R.id.tvTripStartDate);
        arrivedTimeView = findViewById(R.id.tvTripArrivedTime);
        pickupAddressView = pickupAddressTextView;
        destinationAddressView = destinationInputView;
        driverNameView = findViewById(R.id.tvDriverName);
        driverRatingView = findViewById(R.id.tvDriverRating);
        carTypeView = findViewById(R.id.tvCarType);
        carModelView = findViewById(R.id.tvCarModal);
        carNumberView = findViewById(R.id.tvCarNumber);
        driverPhotoView = findViewById(R.id.ivDriverPhoto);
        ratingStarView = findViewById(R.id.ivStar);
        carTypeTitleView = findViewById(R.id.tvCarTypeTitle);
        additionalTitleView = findViewById(R.id.additionalTitle);
        driverNameTitleView = findViewById(R.id.tvDriverNameTitle);
    }

    @Override
    protected void bindTrip(Trip trip) {
        // Adds the map state to the base binding. A fixed price of zero hides the fixed price and
        // the car type view, and since showCarType never restores visibility, the car type then
        // stays hidden. The trip id line is hidden on this screen.
        super.bindTrip(trip);
        this.trip = trip;

        sourceLatLng = toLatLng(trip.getSourceLocation());
        destinationLatLng = toLatLng(trip.getDestinationLocation());

        // Fixed-fare trips lock the destination field and hide the select and clear icons; other
        // trips get them back.
        setFixedFareMode(trip.isIsFixedFare());

        if (trip.getFixedPrice() == 0) {
            carTypeView.setVisibility(View.GONE);
            fixedPriceView.setVisibility(View.GONE);
        } else {
            fixedPriceView.setText(String.format("%s %s", trip.getFixedPrice(), trip.getCurrency()));
        }

        destinationLabelView.setText(destinationLabelText);
        pickupLabelView.setText(pickupLabelText);
        tripIdView.setVisibility(View.GONE);
    }

    private void showDestinationPanel(boolean show) {
        if (show) {
            // Opening centres the camera at zoom 15 on the current destination, or on the pickup
            // point when there is none. Closing only hides the frame.
            LatLng targetLocation = destinationLatLng != null ? destinationLatLng : sourceLatLng;
            if (targetLocation != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(targetLocation).zoom(15).build()
                ));
            }
        }
        mapFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setServiceType(String serviceType) {
        // "buy" and "delivery" both label the destination as the delivery location, and "buy"
        // labels the pickup with the store string. Any other value gets the generic destination
        // and pickup labels.
        switch (serviceType) {
            case "buy":
                destinationLabelText = getString(R.string.delivery_location);
                pickupLabelText = getString(R.string.destination_location_param, getString(R.string.store));
                break;
            case "delivery":
                destinationLabelText = getString(R.string.delivery_location);
                pickupLabelText = getString(R.string.new_text_pickup_location);
                break;
            default:
                destinationLabelText = getString(R.string.destination_location_param, getString(R.string.destination));
                pickupLabelText = getString(R.string.new_text_pickup_location);
                break;
        }
    }

    private void setupMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        // This listener drives onCameraIdle, and through it reverse geocoding and cameraTarget.
        googleMap.setOnCameraIdleListener(() -> onCameraIdle());
    }

    private static void setMapTouched(boolean value) {
        isMapTouched = value;
    }

    private void setFixedFareMode(boolean isFixedFare) {
        if (isFixedFare) {
            destinationInputView.setEnabled(false);
            destinationInputView.setFocusableInTouchMode(false);
            selectDestinationView.setVisibility(View.GONE);
            clearDestinationView.setVisibility(View.GONE);
            return;
        }

        destinationInputView.setEnabled(true);
        destinationInputView.setFocusableInTouchMode(true);
        selectDestinationView.setVisibility(View.VISIBLE);
        clearDestinationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapInitializer.initialize(this, googleMap);
        Logger.i("tripFragment", "GoogleMapReady");
        // setupMap reads this.googleMap, so the field must be set before it runs.
        this.googleMap = googleMap;
        setupMap();
        if (googleMap != null)
            setupMapTouchListener();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open destination panel and leaves the screen only when the panel is
        // already closed.
        if (isDestinationPanelVisible()) {
            showDestinationPanel(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Sends the new destination with the current destinationAddress text. The progress dialog
     * shows first and is dismissed on a network failure, on an HTTP error or empty body (by
     * isValidResponse), or on a response while the activity is still open.
     */
    private void updateDestination(LatLng latLng) {
        AppUtils.showProgressDialogSafe(this, getString(R.string.msg_waiting_for_update_destination), false, null);
        JSONObject params = new JSONObject();
        try {
            params.put("trip_id", trip.getId());
            params.put("user_id", trip.getUserId());
            params.put("d_latitude", latLng.latitude);
            params.put("d_longitude", latLng.longitude);
            params.put("token", preferenceHelper.getSessionToken());
            params.put("destination_address", destinationAddress);

            // The Retrofit call is built inside the loadBaseUrl callback, after the base URL has
            // been loaded.
            ApiUrlProvider.getInstance().loadBaseUrl(this, url -> {
                ApiClient.getRetrofit().create(ApiService.class)
                        .setDestination(ApiClient.toJsonBody(params))
                        .enqueue(new Callback<UpdateDestinationResponse>() {
                            @Override
                            public void onResponse(Call<UpdateDestinationResponse> c, Response<UpdateDestinationResponse> response) {
                                // isValidResponse itself dismisses the progress dialog on an
                                // HTTP error or empty body; one arriving while finishing leaves it.
                                if (ResponseValidator.getInstance().isValidResponse(response) && response.body() != null && !isFinishing()) {
                                    // On success the server's message is shown; otherwise
                                    // AppUtils.showErrorToast gets the returned error code.
                                    if (response.body().isSuccess()) {
                                        AppUtils.showToast(response.body().getMessage(), CurrentTripDetailsActivity.this);
                                    } else {
                                        AppUtils.showErrorToast(response.body().getErrorCode(), CurrentTripDetailsActivity.this);
                                    }
                                    AppUtils.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<UpdateDestinationResponse> call, Throwable t) {
                                // A network failure is only logged and the dialog closed. Nothing
                                // on screen is changed.
                                Logger.w(TripFragment.class.getSimpleName(), t);
                                AppUtils.dismissProgressDialog();
                            }
                        });
            });
        } catch (JSONException e) {
            Logger.e("MapFragment", e);
        }
    }
}

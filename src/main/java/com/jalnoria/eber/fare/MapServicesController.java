/*
 * Drives the home map screen. It fetches server-defined labels and icons for the taxi, delivery
 * and buy buttons. Each button click passes through an optional first-time dialog, then a
 * location-permission check, then a city-type request for the pickup point. As the map's ready
 * callback it sets up the map and moves the camera to the device location, where it reverse
 * geocodes the point and places or moves the pickup marker. showRoute replaces the pickup and
 * destination markers and fits them in view, and the address bottom sheet is driven by
 * openTripRequest, the trip listener and the sheet callback, which share routeShown.
 */
package com.jalnoria.eber.fare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import com.amalbit.trail.RouteOverlayView;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.booking.AddressSaver;
import com.jalnoria.eber.booking.CityTypeLoader;
import com.jalnoria.eber.booking.NearbyProviderLoader;
import com.jalnoria.eber.booking.ReverseGeocoder;
import com.jalnoria.eber.destination.InformationDialogFragment;
import com.jalnoria.eber.ride.GeocodeTask;
import com.jalnoria.eber.ride.MarkerIconFactory;
import com.jalnoria.eber.ride.PaymentLauncher;
import com.jalnoria.eber.models.datamodels.TextViewField;
import com.jalnoria.eber.models.datamodels.TextViewFields;
import com.jalnoria.eber.models.responsemodels.SaveAddressResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.AddressSelection;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.CountryInfo;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.MapInitializer;
import com.jalnoria.eber.util.PreferenceHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the map-ready callback and the one click listener for the target and service
 * buttons; onClick dispatches on the clicked view's id.
 */
public class MapServicesController implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Kept in step with the camera by the camera-move listener set in onMapReady.
     */
    public final RouteOverlayView routeOverlay;
    public final ConstraintLayout servicesButtonsContainer;
    /**
     * Extra markers, filled from outside this class, that showRoute adds to the bounds it fits
     * alongside pickup and destination.
     */
    public ArrayList<Marker> routeMarkers;
    public LatLng pickupLatLng;
    public LatLng currentLatLng;
    /**
     * Set only in onMapReady; every method that touches the map assumes that callback has already
     * run.
     */
    public GoogleMap googleMap;
    /**
     * Created once by updatePickupMarker and then only moved; showRoute removes it and puts a new
     * address-style marker in its place.
     */
    public Marker pickupMarker;
    private PaymentLauncher paymentLauncher;

    private RideRequestPanel rideRequestPanel;
    private PickupAddressHandler pickupAddressHandler;
    private NearbyProviderLoader nearbyProviderLoader;
    private ReverseGeocoder reverseGeocoder;
    private CityTypeLoader cityTypeLoader;
    private CameraPosition cameraPosition;
    private final MapFragment fragmentHost;
    private final MainDrawerActivity activity;
    /**
     * Last chosen service, passed to each GeocodeTask; the target button sets it back to null.
     */
    private String serviceType;
    /**
     * Key used to pick label, title and text entries out of each field's maps; set at the start of
     * loadServiceFields.
     */
    private String language;

    private final Context context;
    private final View rootView;
    private final View targetLocationButton;
    private final LinearLayout taxiButton, deliveryButton, buyButton;
    private final Button confirmBuyButton;
    private final ImageView taxiImage, deliveryImage, buyImage, carIcon;
    private final TextView taxiText, deliveryText, buyText;

    private final LinearLayout selectedLocationInfo, servicesButtons, bottomSheetPickLocations;
    private final CardView bannerCard;

    /**
     * Rebuilt on each showRoute call with the markers whose bounds the camera fits.
     */
    private final ArrayList<Marker> markers;

    private Marker destinationMarker;

    private BottomSheetBehavior<View> sheetBehavior;
    private final CountryInfo countryInfo;
    /**
     * Set true when the address sheet opens or by the trip listener; once the sheet is hidden,
     * true lets the banner come back.
     */
    private boolean routeShown = false;
    private final MarkerIconFactory markerIconFactory;
    /**
     * Null until loadCarIcon's request ends, whether it succeeds or fails; until then addCarMarker
     * builds an icon from the car view's drawable.
     */
    private BitmapDescriptor markerIcon;

    /**
     * Looks up every view before loadServiceFields starts, because its response callback writes to
     * the service button views. Collaborators arrive later through setDependencies.
     */
    public MapServicesController(MapFragment fragmentHost, MainDrawerActivity mainActivity, View rootView) {
        this.activity = mainActivity;
        this.rootView = rootView;
        this.fragmentHost = fragmentHost;

        markerIconFactory = new MarkerIconFactory(fragmentHost.getContext());
        context = rootView.getContext();
        routeOverlay = rootView.findViewById(R.id.mapOverlayView);
        carIcon = rootView.findViewById(R.id.ivMapCar);
        targetLocationButton = rootView.findViewById(R.id.ivTargetLocation);

        servicesButtonsContainer = rootView.findViewById(R.id.layout_services_buttons_container);
        taxiButton = rootView.findViewById(R.id.btn_taxi);
        deliveryButton = rootView.findViewById(R.id.btn_delivery);
        buyButton = rootView.findViewById(R.id.btn_buy);
        confirmBuyButton = rootView.findViewById(R.id.btnConfirmBuy);
        taxiImage = rootView.findViewById(R.id.img_taxi);
        deliveryImage = rootView.findViewById(R.id.img_delivery);
        buyImage = rootView.findViewById(R.id.img_buy);
        taxiText = rootView.findViewById(R.id.tv_taxi);
        deliveryText = rootView.findViewById(R.id.tv_delivery);
        buyText = rootView.findViewById(R.id.tv_buy);

        selectedLocationInfo = rootView.findViewById(R.id.layout_selected_location_info);

        servicesButtons = rootView.findViewById(R.id.layout_services_buttons);
        bottomSheetPickLocations = rootView.findViewById(R.id.bottom_sheet_pick_locations);
        bannerCard = rootView.findViewById(R.id.cardBanner);

        markers = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        countryInfo = new CountryInfo(mainActivity);

        // Starts an asynchronous request; its reply or failure fills the service buttons later on
        // the main thread.
        loadServiceFields();

        setupBottomSheet();

    }

    /**
     * Callbacks handed to AddressSelection so the address sheet can drive this controller's sheet,
     * summary panel and route flag.
     */
    public interface TripRequestListener {
        void onTripAccepted(String serviceType);

        void onSheetStateChanged(int state);

        void setRouteShown(boolean shown);

        void onTripRetry(String serviceType);
    }

    /**
     * Passed as the second callback of the permission check in startService.
     */
    private void recenter() {
        moveToCurrentLocation(true);
    }

    private void updateRouteOverlay(GoogleMap map) {
        routeOverlay.onCameraMove(map.getProjection(), map.getCameraPosition());
    }

    private final TripRequestListener tripListener = new TripRequestListener() {
        // Hides the sheet, the service buttons and the toolbar. Shows the confirm button and the
        // pickup and destination summary, labelled for the service, then opens the confirm dialog.
        @Override
        public void onTripAccepted(String serviceType) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            confirmBuyButton.setVisibility(View.VISIBLE);
            showLocationInfo(activity.tripState.getPickupAddress(), activity.tripState.getDestinationAddress(), true, serviceType);
            servicesButtons.setVisibility(View.INVISIBLE);
            activity.setToolbarVisibility(View.INVISIBLE);
            rideRequestPanel.showConfirmDialog();
        }


        @Override
        public void onSheetStateChanged(int sheetState) {
            sheetBehavior.setState(sheetState);
        }

        @Override
        public void setRouteShown(boolean isRouteShown) {
            routeShown = isRouteShown;
        }

        // Works like onTripAccepted, but also redraws the route through refreshRoute and leaves
        // the confirm button and dialog untouched.
        @Override
        public void onTripRetry(String serviceType) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            rideRequestPanel.refreshRoute();
            showLocationInfo(activity.tripState.getPickupAddress(), activity.tripState.getDestinationAddress(), true, serviceType);
            servicesButtons.setVisibility(View.INVISIBLE);
            activity.setToolbarVisibility(View.INVISIBLE);
        }
    };

    /**
     * True only for STATE_EXPANDED; the collapsed, dragging, settling and hidden states all give
     * false.
     */
    public boolean isSheetExpanded() {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }


    /**
     * Marks the first-time dialog as shown and starts the service; any type other than delivery
     * sets the buy flag. It returns Unit.INSTANCE so its result can be the return value of the
     * dialog's agree callback.
     */
    private kotlin.Unit onServiceChosen(String serviceType) {
        if (serviceType.equals("delivery")) {
            activity.preferenceHelper.setDeliveryFirstClickShown(true);
        } else {
            activity.preferenceHelper.setBuyFirstClickShown(true);
        }
        startService(serviceType);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Saves each field as Gson JSON in preferences, where onClick reads it back on the first
     * delivery or buy click. A key other than the delivery one is saved as the buy text.
     */
    private void showFirstTimeTexts(TextViewFields textViewFields) {
        for (TextViewField field : textViewFields.getFields()) {
            if (field.getKey().equals("modal_first_time_click_delivery")) {
                activity.preferenceHelper.setDeliveryFirstClickText(new com.google.gson.Gson().toJson(field));
            } else {
                activity.preferenceHelper.setBuyFirstClickText(new com.google.gson.Gson().toJson(field));
            }
        }
    }


    /**
     * Builds bounds from every marker position and fits them, using the dimension as padding in
     * pixels. LatLngBounds.Builder.build throws when no point was added, so the list needs at
     * least one marker. Padding is reset first so that earlier padding does not shrink the fitted
     * area.
     */
    private void fitMarkersInView(boolean animate, ArrayList<Marker> markers) {
        googleMap.setPadding(0, 0, 0, 0);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker m : markers) {
            builder.include(m.getPosition());
        }

        LatLngBounds bounds = builder.build();
        int width = activity.getResources().getDimensionPixelSize(R.dimen.map_bound_max);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width);
        if (animate) {
            googleMap.animateCamera(cu);
        } else {
            googleMap.moveCamera(cu);
        }

    }


    /**
     * Any key other than taxi or delivery is drawn on the buy button. A language missing from a
     * field's text map makes the label null. A reply that comes after the map has left its activity
     * is dropped, as Glide refuses a destroyed activity.
     */
    private void showServiceButtons(TextViewFields textViewFields, String language) {
        if (!fragmentHost.isAdded()) {
            return;
        }
        for (TextViewField field : textViewFields.getFields()) {
            final ImageView imgService;
            final TextView tvService;
            int placholder;
            // Two fields with the same key write to one button, so the later one wins.
            if (field.getKey().equals("button_taxi")) {
                imgService = taxiImage;
                tvService = taxiText;
                placholder = R.drawable.ic_taxi;
            } else if (field.getKey().equals("button_delivery")) {
                imgService = deliveryImage;
                tvService = deliveryText;
                placholder = R.drawable.ic_delivery;
            } else {
                imgService = buyImage;
                tvService = buyText;
                placholder = R.drawable.ic_buy;
            }
            // The icon path is appended to a fixed base URL; the drawable passed to placeholder is shown
            // while loading. Default fields have no icon set, so only the placeholder appears.
            Glide.with(context)
                    .load("https://static.example/public/" + field.getIcon())
                    .placeholder(placholder)
                    .into(imgService);
            // The label comes from the field's text map under the current language key, such as
            // en.
            tvService.setText(field.getText().get(language));

        }
        // The container is shown even when no field matched, which leaves the buttons with their
        // layout defaults.
        servicesButtonsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Enables the my-location button and turns off the map toolbar and compass on a normal map.
     */
    private void configureMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setCompassEnabled(false);
    }

    /**
     * Title and text are read under the current language key. Back presses and outside touches
     * cannot dismiss the dialog, so agreeing is the way out, and agreeing runs onServiceChosen.
     */
    private void showFirstClickDialog(String serviceType, TextViewField textViewField) {
        androidx.fragment.app.DialogFragment dialog = new InformationDialogFragment(textViewField.getTitle().get(language), textViewField.getText().get(language), activity.getString(R.string.agree), () -> {
            return onServiceChosen(serviceType);
        });
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "information_dialog");
    }

    /**
     * The icon style depends on whether the trip slider is open when the marker is added.
     */
    private Marker addAddressMarker(LatLng latLng, String title) {
        MarkerOptions markerOptions = markerIconFactory.createMarkerOptions(rideRequestPanel.isTripSliderOpen(), latLng, title);
        return googleMap.addMarker(markerOptions);
    }

    /**
     * Stores the type, then asks for location permission with request code 32. The first callback
     * requests city types for the pickup point; the second recenters the map.
     */
    private void startService(String serviceType) {
        this.serviceType = serviceType;
        activity.locationHelper.checkLocationPermission(activity, 32, data -> fetchNearbyDrivers(serviceType, data), this::recenter);
    }

    private void setupBottomSheet() {
        // The sheet starts hidden, so the state callback sees a real change on the first open.
        sheetBehavior = BottomSheetBehavior.from(bottomSheetPickLocations);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Every state other than expanded shows the toolbar. The wallet is shown only when
                // a bonus end date is set and the bonus balance is non-zero, and this branch does
                // not hide it otherwise.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    activity.setToolbarVisibility(View.INVISIBLE);
                    activity.setWalletVisibility(View.INVISIBLE);


                } else {
                    activity.setToolbarVisibility(View.VISIBLE);
                    if (PreferenceHelper.getBonusEndDate() != null && PreferenceHelper.getBonusWallet() != 0) {
                        activity.setWalletVisibility(View.VISIBLE);
                    }


                }
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    activity.hideKeyboard();
                }

                // Bring the banner back once the sheet is hidden after a route was shown
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    // The banner returns only if it is INVISIBLE, not GONE, and routeShown was
                    // set.
                    if (bannerCard.getVisibility() == View.INVISIBLE && routeShown) {
                        fragmentHost.setBannerVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Uses the pickup point stored in tripState, not the data passed by the permission callback,
     * and sends it with the country and service type.
     */
    private void fetchNearbyDrivers(String serviceType, Object data) {
        cityTypeLoader.requestCityTypes(activity.tripState.getCurrentCountry(), activity.tripState.getPickupLatLng().latitude, activity.tripState.getPickupLatLng().longitude, serviceType);
    }


    /**
     * Does nothing while the activity has no location. Otherwise it requests nearby providers and
     * stores the point as the current location. Only while the trip slider is closed does the
     * point also become the pickup: it is reverse geocoded, stored in tripState, and the pickup
     * marker is moved or created. The camera then goes to the point at zoom 17.
     */
    public void moveToCurrentLocation(boolean animate) {
        Logger.i("currentLocation", "" + activity.currentLocation);

        if (activity.currentLocation != null) {
            LatLng latLng = new LatLng(activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude());
            Logger.i("MYLocation", "Lat=" + activity.currentLocation.getLatitude());
            Logger.i("MYLocation", "Lng=" + activity.currentLocation.getLongitude());
            nearbyProviderLoader.requestNearbyProviders(latLng);
            activity.tripState.setCurrentLatLng(latLng);
            if (!rideRequestPanel.isTripSliderOpen()) {
                // AsyncTask's shared thread pool runs it, so reverse geocoding from separate calls
                // is not queued behind earlier ones, and no thread is left behind per call.
                new GeocodeTask(activity, pickupAddressHandler, reverseGeocoder, serviceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latLng);
                currentLatLng = latLng;
                // Must be stored before updatePickupMarker, which reads the pickup point back from
                // tripState.
                activity.tripState.setPickupLatLng(latLng);
                updatePickupMarker();
            }
            // cameraPosition keeps the last target built here or in showRoute.
            cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17)
                    .build();
            if (animate) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Reads the position from tripState, so the pickup must be set there first. The first call
     * creates the marker with the default icon; later calls only move it.
     */
    private void updatePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.setPosition(activity.tripState.getPickupLatLng());
        } else {
            BitmapDescriptor defaultMarker = markerIconFactory.createDefaultIcon();
            pickupMarker = googleMap.addMarker(new MarkerOptions()
                    .position(activity.tripState.getPickupLatLng())
                    .title(activity.getResources().getString(R.string.text_pick_up))
                    .icon(defaultMarker));
        }
    }

    /**
     * Picks the language, then posts the user id and session token to fetch element settings.
     * Example: with no saved language code and a device language of fr, language becomes en; with
     * ar it becomes ar.
     */
    private void loadServiceFields() {
        if (!PreferenceHelper.getInstance(activity).getLanguageCode().equals("")) {
            language = PreferenceHelper.getInstance(activity).getLanguageCode();
        } else {
            language = !Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar") ? "en" : "ar";
        }

        JSONObject job = new JSONObject();
        try {
            job.put("user_id", PreferenceHelper.getInstance(context).getUserId());
            job.put("token", PreferenceHelper.getInstance(context).getSessionToken());

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        ApiClient.getRetrofit().create(ApiService.class)
                .getElementsSettings(ApiClient.toJsonBody(job))
                .enqueue(new Callback<DataResponse<TextViewFields>>() {
                    @Override
                    public void onResponse(Call<DataResponse<TextViewFields>> call, Response<DataResponse<TextViewFields>> response) {
                        // Requires a body, a success flag that is true, and data. An HTTP error
                        // leaves the body null and falls back to the defaults.
                        if (response.body() != null && response.body().getSuccess() != null && response.body().getSuccess()
                                && response.body().getData() != null) {
                            TextViewFields textViewFields = new TextViewFields(new ArrayList<>());
                            TextViewFields firstTimeTexts = new TextViewFields(new ArrayList<>());
                            // Only the three button keys and the two first-click keys are kept;
                            // every other key is dropped.
                            for (TextViewField field : response.body().getData().getFields()) {
                                if (field.getKey().equals("button_taxi") || field.getKey().equals("button_delivery") || field.getKey().equals("button_buy")) {
                                    textViewFields.getFields().add(field);
                                } else if (field.getKey().equals("modal_first_time_click_delivery") || field.getKey().equals("modal_first_time_click_buy")) {
                                    firstTimeTexts.getFields().add(field);
                                }
                            }
                            showFirstTimeTexts(firstTimeTexts);
                            showServiceButtons(textViewFields, language);
                        } else {
                            showServiceButtons(defaultServiceFields(), language);
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<TextViewFields>> call, Throwable t) {
                        // A network or parse failure shows the same built-in buttons as an
                        // unsuccessful reply.
                        showServiceButtons(defaultServiceFields(), language);
                    }
                });
    }

    /**
     * Built-in taxi, delivery and buy fields with no icon. en and ar both hold the same resource
     * string, which follows the app's current locale, so either language key finds a label.
     */
    private TextViewFields defaultServiceFields() {
        TextViewFields defaultTextViews = new TextViewFields(new ArrayList<>());
        TextViewField firstTextView = new TextViewField();
        firstTextView.setKey("button_taxi");
        firstTextView.getText().put("en", activity.getString(R.string.taxi));
        firstTextView.getText().put("ar", activity.getString(R.string.taxi));
        defaultTextViews.getFields().add(firstTextView);

        TextViewField secondTextView = new TextViewField();
        secondTextView.setKey("button_delivery");
        secondTextView.getText().put("en", activity.getString(R.string.delivery));
        secondTextView.getText().put("ar", activity.getString(R.string.delivery));
        defaultTextViews.getFields().add(secondTextView);


        TextViewField thirdTextView = new TextViewField();
        thirdTextView.setKey("button_buy");
        thirdTextView.getText().put("en", activity.getString(R.string.buy));
        thirdTextView.getText().put("ar", activity.getString(R.string.buy));
        defaultTextViews.getFields().add(thirdTextView);

        return defaultTextViews;

    }

    /**
     * Fallback dialog text used when no first-click text was saved. Delivery gets its own strings
     * and any other type gets the buy strings, stored under both en and ar.
     */
    private TextViewField defaultFirstClickField(String serviceType) {
        TextViewField defaultServiceDialogTexts = new TextViewField();

        if (serviceType.equals("delivery")) {
            defaultServiceDialogTexts.getTitle().put("en", activity.getString(R.string.default_delivery_first_click_title));
            defaultServiceDialogTexts.getTitle().put("ar", activity.getString(R.string.default_delivery_first_click_title));

            defaultServiceDialogTexts.getText().put("en", activity.getString(R.string.default_delivery_first_click_message));

            defaultServiceDialogTexts.getText().put("ar", activity.getString(R.string.default_delivery_first_click_message));

        } else {
            defaultServiceDialogTexts.getTitle().put("en", activity.getString(R.string.default_buy_first_click_title));

            defaultServiceDialogTexts.getTitle().put("ar", activity.getString(R.string.default_buy_first_click_title));

            defaultServiceDialogTexts.getText().put("en", activity.getString(R.string.default_buy_first_click_message));

            defaultServiceDialogTexts.getText().put("ar", activity.getString(R.string.default_buy_first_click_message));


        }

        return defaultServiceDialogTexts;

    }


    /**
     * Uses the icon cached by loadCarIcon when there is one; otherwise it converts the car view's
     * current drawable on every call. The rotation goes to the marker unchanged.
     */
    public Marker addCarMarker(LatLng latLng, float rotation) {
        if (markerIcon != null) {
            return googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon)
                    .rotation(rotation));
        } else {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(carIcon.getDrawable()));
            return googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(bitmapDescriptor)
                    .rotation(rotation));
        }

    }


    /**
     * Clears the fitted-marker list, then replaces each given marker; a null destination removes
     * the old destination marker. The camera moves only when animate is false. With a destination
     * it fits pickup, destination and routeMarkers; without one it centres on the pickup point at
     * zoom 17.
     */
    public void showRoute(LatLng pickupLatLng, LatLng destinationLatLng, boolean animate) {

        markers.clear();

        if (pickupLatLng != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            pickupMarker = addAddressMarker(pickupLatLng, activity.tripState.getTrimedPickupAddress());
            markers.add(pickupMarker);
        }
        if (destinationLatLng != null) {
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            destinationMarker = addAddressMarker(destinationLatLng, activity.tripState.getTrimedDestinationAddress());
            markers.add(destinationMarker);
            markers.addAll(routeMarkers);

            if (!animate) {
                try {
                    // A camera error here is logged rather than passed to the caller.
                    fitMarkersInView(true, markers);
                } catch (Exception ex) {
                    Logger.e("tripFragment", ex);
                }
            }

        } else {
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (!animate) {
                googleMap.setPadding(0, 0, 0, 0);
                cameraPosition = new CameraPosition.Builder()
                        .target(activity.tripState.getPickupLatLng())
                        .zoom(17)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        // A route is requested only when both ends are given.
        if (pickupLatLng != null && destinationLatLng != null) {
            // Points shifted slightly north of both markers
            LatLng pickup = new LatLng(pickupLatLng.latitude + 0.0006, pickupLatLng.longitude);
            LatLng destination = new LatLng(destinationLatLng.latitude + 0.0006, destinationLatLng.longitude);
            ArrayList<LatLng> latLngList = new ArrayList<>();
            latLngList.add(pickup);
            latLngList.add(pickup);
            latLngList.add(destination);
            latLngList.add(destination);

            // The route is drawn only once per request
            if (rideRequestPanel.trackingEnabled) {
                rideRequestPanel.trackingEnabled = false;
                rideRequestPanel.routeDrawer.drawRoute(pickupLatLng, destinationLatLng, activity.preferenceHelper.getIsUserPath());
            }
        }


    }


    /**
     * Loads the icon at the given path as a bitmap of the configured car icon size, cached on
     * disk. Both listener methods return true, which in Glide keeps the result off the target. The
     * car view therefore keeps the placeholder, while markerIcon gets the loaded bitmap, or the
     * placeholder drawable as a bitmap on failure.
     */
    public void loadCarIcon(String url) {

        // The application context ties the request to the app rather than to the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(("https://static.example/public/" + url))
                .override(activity.getResources().getInteger(R.integer.car_icon_width), activity.getResources().getInteger(R.integer.car_icon_height))
                .placeholder(R.drawable.ic_car_plaseholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.vectorToBitmap(activity, R.drawable.ic_car_plaseholder));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        markerIcon = BitmapDescriptorFactory.fromBitmap(resource);
                        return true;
                    }
                })
                .into(carIcon);
    }


    /**
     * Expands the sheet only when it is hidden, and hides the banner if it is visible. routeShown
     * is set on every call, and each call builds a new AddressSelection with the trip listener.
     */
    public void openTripRequest(String serviceType) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            if (bannerCard.getVisibility() == View.VISIBLE) {
                fragmentHost.setBannerVisibility(View.INVISIBLE);
            }
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        routeShown = true;
        new AddressSelection(activity, rootView, tripListener, serviceType);
    }


    /**
     * Fills the summary panel with both addresses and labels chosen by service. Taxi labels a
     * pickup and a destination, delivery labels a pickup and a delivery location, and any other
     * type labels a store and a delivery location. Passing false for isShow removes the panel from
     * the layout.
     */
    public void showLocationInfo(String pickupLocation, String destinationLocation, boolean isShow, String serviceType) {
        if (isShow) {
            selectedLocationInfo.setVisibility(View.VISIBLE);
            ((TextView) selectedLocationInfo.findViewById(R.id.tv_pickup_location_info)).setText(pickupLocation);

            ((TextView) selectedLocationInfo.findViewById(R.id.tv_destination_location_info)).setText(destinationLocation);
            String destinationLabel, pickupLabel;
            // serviceType must be non-null here, since equals is called on it.
            if (serviceType.equals("taxi")) {
                destinationLabel = activity.getString(R.string.destination_location_param, activity.getString(R.string.destination));
                pickupLabel = activity.getString(R.string.destination_location_param, activity.getString(R.string.pickup));
            } else if (serviceType.equals("delivery")) {
                destinationLabel = activity.getString(R.string.delivery_location);
                pickupLabel = activity.getString(R.string.destination_location_param, activity.getString(R.string.pickup));
            } else {
                destinationLabel = activity.getString(R.string.delivery_location);
                pickupLabel = activity.getString(R.string.destination_location_param, activity.getString(R.string.store));
            }
            ((TextView) selectedLocationInfo.findViewById(R.id.tv_pickup_location_info_label)).setText(pickupLabel);
            ((TextView) selectedLocationInfo.findViewById(R.id.tv_destination_location_info_label)).setText(destinationLabel);

        } else {
            selectedLocationInfo.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Example: a first delivery tap with no saved text shows the built-in delivery dialog;
        // after the user agrees, later taps start the service at once.
        String type = null;
        switch (v.getId()) {
            case R.id.ivTargetLocation:
                activity.locationHelper.startLocationUpdates();
                // Cleared so that the geocode task started by moveToCurrentLocation runs with no
                // service type.
                serviceType = null;
                moveToCurrentLocation(true);
                break;

            case R.id.btn_taxi:
                startService("taxi");
                break;


            case R.id.btn_delivery:
                type = "delivery";
                // The first click shows an information dialog before the service starts
                if (!activity.preferenceHelper.isDeliveryFirstClickShown()) {
                    String json = activity.preferenceHelper.getDeliveryFirstClickText();
                    final TextViewField firstTextView;
                    // An empty string means showFirstTimeTexts never saved a delivery text, so the
                    // built-in text is used.
                    if (!json.equals("")) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type1 = new com.google.gson.reflect.TypeToken<TextViewField>() {
                        }.getType();
                        firstTextView = gson.fromJson(json, type1);
                    } else {
                        firstTextView = defaultFirstClickField(type);
                    }
                    showFirstClickDialog(type, firstTextView);
                } else {
                    startService(type);
                }
                break;


            case R.id.btn_buy:

                type = "buy";
                // Same flow as delivery, using the buy flag and the buy text.
                if (!activity.preferenceHelper.isBuyFirstClickShown()) {
                    String json2 = activity.preferenceHelper.getBuyFirstClickText();
                    final TextViewField firstTextView2;
                    if (!json2.equals("")) {
                        com.google.gson.Gson gson1 = new com.google.gson.Gson();
                        Type type2 = new com.google.gson.reflect.TypeToken<TextViewField>() {
                        }.getType();
                        firstTextView2 = gson1.fromJson(json2, type2);
                    } else {
                        firstTextView2 = defaultFirstClickField(type);
                    }
                    showFirstClickDialog(type, firstTextView2);
                } else {
                    startService(type);
                }
                break;


        }


    }

    /**
     * Order matters. The map is stored and set up first, cleared of earlier markers and linked to
     * the overlay. Only then is the camera moved, without animation, to the device location.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        MapInitializer.initialize(activity, map);

        googleMap = map;
        Logger.i("MapFragment", "GoogleMapReady");
        configureMap();

        googleMap.clear();

        // Each camera move passes the new projection and position to the route overlay so the
        // drawn trail follows the map.
        map.setOnCameraMoveListener(() -> updateRouteOverlay(map));

        map.setOnCameraIdleListener(() -> {
        });
        moveToCurrentLocation(false);


    }

    /**
     * Hides the sheet rather than collapsing it; through the sheet callback this restores the
     * toolbar and may bring back the banner.
     */
    public void collapseSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Must be called before onMapReady and before any click, since the map callback and the click
     * handlers use these collaborators. The click listeners are attached only here.
     */
    public void setDependencies(PaymentLauncher paymentLauncher, RideRequestPanel rideRequestPanel, PickupAddressHandler pickupAddressHandler, NearbyProviderLoader nearbyProviderLoader, ReverseGeocoder reverseGeocoder, CityTypeLoader cityTypeLoader) {
        this.paymentLauncher = paymentLauncher;
        this.rideRequestPanel = rideRequestPanel;
        this.pickupAddressHandler = pickupAddressHandler;
        this.nearbyProviderLoader = nearbyProviderLoader;
        this.reverseGeocoder = reverseGeocoder;
        this.cityTypeLoader = cityTypeLoader;

        targetLocationButton.setOnClickListener(this);
        taxiButton.setOnClickListener(this);
        deliveryButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // The saved-address response is passed to pickupAddressHandler.loadSavedAddresses.
        new AddressSaver(activity, activity.preferenceHelper.getUserId(), activity.preferenceHelper.getSessionToken()) {
            @Override
            public void onAddressSaved(SaveAddressResponse response) {
                pickupAddressHandler.loadSavedAddresses(response);
            }
        };
    }


}

/*
 * Drives the ride request card on the map screen: the request and driver-search sliders, the ride
 * now or schedule button, the buy confirm button and the animated route overlay. A ride now tap
 * goes through requestRide, which reads the button text to choose an instant request, possibly
 * after surge or fixed-rate prompts, or a scheduled request. Purchase cost and note come from
 * BuyDetailsDialog, and confirming them refreshes the route. refreshRoute clears the map, starts
 * nearby-provider polling, opens the card and asks RouteDrawer for a path, which comes back
 * through onRouteReady to be drawn. setDependencies must run before any of this, because these
 * steps use the collaborators it stores.
 */
package com.jalnoria.eber.fare;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.amalbit.trail.Route;
import com.amalbit.trail.RouteOverlayView;
import com.jalnoria.eber.booking.InstantTripRequest;
import com.jalnoria.eber.booking.ScheduledTripRequest;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.Slider.Slider;
import com.jalnoria.eber.destination.BuyDetailsDialog;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.models.datamodels.SurgeResult;
import com.jalnoria.eber.ride.SurgeCalculator;
import com.jalnoria.eber.route.RouteDrawer;
import com.jalnoria.eber.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.queencar.users.R;

import java.util.List;

import kotlin.Unit;

public class RideRequestPanel implements
        View.OnClickListener, RouteDrawer.RouteCallback {

    /**
     * Callbacks that switch the screen between choosing a ride and waiting for a driver; the
     * statusListener field implements them.
     */
    public interface TripStatusListener {
        void onSearchDismissed();

        void onDriverAssigned();
    }

    private final MapFragment ownerHost;
    private final MainDrawerActivity drawerActivity;
    private final Slider tripRequestSlider;
    private final Slider driverSearchSlider;
    public final MyFontTextView etaText;
    public final MyFontButton rideNowButton;
    private final Button confirmBuyButton;
    private final LinearLayout servicesButtons;
    private ImageView backArrow;
    private final CardView bannerCard;
    private final LinearLayout selectedLocationInfo;

    public RouteDrawer routeDrawer;
    private MapServicesController mapController;
    private FareEstimate fareEstimator;
    private VehicleTypeSelector cityTypeState;
    private NearProviderPoller nearProviderPoller;
    private RideLaterPicker rideLaterPicker;
    private SurgeCalculator surgeCalculator;
    private InstantTripRequest requestPanelHelper;
    private ScheduledTripRequest rideRequester;

    /**
     * Null while no purchase cost is set; the back arrow reads it for the "buy" service.
     */
    private String purchaseCost;
    private String purchaseNote;
    private BuyDetailsDialog confirmDialog;

    /**
     * The single animated route on the map; drawRoute and resetUi remove it before replacing or
     * clearing it.
     */
    private Route routeOverlay = null;
    /**
     * The trip that a "payment pending" reply (error 464) names.
     */
    public String pendingTag = "";
    /**
     * Whether the request slider was closed when the last trip status poll started.
     */
    public boolean requestActive;
    /**
     * Set by the ride now tap; cleared by the create-trip reply, by a fare prompt taking over, and
     * by resetUi.
     */
    public boolean rideRequested = false;
    /**
     * resetUi sets this back to true.
     */
    public boolean trackingEnabled = true;
    public TripStatusListener statusListener = new TripStatusListener() {
        @Override
        public void onSearchDismissed() {
            driverSearchSlider.close();
            tripRequestSlider.open();
            selectedLocationInfo.setVisibility(View.VISIBLE);
            drawerActivity.setToolbarVisibility(View.INVISIBLE);
            ownerHost.setBannerVisibility(View.INVISIBLE);
        }

        @Override
        public void onDriverAssigned() {
            TextView status = driverSearchSlider.findViewById(R.id.tv_trip_status);
            status.setText(R.string.dialog_driver_detail_text);
            status.setVisibility(View.VISIBLE);
            driverSearchSlider.findViewById(R.id.layout_trip_status).setVisibility(View.VISIBLE);
            driverSearchSlider.open();
            drawerActivity.setToolbarVisibility(View.VISIBLE);
            tripRequestSlider.close();
            selectedLocationInfo.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Both sliders start closed and fixed. The RouteDrawer gets this panel as its callback, so
     * computed paths arrive in onRouteReady.
     */
    public RideRequestPanel(MapFragment mapFragment,
                            MainDrawerActivity drawerActivity,
                            View rootView) {
        ownerHost = mapFragment;
        this.drawerActivity = drawerActivity;
        tripRequestSlider = rootView.findViewById(R.id.tripRequestSlider);
        tripRequestSlider.setSliderButtonVisible(true);
        tripRequestSlider.snapClosed();
        tripRequestSlider.setFixed(true);
        driverSearchSlider = rootView.findViewById(R.id.sliderDriverSearching);
        driverSearchSlider.snapClosed();
        driverSearchSlider.setFixed(true);
        rootView.findViewById(R.id.btnCancelDrive).setOnClickListener(this);
        etaText = rootView.findViewById(R.id.tvEtaValue);
        rideNowButton = rootView.findViewById(R.id.btnRideNow);
        confirmBuyButton = rootView.findViewById(R.id.btnConfirmBuy);
        servicesButtons = rootView.findViewById(R.id.layout_services_buttons);
        backArrow = rootView.findViewById(R.id.iv_back_arrow_location_info_layout);
        bannerCard = rootView.findViewById(R.id.cardBanner);
        backArrow.setOnClickListener(this);
        bannerCard.setOnClickListener(this);
        confirmBuyButton.setOnClickListener(this);
        rideNowButton.setOnClickListener(this);
        selectedLocationInfo = rootView.findViewById(R.id.layout_selected_location_info);
        routeDrawer = new RouteDrawer(drawerActivity, this);
    }

    /**
     * Drops the pickup marker reference, resets the fare text, and puts the button back to "ride
     * now" without touching its enabled state or alpha.
     */
    private void resetFormFields() {
        mapController.googleMap.setPadding(0, 0, 0, 0);
        mapController.pickupMarker = null;
        fareEstimator.fareEstimateText.setText(ownerHost
                .getString(R.string.text_fare_est));
        updateRideButton(false);
    }

    /**
     * Hiding the confirm button here marks that purchase cost and note are set; other methods
     * read that visibility as that flag.
     */
    private void setPurchaseDetails(String cost, String note) {
        purchaseCost = cost;
        purchaseNote = note;
        confirmBuyButton.setVisibility(View.INVISIBLE);
        refreshRoute();
    }

    /**
     * A new dialog is built on each call, prefilled with the current cost and note, which are null
     * after a clear. Confirm stores them and refreshes the route; the cancel button and a cancel
     * both clear them.
     */
    public void showConfirmDialog() {
        confirmDialog = new BuyDetailsDialog(
                purchaseCost,
                purchaseNote,
                drawerActivity,
                (cost, note) -> onPurchaseConfirmed(cost, note),
                () -> onConfirmCancel()
        );
        confirmDialog.setOnCancelListener(d -> onDialogDismiss(d));
        confirmDialog.show();
    }

    private void resetRideState() {
        tripRequestSlider.open();
        // The vehicle-type slide-in plays only for services other than "buy" and "delivery".
        if (!drawerActivity.preferenceHelper.getServiceType().equals("buy")
                && !drawerActivity.preferenceHelper.getServiceType().equals("delivery")) {
            cityTypeState.playSlideInAnimation();

        }
    }

    /**
     * Showing the confirm button again marks that no purchase details are set, and collapsing the open card
     * resets the form.
     */
    private void clearPurchaseDetails() {
        purchaseCost = null;
        purchaseNote = null;
        confirmBuyButton.setVisibility(View.VISIBLE);
        collapseIfOpen();
    }

    /**
     * Removes the previous overlay first, so at most one route is on the map. If a color is
     * missing, the exception is caught and no new route is drawn, and the old one is already gone.
     */
    private void drawRoute(List<LatLng> path) {
        try {
            if (routeOverlay != null) {
                routeOverlay.remove();
                routeOverlay = null;
            }

            int shadowColor =
                    drawerActivity.getResources().getColor(R.color.color_shadow);
            int traceColor =
                    drawerActivity.getResources().getColor(R.color.color_text_grey);
            int trailColor =
                    drawerActivity.getResources().getColor(R.color.color_text_contrast);

            Route.Builder builder =
                    new Route.Builder(
                            mapController.routeOverlay);

            // The overlay is built from the map's camera and projection at this moment.
            routeOverlay = builder
                    .setRouteType(RouteOverlayView.RouteType.PATH)
                    .setCameraPosition(mapController.googleMap.getCameraPosition())
                    .setProjection(mapController.googleMap.getProjection())
                    .setLatLngs(path)
                    .setRouteShadowColor(shadowColor)
                    .setBottomLayerColor(traceColor)
                    .setTopLayerColor(trailColor)
                    .create();

        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void requestRide() {
        requestActive = false;
        // The button text picks the path: updateRideButton(true) changes it to the schedule text,
        // so anything other than exactly "ride now" sends a scheduled request.
        if (ownerHost.getString(R.string.text_ride_now)
                .equals(rideNowButton.getText().toString())) {
            boolean isSurge = false;
            SurgeResult result = null;
            // Surge is checked only when a vehicle type is selected; with none, isSurge stays
            // false and result stays null.
            if (cityTypeState.selectedType != null) {
                result = surgeCalculator.calculateSurge(cityTypeState.selectedType.getSurgeHours(),
                        drawerActivity.currentTrip.getServerTime(),
                        drawerActivity.currentTrip.getCityTimeZone(),
                        false, 0);
                isSurge = result.getIsSurge() == 1;
            }
            // For an instant ride, a surge dialog comes first, then the fixed-rate prompt, and
            // only then a direct request. The first argument is true when a destination address is
            // set.
            if (isSurge) {
                fareEstimator.showSurgeDialog(result.getSurgeMultiplier(),
                        false);
            } else if (drawerActivity.currentTrip.isAskFroFixedRate()) {
                fareEstimator.showFixedRateDialog(false);
            } else {
                requestPanelHelper.requestTrip(!TextUtils.isEmpty(
                        drawerActivity.tripState.getDestinationAddress()),
                        false, purchaseCost, purchaseNote);
            }
        } else {
            // A scheduled ride was already checked for surge when its time was chosen, so only the
            // fixed-rate prompt remains.
            if (drawerActivity.currentTrip.isAskFroFixedRate()) {
                fareEstimator.showFixedRateDialog(true);
            } else {
                rideRequester.requestTrip(!TextUtils.isEmpty(
                        drawerActivity.tripState.getDestinationAddress()),
                        false, purchaseCost, purchaseNote);
            }
        }
    }

    /**
     * Closes both sliders, drops the route overlay and clears every marker and shape from the map.
     * It moves the camera to the current location only while the confirm button is hidden. It also
     * clears rideRequested so a new tap can request again.
     */
    private void resetUi() {
        tripRequestSlider.close();
        driverSearchSlider.close();
        if (routeOverlay != null) {
            routeOverlay.remove();
            routeOverlay = null;
            trackingEnabled = true;
        }
        trackingEnabled = true;
        // The service view shows only when the city has vehicle types.
        ownerHost.updateServiceView(!cityTypeState.cityTypes.isEmpty());
        mapController.googleMap.clear();
        if (confirmBuyButton.getVisibility() != View.VISIBLE) {
            mapController.moveToCurrentLocation(true);
        }
        rideRequested = false;
    }

    /**
     * Returns Unit.INSTANCE because the dialog takes Kotlin function callbacks.
     */
    private Unit onPurchaseConfirmed(String cost, String note) {
        setPurchaseDetails(cost, note);
        return Unit.INSTANCE;
    }

    private Unit onConfirmCancel() {
        clearPurchaseDetails();
        return Unit.INSTANCE;
    }

    /**
     * Cancelling the dialog by back or outside tap clears the purchase details the same way as its cancel
     * button.
     */
    private void onDialogDismiss(DialogInterface d) {
        clearPurchaseDetails();
    }

    /**
     * The drawn path starts at the controller's current position, while showRoute uses the pickup;
     * refreshRoute sets the two equal first.
     */
    public void redrawRoute() {
        mapController.showRoute(drawerActivity.tripState.getPickupLatLng(),
                drawerActivity.tripState.getDestinationLatLng(), false);
        routeDrawer.drawRoute(mapController.currentLatLng,
                drawerActivity.tripState.getDestinationLatLng(),
                drawerActivity.preferenceHelper.getIsUserPath());
    }

    /**
     * Copies the current trip's pickup, and its destination if it has an address, into the trip
     * state, then refreshes the route. With no destination address, the old destination is left as
     * it was.
     */
    public void restoreLocations() {
        requestActive = false;
        drawerActivity.tripState.setPickupLatLng(new LatLng(drawerActivity.currentTrip.getSrcLatitude(),
                drawerActivity.currentTrip.getSrcLongitude()));
        drawerActivity.tripState.setPickupAddress(drawerActivity.currentTrip.getSrcAddress());
        drawerActivity.tripState.setTrimedPickupAddress(AppUtils
                .formatCommaList(drawerActivity.currentTrip.getSrcAddress()));
        if (!TextUtils.isEmpty(drawerActivity.currentTrip.getDestAddress())) {
            drawerActivity.tripState.setDestinationLatLng(new LatLng(drawerActivity.currentTrip
                    .getDestLatitude(), drawerActivity.currentTrip.getDestLongitude()));
            drawerActivity.tripState.setDestinationAddress(drawerActivity.currentTrip.getDestAddress());
            drawerActivity.tripState.setTrimedDestinationAddress(AppUtils
                    .formatCommaList(drawerActivity.currentTrip.getDestAddress()));
        }
        refreshRoute();
    }

    /**
     * Opens the request card and closes the driver-search slider, the same layout as
     * onSearchDismissed apart from the banner.
     */
    public void showDriverSearch() {
        tripRequestSlider.open();
        selectedLocationInfo.setVisibility(View.VISIBLE);
        driverSearchSlider.close();
        drawerActivity.setToolbarVisibility(View.INVISIBLE);
    }

    public void showServices() {
        ownerHost.setBannerVisibility(View.VISIBLE);
        servicesButtons.setVisibility(View.VISIBLE);
        selectedLocationInfo.setVisibility(View.INVISIBLE);
        drawerActivity.setToolbarVisibility(View.VISIBLE);
    }

    /**
     * True reopens the card. False resets the form and address and then the whole map UI through
     * resetUi, so its camera and rideRequested rules apply.
     */
    public void setRideUiActive(boolean active) {
        if (active) {
            resetRideState();
        } else {
            resetFormFields();
            // The address is reset only while no purchase details are set (confirm button hidden).
            if (confirmBuyButton.getVisibility() != View.VISIBLE) {
                drawerActivity.tripState.resetAddress();
            }
            resetUi();
        }
    }

    /**
     * The schedule text spans two lines, the schedule title then the picker's label, for example
     * "…\nTuesday at 10:30". The ride now branch leaves the enabled state and alpha unchanged.
     */
    public void updateRideButton(boolean later) {
        if (later) {
            rideNowButton.setText(ownerHost.getString(R.string.text_schedule_ride)
                    + "\n" + rideLaterPicker.scheduleLabel);
            rideNowButton.setEnabled(true);
            rideNowButton.setAlpha(1);
        } else {
            rideNowButton.setText(ownerHost.getString(R.string.text_ride_now));
        }
    }

    @Override
    public void onRouteReady(PolylineOptions options, List<LatLng> pathPoints) {
        // Paths with fewer than three points are ignored, leaving any existing overlay in place.
        if (options != null
                && options.getPoints() != null
                && options.getPoints().size() >= 3) {
            drawRoute(options.getPoints());
        }
    }

    public String getPurchaseCost() {
        return purchaseCost;
    }

    public String getPurchaseNote() {
        return purchaseNote;
    }

    /**
     * The map is cleared before anything is redrawn. pendingMapUpdate is raised and polling
     * started; a second start is a no-op. The current position is set to the pickup before
     * showRoute and routeDrawer read it.
     */
    public void refreshRoute() {
        mapController.googleMap.clear();
        cityTypeState.pendingMapUpdate= true;
        nearProviderPoller.startPolling();
        mapController.currentLatLng = drawerActivity.tripState.getPickupLatLng();
        mapController.showRoute(
                drawerActivity.tripState.getPickupLatLng(),
                drawerActivity.tripState.getDestinationLatLng(),
                false
        );
        setRideUiActive(true);
        routeDrawer.drawRoute(
                mapController.currentLatLng,
                drawerActivity.tripState.getDestinationLatLng(),
                drawerActivity.preferenceHelper.getIsUserPath()
        );
        fareEstimator.updateEstimateView();
    }

    /**
     * Must be called before the panel is used. onClick, refreshRoute and the reset methods all
     * dereference what it stores.
     */
    public void setDependencies(MapServicesController tripManager,
                                FareEstimate fareController,
                                PaymentHandler paymentController,
                                NearProviderPoller mapPooler,
                                VehicleTypeSelector cityTypeHolder,
                                RideLaterPicker rideLaterPicker,
                                SurgeCalculator surgeCalculator,
                                InstantTripRequest requestHelper,
                                ScheduledTripRequest scheduledHelper) {
        this.mapController = tripManager;
        this.fareEstimator = fareController;
        this.cityTypeState = cityTypeHolder;
        this.nearProviderPoller = mapPooler;
        this.rideLaterPicker = rideLaterPicker;
        this.surgeCalculator = surgeCalculator;
        this.requestPanelHelper = requestHelper;
        this.rideRequester = scheduledHelper;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirmBuy:
                showConfirmDialog();
                break;
            case R.id.btnCancelDrive:
                // The trip manager handles cancelling the trip.
                drawerActivity.getTripManager().checkCancellation();
                break;
            case R.id.iv_back_arrow_location_info_layout:
                // For the "buy" service with a purchase cost already entered, back reopens the confirm
                // dialog instead of closing the card.
                if (!drawerActivity.preferenceHelper.getServiceType().equals("buy") || purchaseCost == null) {
                    // Hiding the confirm button first makes the setRideUiActive(false) below reset
                    // the address and move the camera to the current location. collapseIfOpen may
                    // already have run it once while the card was open.
                    confirmBuyButton.setVisibility(View.INVISIBLE);
                    ownerHost.setBannerVisibility(View.VISIBLE);
                    selectedLocationInfo.setVisibility(View.GONE);
                    drawerActivity.setToolbarVisibility(View.VISIBLE);
                    collapseIfOpen();
                    servicesButtons.setVisibility(View.VISIBLE);
                    setRideUiActive(false);
                    break;
                }
                showConfirmDialog();
                break;
            case R.id.btnRideNow:
                // Guards against repeated taps sending several requests.
                if (!rideRequested) {
                    rideRequested = true;
                    requestRide();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the back press was consumed by closing the card with no purchase details set.
     */
    public boolean dismissRideCard() {
        if (confirmBuyButton.getVisibility() == View.VISIBLE) {
            // Hidden before setRideUiActive(false), so resetUi also moves the camera to the
            // current location and the address is reset a second time.
            confirmBuyButton.setVisibility(View.INVISIBLE);
            drawerActivity.tripState.resetAddress();
            setRideUiActive(false);
            return true;
        }
        return false;
    }

    /**
     * Reopens the dialog only while the card is open and at least one purchase detail is set.
     */
    public boolean reopenConfirm() {
        if (isTripSliderOpen()
                && (purchaseCost != null || purchaseNote != null)) {
            showConfirmDialog();
            return true;
        }
        return false;
    }

    public boolean isDriverSearching() {
        return driverSearchSlider.isExpanded();
    }

    public boolean isTripSliderOpen() {
        return tripRequestSlider.isExpanded();
    }

    /**
     * Returns whether the card was open and has now been collapsed through setRideUiActive(false).
     */
    public boolean collapseIfOpen() {
        if (isTripSliderOpen()) {
            setRideUiActive(false);
            return true;
        }
        return false;
    }
}

package com.jalnoria.eber.map;

import android.view.View;

import com.jalnoria.eber.booking.CityTypeLoader;
import com.jalnoria.eber.booking.DistanceMatrixHelper;
import com.jalnoria.eber.booking.EtaFetcher;
import com.jalnoria.eber.booking.InstantTripRequest;
import com.jalnoria.eber.booking.NearbyProviderLoader;
import com.jalnoria.eber.booking.ReverseGeocoder;
import com.jalnoria.eber.booking.ScheduledTripRequest;
import com.jalnoria.eber.booking.TripStatusChecker;
import com.jalnoria.eber.booking.UserDataLoader;
import com.jalnoria.eber.fare.FareEstimate;
import com.jalnoria.eber.fare.FilterPanel;
import com.jalnoria.eber.fare.MapServicesController;
import com.jalnoria.eber.fare.NearProviderPoller;
import com.jalnoria.eber.fare.PaymentHandler;
import com.jalnoria.eber.fare.PickupAddressHandler;
import com.jalnoria.eber.fare.RideLaterPicker;
import com.jalnoria.eber.fare.RideRequestPanel;
import com.jalnoria.eber.fare.VehicleTypeSelector;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.ride.LocationReceiver;
import com.jalnoria.eber.ride.PaymentLauncher;
import com.jalnoria.eber.ride.SurgeCalculator;

/**
 * Builds and cross-wires the map screen's controllers. Construction only creates objects; the
 * wiring runs later in three steps that MapFragment calls in order: initControllers,
 * linkControllers, initSessions. Every field is final, so each controller exists before any setter
 * hands it to another.
 */
class MapControllers {
    public final DistanceMatrixHelper vehicleSelector;
    public final MapServicesController cameraTracker;
    public final FilterPanel cameraController;
    public final RideLaterPicker infoPanel;
    public final UserDataLoader etaTimer;
    public final PickupAddressHandler mapLayer;
    public final TripStatusChecker pickupHandler;
    public final InstantTripRequest locationTracker;
    public final RideRequestPanel bottomSheet;
    public final PaymentHandler routeRenderer;
    public final ScheduledTripRequest bookingFlow;
    public final NearProviderPoller zoomController;
    public final EtaFetcher rideRequester;
    public final FareEstimate pathRenderer;
    public final NearbyProviderLoader driverInfoHandler;
    public final ReverseGeocoder cancelHandler;
    public final CityTypeLoader mapMarkers;
    public final VehicleTypeSelector searchPanel;
    public final LocationReceiver prefsStore;
    public final PaymentLauncher sessionHolder;
    public final SurgeCalculator tokenHolder;
    private MapFragment fragment;
    private MainDrawerActivity activity;

    /**
     * The view is needed by the controllers that bind widgets; the rest take only the fragment and
     * activity. The last three take no arguments and get their context in initSessions.
     */
    MapControllers(MapFragment fragment, MainDrawerActivity activity, View view) {
        this.fragment = fragment;
        this.activity = activity;
        bookingFlow = new ScheduledTripRequest(fragment, activity);
        locationTracker = new InstantTripRequest(fragment, activity);
        vehicleSelector = new DistanceMatrixHelper(fragment, activity);
        rideRequester = new EtaFetcher(fragment, activity);
        cancelHandler = new ReverseGeocoder(fragment, activity);
        driverInfoHandler = new NearbyProviderLoader(fragment, activity);
        pickupHandler = new TripStatusChecker(fragment, activity);
        etaTimer = new UserDataLoader(fragment, activity);
        mapMarkers = new CityTypeLoader(fragment, activity);
        mapLayer = new PickupAddressHandler(fragment, activity, view);
        infoPanel = new RideLaterPicker(fragment, activity, view);
        pathRenderer = new FareEstimate(fragment, activity, view);
        cameraController = new FilterPanel(fragment, activity, view);
        cameraTracker = new MapServicesController(fragment, activity, view);
        zoomController = new NearProviderPoller(fragment, activity, view);
        routeRenderer = new PaymentHandler(fragment, activity, view);
        bottomSheet = new RideRequestPanel(fragment, activity, view);
        searchPanel = new VehicleTypeSelector(fragment, activity, view);
        prefsStore = new LocationReceiver();
        sessionHolder = new PaymentLauncher();
        tokenHolder = new SurgeCalculator();
    }

    /**
     * First wiring pass. It relies on every controller already being constructed, because each
     * setter receives instances built in the constructor.
     */
    public void initControllers() {
        bookingFlow.setDependencies(infoPanel, bottomSheet, searchPanel, cameraController, routeRenderer, tokenHolder);
        locationTracker.setDependencies(prefsStore, zoomController, bottomSheet, searchPanel, cameraController, routeRenderer, tokenHolder);

        vehicleSelector.setDependencies(bottomSheet, mapLayer, searchPanel, pathRenderer, rideRequester);
        rideRequester.setDependencies(searchPanel, pathRenderer, tokenHolder);

        cancelHandler.setAddressHolder(mapLayer);
        driverInfoHandler.setDependencies(bottomSheet, searchPanel, cameraController, cameraTracker, vehicleSelector);
        pickupHandler.setDependencies(prefsStore, bottomSheet, zoomController);
        // Called here during setup, before onStart calls loadUserData on the same object.
        etaTimer.release();
        mapMarkers.setDependencies(searchPanel, routeRenderer, pathRenderer, cameraTracker);
    }

    /**
     * Second wiring pass, for the view-bound controllers. It must run after initControllers, which
     * MapFragment calls first.
     */
    public void linkControllers() {
        mapLayer.setPresenter(activity, mapMarkers);
        infoPanel.setDependencies(pathRenderer, bottomSheet, searchPanel, tokenHolder);
        pathRenderer.bindControllers(cameraTracker, bottomSheet, searchPanel, mapLayer, tokenHolder, locationTracker, bookingFlow, vehicleSelector);
        cameraController.attach(cameraTracker, driverInfoHandler);
        cameraTracker.setDependencies(sessionHolder, bottomSheet, mapLayer, driverInfoHandler, cancelHandler, mapMarkers);
        zoomController.setCallbacks(cameraTracker, driverInfoHandler);
        routeRenderer.setChargeHandler(sessionHolder);
        bottomSheet.setDependencies(cameraTracker, pathRenderer, routeRenderer, zoomController, searchPanel, infoPanel, tokenHolder, locationTracker, bookingFlow);
        searchPanel.bindDependencies(bottomSheet, cameraTracker, pathRenderer, driverInfoHandler, rideRequester);
    }

    /**
     * Gives the argument-less controllers their fragment and activity. prefsStore gets
     * pickupHandler and zoomController, so those must already be wired.
     */
    public void initSessions() {
        prefsStore.setup(fragment, activity, pickupHandler, zoomController);
        sessionHolder.bind(fragment, activity);
        tokenHolder.release();
    }
}

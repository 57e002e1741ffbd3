/*
 * Builds and wires the controllers that run the map screen for one fragment view. The constructor
 * only creates the 21 objects, so none holds a reference to another yet.
 * MapFragment.onActivityCreated then calls initControllers, linkControllers and initSessions in
 * that order, and these hand each object the peers it works with. Because every object exists
 * before any wiring starts, the passes can give any controller to any other, and some references
 * run both ways, such as between rideRequestPanel and mapServicesController. The fields are public
 * and final, and the fragment reads them directly.
 */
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

class MapControllers {
    /**
     * Each field is assigned once in the constructor and never replaced, so every controller
     * handed out during wiring is the same object the field holds.
     */
    public final DistanceMatrixHelper distanceMatrixHelper;
    public final MapServicesController mapServicesController;
    public final FilterPanel filterPanel;
    public final RideLaterPicker rideLaterPicker;
    public final UserDataLoader userDataLoader;
    public final PickupAddressHandler pickupAddressHandler;
    public final TripStatusChecker tripStatusChecker;
    public final InstantTripRequest instantTripRequest;
    public final RideRequestPanel rideRequestPanel;
    public final PaymentHandler paymentHandler;
    public final ScheduledTripRequest scheduledTripRequest;
    public final NearProviderPoller nearProviderPoller;
    public final EtaFetcher etaFetcher;
    public final FareEstimate fareEstimate;
    public final NearbyProviderLoader nearbyProviderLoader;
    public final ReverseGeocoder reverseGeocoder;
    public final CityTypeLoader cityTypeLoader;
    public final VehicleTypeSelector vehicleTypeSelector;
    public final LocationReceiver locationReceiver;
    public final PaymentLauncher paymentLauncher;
    public final SurgeCalculator surgeCalculator;
    /**
     * fragment and activity are kept for the later passes: linkControllers gives the activity to
     * pickupAddressHandler, and initSessions gives both to two of the argument-less controllers.
     */
    private MapFragment fragment;
    private MainDrawerActivity activity;

    /**
     * Nine controllers get the fragment and activity, nine more also get the inflated view, and
     * the last three get no arguments. None of these calls receives another controller.
     */
    MapControllers(MapFragment fragment, MainDrawerActivity activity, View view) {
        this.fragment = fragment;
        this.activity = activity;
        scheduledTripRequest = new ScheduledTripRequest(fragment, activity);
        instantTripRequest = new InstantTripRequest(fragment, activity);
        distanceMatrixHelper = new DistanceMatrixHelper(fragment, activity);
        etaFetcher = new EtaFetcher(fragment, activity);
        reverseGeocoder = new ReverseGeocoder(fragment, activity);
        nearbyProviderLoader = new NearbyProviderLoader(fragment, activity);
        tripStatusChecker = new TripStatusChecker(fragment, activity);
        userDataLoader = new UserDataLoader(fragment, activity);
        cityTypeLoader = new CityTypeLoader(fragment, activity);
        pickupAddressHandler = new PickupAddressHandler(fragment, activity, view);
        rideLaterPicker = new RideLaterPicker(fragment, activity, view);
        fareEstimate = new FareEstimate(fragment, activity, view);
        filterPanel = new FilterPanel(fragment, activity, view);
        mapServicesController = new MapServicesController(fragment, activity, view);
        nearProviderPoller = new NearProviderPoller(fragment, activity, view);
        paymentHandler = new PaymentHandler(fragment, activity, view);
        rideRequestPanel = new RideRequestPanel(fragment, activity, view);
        vehicleTypeSelector = new VehicleTypeSelector(fragment, activity, view);
        locationReceiver = new LocationReceiver();
        paymentLauncher = new PaymentLauncher();
        surgeCalculator = new SurgeCalculator();
    }

    /**
     * First pass: gives the two trip-request objects, the distance and ETA helpers, the geocoder,
     * the nearby loader, the status checker and the city-type loader the peers they call.
     * userDataLoader gets release() instead of any peers.
     */
    public void initControllers() {
        // Both trip requests share rideRequestPanel, vehicleTypeSelector, filterPanel,
        // paymentHandler and surgeCalculator. Only the instant request also gets locationReceiver
        // and nearProviderPoller.
        scheduledTripRequest.setDependencies(rideLaterPicker, rideRequestPanel, vehicleTypeSelector, filterPanel, paymentHandler, surgeCalculator);
        instantTripRequest.setDependencies(locationReceiver, nearProviderPoller, rideRequestPanel, vehicleTypeSelector, filterPanel, paymentHandler, surgeCalculator);

        distanceMatrixHelper.setDependencies(rideRequestPanel, pickupAddressHandler, vehicleTypeSelector, fareEstimate, etaFetcher);
        etaFetcher.setDependencies(vehicleTypeSelector, fareEstimate, surgeCalculator);

        reverseGeocoder.setAddressHolder(pickupAddressHandler);
        nearbyProviderLoader.setDependencies(rideRequestPanel, vehicleTypeSelector, filterPanel, mapServicesController, distanceMatrixHelper);
        tripStatusChecker.setDependencies(locationReceiver, rideRequestPanel, nearProviderPoller);
        userDataLoader.release();
        cityTypeLoader.setDependencies(vehicleTypeSelector, paymentHandler, fareEstimate, mapServicesController);
    }

    /**
     * Second pass: wires each of the nine view-bound controllers to its peers. This pass also
     * hands out paymentLauncher and surgeCalculator before initSessions binds them.
     */
    public void linkControllers() {
        pickupAddressHandler.setPresenter(activity, cityTypeLoader);
        rideLaterPicker.setDependencies(fareEstimate, rideRequestPanel, vehicleTypeSelector, surgeCalculator);
        fareEstimate.bindControllers(mapServicesController, rideRequestPanel, vehicleTypeSelector, pickupAddressHandler, surgeCalculator, instantTripRequest, scheduledTripRequest, distanceMatrixHelper);
        filterPanel.attach(mapServicesController, nearbyProviderLoader);
        mapServicesController.setDependencies(paymentLauncher, rideRequestPanel, pickupAddressHandler, nearbyProviderLoader, reverseGeocoder, cityTypeLoader);
        nearProviderPoller.setCallbacks(mapServicesController, nearbyProviderLoader);
        paymentHandler.setChargeHandler(paymentLauncher);
        // rideRequestPanel gets the most peers, nine. They include both trip requests, which were
        // given rideRequestPanel in the first pass.
        rideRequestPanel.setDependencies(mapServicesController, fareEstimate, paymentHandler, nearProviderPoller, vehicleTypeSelector, rideLaterPicker, surgeCalculator, instantTripRequest, scheduledTripRequest);
        vehicleTypeSelector.bindDependencies(rideRequestPanel, mapServicesController, fareEstimate, nearbyProviderLoader, etaFetcher);
    }

    /**
     * Gives the argument-less controllers their fragment and activity. locationReceiver gets
     * tripStatusChecker and nearProviderPoller, so those must already be wired.
     */
    public void initSessions() {
        locationReceiver.setup(fragment, activity, tripStatusChecker, nearProviderPoller);
        paymentLauncher.bind(fragment, activity);
        // surgeCalculator gets release() here, after it has already been handed to other
        // controllers in both earlier passes.
        surgeCalculator.release();
    }
}

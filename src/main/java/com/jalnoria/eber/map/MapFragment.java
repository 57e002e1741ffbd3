/*
 * Runs the map home screen: it inflates the layout, builds a MapControllers for the new view,
 * wires it, and forwards lifecycle, back-key, broadcast and activity-result events to those
 * controllers. onCreateView must run first, because it creates the controllers, banner list and
 * handler that onActivityCreated and every later callback use. Alongside the map it shows a card
 * of image notifications that a timer pages through. onStart starts the polls and onStop stops the
 * provider poll. onDestroyView unregisters the trip-status receiver and cancels the banner timer.
 */
package com.jalnoria.eber.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.jalnoria.eber.NotificationDetailsActivity;
import com.jalnoria.eber.notifications.NotificationApi;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.fragments.BaseFragment;
import com.jalnoria.eber.models.datamodels.NotificationEntity;
import com.jalnoria.eber.models.responsemodels.NotificationPageResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.MediaPagerAdapter;
import com.jalnoria.eber.util.PreferenceHelper;
import com.google.android.material.tabs.TabLayout;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class MapFragment extends BaseFragment implements MediaPagerAdapter.OnMediaSelectedListener {

    /**
     * Receives the fragment's create, resume, pause, save-state and destroy callbacks, which a map
     * view needs forwarded to draw and keep its state.
     */
    private CustomEventMapView mapView;
    private LinearLayout rideView,
            noServiceView,
            locationInfoView,
            servicesButtons;
    /**
     * Built in onActivityCreated but attached to the root view only in onResume, so back handling
     * starts once the fragment resumes.
     */
    private View.OnKeyListener keyListener;
    private LocalBroadcastManager broadcastManager;
    private MapControllers controllers;
    /**
     * Stays null until a banner reply with a body arrives.
     */
    private Runnable bannerRunnable = null;
    private ViewPager bannerPager;
    private TabLayout bannerTabs;
    private MediaPagerAdapter bannerAdapter;
    /**
     * Only image notifications are added to it. It is recreated empty for each new view, and
     * setBannerVisibility reads its size to decide whether the card may show.
     */
    private ArrayList<NotificationEntity> notifications;
    /**
     * Created on the thread that runs onCreateView, so the banner runnable runs on that thread's
     * looper and can touch the pager.
     */
    private Handler handler;
    private CardView bannerCard;

    /**
     * Fetches the user's notifications and shows the image ones as an auto-advancing banner. A
     * null body shows a toast, and so does a network failure. A reply that comes after the
     * fragment has left its activity is dropped.
     */
    private void loadBanners() {
        // The request sends the stored user id and the fixed type string "user". The callback runs
        // later, possibly after the view is gone.
        ApiClient.getRetrofit().create(NotificationApi.class)
                .getNotificationPin(PreferenceHelper.getInstance(getActivity()).getUserId(), "user")
                .enqueue(new Callback<NotificationPageResponse>() {
                    @Override
                    public void onResponse(Call<NotificationPageResponse> call, Response<NotificationPageResponse> response) {
                        // Without this return, getContext would be null and requireContext would
                        // throw once the fragment is detached.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.body() != null) {
                            for (int i = 0; i < response.body().getResults().size(); i++) {
                                // Any image result shows the banner; a non-image result hides it
                                // only while no image has been added.
                                if (response.body().getResults().get(i).getMedia().getType().equals("image")) {
                                    notifications.add(response.body().getResults().get(i));
                                    setBannerVisibility(View.VISIBLE);
                                } else if (notifications.isEmpty()) {
                                    setBannerVisibility(View.GONE);
                                }
                            }
                            // Built only after the loop, so it sees every image result of this
                            // reply. Taps call onMediaSelected.
                            bannerAdapter = new MediaPagerAdapter(notifications, getContext(), MapFragment.this::onMediaSelected);
                            bannerPager.setAdapter(bannerAdapter);
                            // Links the tab strip to the pager, so it shows one tab per page and
                            // follows page changes.
                            bannerTabs.setupWithViewPager(bannerPager);

                            // Advances one page every 10000 ms, wrapping to 0 after the last page.
                            // With 3 items the pages go 0, 1, 2, 0. The runnable posts itself
                            // again, so it repeats until onDestroyView removes it from the
                            // handler; a new view loads the banners and starts it again.
                            bannerRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    int page = bannerPager.getCurrentItem() + 1;
                                    if (page >= notifications.size()) {
                                        page = 0;
                                    }
                                    bannerPager.setCurrentItem(page);
                                    handler.postDelayed(bannerRunnable, 10000);
                                }
                            };

                            // The first advance happens 10000 ms after the reply. With an empty
                            // list every tick sets page 0, because 1 is already at or past the
                            // size.
                            handler.postDelayed(bannerRunnable, 10000);
                        } else {
                            AppUtils.showToast("Bad response", requireContext());
                        }

                    }

                    @Override
                    public void onFailure(Call<NotificationPageResponse> call, Throwable error) {
                        if (isAdded()) {
                            AppUtils.showToast(error.getLocalizedMessage(), requireContext());
                        }
                    }
                });
    }

    /**
     * The two trip-status broadcasts go to locationReceiver. The matching unregister is in
     * onDestroyView.
     */
    private void registerReceivers() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eber.client.ACCEPTED");
        intentFilter.addAction("eber.client.NO_PROVIDER_FOUND");

        broadcastManager.registerReceiver(controllers.locationReceiver, intentFilter);
    }

    /**
     * Returns true to consume the key. Only the release of Back acts, so the press event always
     * falls through with false. reopenConfirm is tried first, and during a driver search the
     * method returns false so the key is not consumed. Otherwise it shows the banner, toolbar and
     * service buttons, hides the location info, and tries the filter panel, the ride panel and the
     * ride card in that order. The first one that returns true ends the chain, so one press closes
     * at most one of them. If none does, false lets default back handling run.
     */
    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (controllers.rideRequestPanel.reopenConfirm()) {
                return true;
            } else if (controllers.rideRequestPanel.isDriverSearching()) {
                return false;
            } else {
                setBannerVisibility(View.VISIBLE);
                locationInfoView.setVisibility(View.GONE);
                activity.setToolbarVisibility(View.VISIBLE);
                servicesButtons.setVisibility(View.VISIBLE);
                return controllers.filterPanel.collapseIfOpen()
                        || controllers.rideRequestPanel.collapseIfOpen()
                        || controllers.rideRequestPanel.dismissRideCard();
            }
        }
        return false;
    }

    /**
     * Runs after the wiring passes, so the locationReceiver handed to the activity is already set
     * up.
     */
    private void configureToolbar() {
        activity.clearToolbarRule();
        activity.setLocationCallback(controllers.locationReceiver);
        activity.setStatusBarColor(R.color.color_text_contrast);
    }

    @Override
    public void onMediaSelected(NotificationEntity notificationEntity) {
        // Opens the detail screen for a tapped banner, with its id, media url and media type as
        // extras.
        Intent intent = new Intent(getContext(), NotificationDetailsActivity.class);
        intent.putExtra("messageId", notificationEntity.getId());
        intent.putExtra("media-url", notificationEntity.getMedia().getUrl());
        intent.putExtra("media-type", notificationEntity.getMedia().getType());
        startActivity(intent);
    }

    public void collapseSheet() {
        controllers.mapServicesController.collapseSheet();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything below uses the controllers built in onCreateView, so onCreateView must have
        // run for this view. The wiring passes come before configureToolbar and registerReceivers,
        // which hand locationReceiver to the activity and to the broadcast manager.
        super.onActivityCreated(savedInstanceState);

        // Core wiring
        controllers.initControllers();
        controllers.linkControllers();
        controllers.initSessions();

        // UI
        configureToolbar();
        loadBanners();

        // Map
        mapView.onCreate(savedInstanceState);
        // mapServicesController acts as the map-ready callback, so it must be fully wired by the calls
        // above.
        mapView.getMapAsync(controllers.mapServicesController);

        // Hardware back press
        keyListener = (v, keyCode, event) -> handleBackKey(v, keyCode, event);

        // Vehicle selector
        controllers.vehicleTypeSelector.setupRecycler();

        // Broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // broadcastManager must be assigned on the line above, because registerReceivers uses it
        // and onDestroyView later unregisters through it.
        registerReceivers();

        // GPS prompt
        if (!AppUtils.isGpsEnabled(activity)) {
            // Opens location settings only when GPS is off.
            activity.locationHelper.openLocationSettings(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for request code 1002 with result code 1. INVISIBLE hides the banner but,
        // unlike GONE, keeps its space in the layout; then the ride panel refreshes its route.
        if (requestCode == 1002 && resultCode == 1) {
            setBannerVisibility(View.INVISIBLE);
            controllers.rideRequestPanel.refreshRoute();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds fresh controllers, a fresh banner list and a fresh handler for each inflated
        // view, so a recreated view starts with no banners and no running timer.
        View view = inflater.inflate(R.layout.new_fragment_map, container, false);
        mapView = view.findViewById(R.id.mapView);
        rideView = view.findViewById(R.id.llRideView);
        noServiceView = view.findViewById(R.id.llNoService);
        locationInfoView = view.findViewById(R.id.layout_selected_location_info);
        servicesButtons = view.findViewById(R.id.layout_services_buttons);
        controllers = new MapControllers(this, activity, view);
        bannerPager = view.findViewById(R.id.viewPagerMapBanner);
        bannerTabs = view.findViewById(R.id.tabLayoutMapBanner);
        bannerCard = view.findViewById(R.id.cardBanner);
        notifications = new ArrayList<>();
        handler = new Handler();
        activity.setToolbarTitle("");
        return view;
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes registerReceivers and stops the banner loop, which would otherwise keep posting
        // against a pager whose view is gone.
        broadcastManager.unregisterReceiver(controllers.locationReceiver);
        handler.removeCallbacks(bannerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The root view must be focusable in touch mode for the key listener to receive Back. Both
        // settings are applied again on every resume.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().setOnKeyListener(keyListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads user data, checks trip status and starts the provider poll. onStop
        // stops only the provider poll.
        activity.onFragmentStarted();
        activity.setTickListener(controllers.locationReceiver);
        activity.stopSchedule();
        controllers.userDataLoader.loadUserData();
        controllers.tripStatusChecker.pollTripStatus();
        controllers.nearProviderPoller.startPolling();
    }

    @Override
    public void onStop() {
        activity.onFragmentStopped();
        super.onStop();
        // Stops the poll that onStart started, after the superclass stop.
        controllers.nearProviderPoller.stopPolling();
    }

    public boolean isSheetExpanded() {
        return controllers.mapServicesController.isSheetExpanded();
    }

    public void moveToCurrentLocation(boolean animate) {
        controllers.mapServicesController.moveToCurrentLocation(animate);
    }

    public void setBannerVisibility(int visibility) {
        // VISIBLE takes effect only when at least one image notification is loaded; with an empty
        // or null list the card keeps its current state. INVISIBLE and GONE always apply.
        if (visibility == View.VISIBLE) {
            if (notifications != null && notifications.size() > 0)
                bannerCard.setVisibility(visibility);
        } else {
            bannerCard.setVisibility(visibility);
        }
    }

    public void resetSearch() {
        controllers.rideRequestPanel.showDriverSearch();
    }

    /**
     * The toolbar is shown again only when a current position exists and its latitude is not
     * exactly 0.0.
     */
    public void updateServiceView(boolean available) {
        if (activity.tripState.getCurrentLatLng() != null && activity.tripState.getCurrentLatLng().latitude != 0.0) {
            activity.setToolbarVisibility(View.VISIBLE);
        }
        // true shows the vehicle list and the ride view and hides the no-service view; false does
        // the reverse. The toolbar is never hidden here.
        if (available) {
            controllers.vehicleTypeSelector.recyclerView.setVisibility(View.VISIBLE);
            rideView.setVisibility(View.VISIBLE);
            noServiceView.setVisibility(View.GONE);
        } else {
            controllers.vehicleTypeSelector.recyclerView.setVisibility(View.GONE);
            rideView.setVisibility(View.GONE);
            noServiceView.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Hosts the app's main screen: a navigation drawer over a container that shows the map, the live
 * trip or the feedback form. Start-up runs as a chain: onStart asks for location permission, a
 * grant connects the location helper, onConnected fetches the last location, and onInitialLocation
 * picks a screen from stored flags or from the fetched trip. Each later location fix is smoothed
 * by a Kalman filter into currentLocation and then handed to whichever fragment set the location
 * callback. A single-thread scheduler posts a tick every five seconds to a main-thread handler
 * that calls the tick listener; the schedule stops when the activity or the fragment stops.
 */
package com.jalnoria.eber.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.MyTripsActivity;
import com.jalnoria.eber.NotificationListActivity;
import com.jalnoria.eber.ProfileActivity;
import com.jalnoria.eber.ReferralDisplayActivtiy;
import com.jalnoria.eber.SettingActivity.SettingActivity;
import com.jalnoria.eber.adapter.PlaceAutocompleteAdapterGoogle;
import com.jalnoria.eber.adapter.WalletDrawerAdapter;
import com.jalnoria.eber.components.dialog.TextDialog;
import com.jalnoria.eber.eta.TripFragment;
import com.jalnoria.eber.fragments.FeedbackFragment;
import com.jalnoria.eber.interfaces.RecyclerItemListener;
import com.jalnoria.eber.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.models.datamodels.PermissionEntity;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.rides.CancelTripController;
import com.jalnoria.eber.wallet.PaymentActivity;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.LocationHelper;
import com.jalnoria.eber.util.LocationKalmanFilter;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PermissionHelper;
import com.jalnoria.eber.util.PreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.queencar.users.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainDrawerActivity extends BaseActivity implements LocationHelper.LocationHelperListener {

    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * binds to the main looper and every tick posted from the scheduler thread is handled there.
     */
    private final MessageHandler handler = new MessageHandler();
    public PlaceAutocompleteAdapterGoogle placeAdapter;
    /**
     * Last known position: set by the initial fix or by updateMapBounds, then overwritten in place
     * with the filtered latitude, longitude and accuracy on each update.
     */
    public Location currentLocation;
    public LocationHelper locationHelper;
    /**
     * True between startSchedule and stopSchedule; it keeps a second startSchedule call from
     * creating another executor.
     */
    public boolean scheduleRunning;
    private PermissionHelper permissionHelper;
    private SharedPreferences preferences;
    private MainViewModel viewModel;
    private DrawerLayout drawerLayout;
    private FrameLayout containerFrame;
    private ActionBarDrawerToggle drawerToggle;
    private WalletDrawerAdapter drawerAdapter;
    /**
     * Drawer row tapped since the drawer last opened; onDrawerClosed reads it to choose the screen
     * to open.
     */
    private int selectedDrawerItem;
    private CancelTripController tripManager;
    private ScheduledExecutorService scheduler;
    private LocationKalmanFilter locationFilter;
    private LocationCallback locationCallback;
    /**
     * Static so MessageHandler, a static nested class with no reference to the activity, can reach
     * it; each setTickListener call replaces the previous listener.
     */
    private static TickListener tickListener;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 32 and 1080 go on to the result-code switch below, and every other request goes to
        // the permission helper and returns here. Example: code 32 with RESULT_OK first moves the
        // map to the current location, then also schedules resumeMapFragment.
        switch (requestCode) {
            case 32:
                if (resultCode == RESULT_OK) {
                    ((MapFragment) getSupportFragmentManager()
                            .findFragmentByTag("MapFragment")).moveToCurrentLocation(true);
                }
                break;
            case 1080:
                // location settings result is handled below
                break;
            default:
                permissionHelper.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // RESULT_OK waits two seconds before showing the map; RESULT_CANCELED opens the location
        // settings again.
        switch (resultCode) {
            case RESULT_OK:
                new Handler().postDelayed(() -> {
                    resumeMapFragment();
                }, 2000);
                break;
            case RESULT_CANCELED:
                locationHelper.openLocationSettings(this);
                break;
            default:
                break;
        }
    }

    /**
     * Scoped to this activity, so the same model instance comes back after a configuration change.
     */
    private MainViewModel createViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        viewModel = createViewModel();

        // The layout must be set before setupDrawer and the findViewById calls, which look up
        // views in it.
        setContentView(R.layout.activity_main_drawer);
        initToolBar();
        setupDrawer();
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
        containerFrame = findViewById(R.id.contain_frame);
        locationFilter = new LocationKalmanFilter(25);
        placeAdapter = new PlaceAutocompleteAdapterGoogle(this);
        preferences = getSharedPreferences("base", MODE_PRIVATE);
        // Location is marked mandatory; the callbacks are supplied in onStart, where a denial
        // finishes this activity and those below it in the task.
        permissionHelper = new PermissionHelper(this, 2).setMandatory(true)
                .addPermission(new PermissionEntity(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, getString(R.string.permission_location_title), getString(R.string.permission_location_rationable_message)));
        tripManager=new CancelTripController(this);
    }

    /**
     * Clears the trip address state and anchors the container below the app toolbar, the opposite
     * of clearToolbarRule; showTripFragment calls it before adding the trip fragment.
     */
    private void resetContainerLayout() {
        tripState.resetAddress();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        containerFrame.setLayoutParams(params);
    }

    /**
     * Sends the device token and app version on each start; the reply and any failure are ignored.
     */
    private void sendDeviceInfo() {
        ApiClient.getRetrofit().create(ApiService.class)
                .updateUserVersion(preferenceHelper.getDeviceToken(), getAppVersion(),
                        "android").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void openContactUs() {
        Intent intentContactUs = new Intent(this, ContactUsActivity.class);
        startActivity(intentContactUs);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The extra tells DocumentActivity whether it was opened from the drawer; onInitialLocation
     * passes false when documents are still missing.
     */
    private void openDocuments(boolean isClickInsideDrawer) {
        Intent documentIntent = new Intent(this, DocumentActivity.class);
        documentIntent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(documentIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openNotifications() {
        Intent intentNotification = new Intent(this, NotificationListActivity.class);
        startActivity(intentNotification);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPayment() {
        Intent intentPayment = new Intent(this, PaymentActivity.class);
        intentPayment.putExtra("is_click_inside_drawer", true);
        startActivity(intentPayment);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        Intent intentProfile = new Intent(this, ProfileActivity.class);
        startActivity(intentProfile);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferral() {
        Intent referralIntent = new Intent(this, ReferralDisplayActivtiy.class);
        startActivity(referralIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        Intent intentSetting = new Intent(this, SettingActivity.class);
        startActivity(intentSetting);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setupDrawer() {
        drawerAdapter = new WalletDrawerAdapter(this, 2, 1);
        RecyclerView listViewDrawer = findViewById(R.id.listViewDrawer);
        listViewDrawer.setLayoutManager(new LinearLayoutManager(this));
        listViewDrawer.setAdapter(drawerAdapter);
        // A tap only records the position and closes the drawer; the screen itself opens in
        // onDrawerClosed, after the close animation.
        listViewDrawer
                .addOnItemTouchListener(new RecyclerItemTouchListener(this, listViewDrawer, new RecyclerItemListener() {
                    @Override
                    public void onItemTap(View view, int position) {
                        Logger.i("Call", "call");
                        selectedDrawerItem = position;

                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    @Override
                    public void onItemLongPress(View view, int position) {
                    }
                }));

        drawerLayout = findViewById(R.id.DrawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0,
                0) {
            // Runs on every open, so a close without a tap, such as a swipe, reaches the default
            // case and opens nothing; the list is also redrawn.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // no drawer item selected yet
                selectedDrawerItem = 22;
                drawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Example: tapping row 3 stores 3, the drawer closes and My Trips opens; rows 0 to
                // 6 map to screens and any other value does nothing.
                switch (selectedDrawerItem) {
                    case 0:
                        openProfile();
                        break;
                    case 1:
                        openPayment();
                        break;
                    case 2:
                        openNotifications();
                        break;
                    case 3:
                        openMyTrips();
                        break;
                    case 4:
                        openReferral();
                        break;
                    case 5:
                        openContactUs();
                        break;
                    case 6:
                        openSettings();
                        break;
                    default:
                        break;
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toolbar toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    private void resumeMapFragment() {
        showMapFragment();
    }

    /*Handle event*/
    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onConnectivityChanged(boolean isServicesRunning) {
        // Shows the no-internet dialog while connectivity is down and closes it once it returns.
        if (isServicesRunning) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isOnline) {
        // Same pattern for GPS: a dialog while it is off, closed when it comes back.
        if (isOnline) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    /*LocationHelper interface callback*/
    @Override
    public void onConnected(Bundle bundle) {
        // Continuous updates start first; the one-off last location then decides which screen to
        // show.
        locationHelper.startLocationUpdates();
        locationHelper.getLastLocation(this, this::onInitialLocation);
    }

    /**
     * An invalid response leaves the screen unchanged. A valid trip the provider accepted shows
     * feedback if it has ended and the live trip otherwise; anything else shows the map. Example:
     * accepted 1 and ended 0 opens the trip fragment.
     */
    private void handleTripResponse(Response<TripResponse> response) {
        if (responseParser.isValidResponse(response)) {
            TripResponse tripResponse = response.body();
            if (responseParser.validateTrip(tripResponse) && currentTrip.getIsProviderAccepted() == 1) {
                if (currentTrip.getIsTripEnd() == 1) {
                    showFeedback();
                } else {
                    showTripFragment();
                }
            } else {
                showMapFragment();
            }
        }
    }

    /**
     * A null fix opens location settings with a toast. With a fix, documents not uploaded opens
     * DocumentActivity; uploaded with a stored trip fetches that trip; uploaded with no trip shows
     * the map.
     */
    private void onInitialLocation(Location location) {
        currentLocation = location;
        if (location != null) {
            if (preferenceHelper.getIsDocumentUploaded() == 1) {
                        if (preferenceHelper.getIsHaveTrip() == 1) {
                            tripManager.fetchTrip(this::handleTripResponse);
                        } else {
                            showMapFragment();
                        }
            } else {
                openDocuments(false);
            }
        } else {
            locationHelper.openLocationSettings(this);
            AppUtils.showToast(getResources().getString(R.string.text_location_not_found), this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.i("MainDrawerActivity", "Google Client Suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The result may be null, so it is checked before its message is logged.
        if (connectionResult != null) {
            Logger.i("MainDrawerActivity", connectionResult.getErrorMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Smoothing runs first so currentLocation is up to date when the fragment reacts; the
        // callback gets the Location object as passed in, which is also currentLocation only when
        // currentLocation was null.
        applyLocationFilter(location);
        if (locationCallback != null) {
            locationCallback.onLocation(location);
        }
    }

    @Override
    public void onResetState() {
    }

    /*Update UI*/
    private void updateMapBounds(Location location) {
        // A null location clears currentLocation and shows the not-found toast instead.
        currentLocation = location;
        if (location != null) {
            LatLng northeast = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            LatLng southwest = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            LatLngBounds latLngBounds = new LatLngBounds(southwest, northeast);
        } else {
            AppUtils.showToast(getResources().getString(R.string.text_location_not_found), this);
        }
    }

    /*Interface for call back location on activity*/
    public void setLocationCallback(LocationCallback callback) {
        // Only one callback is kept; setting a new one replaces the old, and null stops
        // forwarding.
        this.locationCallback = callback;
    }

    public void requestLocationUpdate(String provider) {
        if (placeAdapter != null) {
            // The last fix goes to updateMapBounds, which stores it as currentLocation.
            locationHelper.getLastLocation(this, this::updateMapBounds);
        }
    }

    /*Interface for call back tick on activity*/
    public void setTickListener(TickListener callback) {
        MainDrawerActivity.tickListener = callback;
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * The toolbar's wallet entry, which shows the user's bonus.
     */
    public void setWalletVisibility(int visibility) {
        walletView.setVisibility(visibility);
    }

    /**
     * The create-trip reply said no driver is free for the request.
     */
    public void showNoProvidersDialog() {
        new TextDialog(this, null, getString(R.string.message_no_provider_found),
                getString(R.string.text_ok)).show();
    }

    /**
     * The map or trip fragment in the container started: it follows the user.
     */
    public void onFragmentStarted() {
        locationHelper.startLocationUpdates();
    }

    /**
     * The 5-second tick goes to the fragment that set the tick listener, so it ends with it.
     */
    public void onFragmentStopped() {
        stopSchedule();
    }

    /**
     * Does nothing if a schedule is already running.
     */
    public void startSchedule() {
        if (!scheduleRunning) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 ticks at once; the fixed delay counts five seconds from the
            // end of each postTick.
            scheduler.scheduleWithFixedDelay(this::postTick, 0, 5, TimeUnit.SECONDS);
            Logger.i("MainDrawerActivity", "Schedule Start");
            scheduleRunning = true;
        }
    }

    public void stopSchedule() {
        if (scheduleRunning) {
            Logger.i("MainDrawerActivity", "Schedule Stop");
            // Waits up to 60 seconds for a running tick, then forces shutdown and waits up to 60
            // more.
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                        Logger.i("MainDrawerActivity", "Pool did not terminate");
                    }
                }
            } catch (InterruptedException ie) {
                Logger.e("MainDrawerActivity", ie);
                scheduler.shutdownNow();
                // Restores the interrupt flag that catching the exception cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            // Cleared so a later startSchedule builds a fresh executor, since a shut-down executor
            // cannot take new tasks.
            scheduleRunning = false;
        }
    }

    /**
     * Set by a fragment through setTickListener; onTick runs on the main thread every five seconds
     * while the schedule runs.
     */
    public interface TickListener {
        void onTick();
    }

    /**
     * Set by a fragment through setLocationCallback to receive each fix after smoothing.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Runs on the scheduler thread and only enqueues an empty message; MessageHandler calls the
     * listener on the main thread.
     */
    private void postTick() {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    /*Location changed call this method*/
    private void applyLocationFilter(Location location) {
        // Null fixes are ignored, leaving currentLocation and the filter unchanged.
        if (location == null) {
            return;
        }
        // The first fix is adopted as currentLocation itself, so that same object is then
        // overwritten with the filter's output.
        if (currentLocation == null) {
            currentLocation = location;
        }
        // The filter takes each fix's coordinates, accuracy and timestamp; its smoothed latitude,
        // longitude and accuracy then replace the values in currentLocation.
        locationFilter.update(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
    }

    public void clearToolbarRule() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // An anchor id of 0 leaves the rule unset, so the container fills the parent, including
        // the space under the toolbar.
        params.addRule(RelativeLayout.BELOW, 0);
        containerFrame.setLayoutParams(params);
    }

    /**
     * Tints the drawer toggle's arrow icon; color is a resource id, resolved with Context.getColor
     * on API 23 and newer and with Resources.getColor below that.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawerToggle.getDrawerArrowDrawable().setColor((getColor(color)));
        } else {
            drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(color));
        }
    }

    public void dialPhone(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        callIntent.setData(Uri.parse("tel:" + phone));
        startActivity(callIntent);
    }

    public void setDrawerOffset(float slideOffset) {
        // Returns quietly when the drawer adapter has not been built yet.
        if (drawerAdapter == null) {
            return;
        }
        drawerAdapter.updateWalletView(slideOffset);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendDeviceInfo();
        // Asked again on each start, with a callback that replaces the previous one.
        permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied() {
                finishAffinity();
            }

            @Override
            public void onPermissionGranted() {
                locationHelper.connect();
            }
        });
        // Block info is fetched for the stored user id; the result is not used here.
        getBlockInfoManager().fetchBlockInfo(preferenceHelper.getUserId(), response -> {
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart: the tick stops and the location helper disconnects, and the next start
        // reconnects it through the permission request.
        stopSchedule();
        locationHelper.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set again on each resume so this activity receives connectivity and
        // approval events.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
        Logger.i(TAG, " onResume");
        drawerAdapter.fetchNotificationCount();
        // The wallet shows only with a currency sign and a bonus other than exactly 0.0. Example:
        // a bonus of 0.0 hides it, while 12.5 shows it.
        if (PreferenceHelper.getCurrencySign() != null
                && PreferenceHelper.getBonusWallet() != 0.0) {
            walletView.setVisibility(View.VISIBLE);
        } else {
            walletView.setVisibility(View.GONE);
        }
    }

    public void onRequestPermissionsResult(
            int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can act on the user's answer and call the callback given in
        // onStart.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showFeedback() {
        // The tag check keeps a second feedback fragment from being added.
        if (getSupportFragmentManager().findFragmentByTag("FeedbackFragment") == null) {
            addFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
        }
    }

    public void showMapFragment() {
        // replace removes whatever the container holds, such as the trip fragment; the tag check
        // skips this when the map is already shown.
        if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
            MapFragment fragment = new MapFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction
                    .setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out,
                            R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, fragment, "MapFragment");
            fragmentTransaction.commit();
        }
    }

    public void openMyTrips() {
        Intent intentTrips = new Intent(this, MyTripsActivity.class);
        startActivity(intentTrips);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showTripFragment() {
        // The container is re-anchored below the toolbar before the trip fragment is added, and
        // only once.
        if (getSupportFragmentManager().findFragmentByTag("tripFragment") == null) {
            resetContainerLayout();
            addFragment(new TripFragment(), false, true, "tripFragment");
        }
    }

    @Override
    public void onClick(View view) {
        // Any view other than the contact button opens payment.
        if (view.getId() == R.id.btnContactUs) {
            openContactUs();
        } else {
            openPayment();
        }
    }

    @Override
    public void onBackPressed() {
        final MapFragment mapFragment = (MapFragment) getSupportFragmentManager()
                .findFragmentByTag("MapFragment");
        // Back closes the drawer first, then collapses the map's sheet, and only then asks whether
        // to exit.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (mapFragment != null && mapFragment.isSheetExpanded()) {
            mapFragment.collapseSheet();
        } else {
            showExitDialog(this);
        }
    }

    /**
     * Holds no activity reference and reads the static tick listener on each message.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null until a fragment sets a listener, so ticks are dropped until then.
            if (tickListener != null) {
                tickListener.onTick();
            }
        }
    }

    /**
     * Gives fragments the one trip controller created in onCreate.
     */
    public CancelTripController getTripManager() {
        return tripManager;
    }

    public void showKeyboard() {
        // toggleSoftInput would hide a keyboard that is already open, so it runs only when the
        // keyboard is hidden.
        if (!net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.isKeyboardVisible(this)) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        }
    }
}

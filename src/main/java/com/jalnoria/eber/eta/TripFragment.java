/*
 * Shows the user a trip in progress. It asks the server for trip status on start, on each activity
 * tick and on local trip broadcasts, then turns each reply into status text, driver details, map
 * markers, a drawn route, sounds, and the tip, feedback or cancel screens. loadTripDetails is the
 * hub: it fills the shared positions and trip fields, then handleProviderStatus moves the local
 * tripStatus along its own sequence so each stage's banner and sound run once. Views are bound in
 * onCreateView before onActivityCreated sets up the sound pool, route drawer and waypoint list.
 * Map work waits for onMapReady, which also starts the activity's schedule, and the receiver is
 * registered in onStart and unregistered in onStop.
 */
package com.jalnoria.eber.eta;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amalbit.trail.RouteOverlayView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnoria.eber.Call.CallActivity;
import com.jalnoria.eber.Call.CallerInfo;
import com.jalnoria.eber.Call.VoiceRegistrar;
import com.jalnoria.eber.Chat.TripChatActivity;
import com.jalnoria.eber.TripDetailsActivity.CurrentTripDetailsActivity;
import com.jalnoria.eber.fare.RideRequestPanel;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.Slider.Slider;
import com.jalnoria.eber.components.Slider.TrackedViewsCoordinator;
import com.jalnoria.eber.components.dialog.ActionDialog;
import com.jalnoria.eber.components.dialog.MessageDialog;
import com.jalnoria.eber.components.dialog.PhoneCallDialog;
import com.jalnoria.eber.components.dialog.PromoCodeDialog;
import com.jalnoria.eber.fragments.BaseFragment;
import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.rides.ArrivalCountdownHelper;
import com.jalnoria.eber.rides.CancelTripController;
import com.jalnoria.eber.route.RouteDrawer;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.LatLngInterpolator;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.MapInitializer;
import com.jalnoria.eber.util.PreferenceHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.queencar.users.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripFragment extends BaseFragment
        implements OnMapReadyCallback, MainDrawerActivity.LocationCallback, RouteDrawer.RouteCallback,
            CancelTripController.CancelReasonListener,
            MainDrawerActivity.TickListener {
    /**
     * Created in onActivityCreated, registered with the local broadcast manager in onStart and
     * unregistered in onStop, so broadcasts only reach it between those calls.
     */
    private TripEventReceiver tripEventReceiver;
    /**
     * Set only by the CityTypeSelector callback after a trip poll; openTripDetails does nothing
     * while it is null.
     */
    private CityType cityType;
    /**
     * Set when a poll first reports provider status 6, so the estimator is reset only on that
     * first poll and keeps its state on later ones.
     */
    private boolean etaStarted = false;
    private ArrivalCountdownHelper arrivalCountdown;
    /**
     * Every valid poll sets this false through onRouteUpdate, and only the target-location button
     * sets it back to true. updateMarkers queues a route point only while it is false.
     */
    private boolean cameraFollowing = true;
    private ImageView driverCarImage;
    private View promoButtonContainer;
    private TextView carModelText;
    private ImageView driverPhotoImage;
    private MyFontTextView totalTimeText;
    private MyFontTextView totalDistanceText;
    private Button cancelButton;
    private TextView arrivedTimeText;
    private MessageDialog loadingDialog;
    private RouteOverlayView routeOverlay;
    private CustomEventMapView mapView;
    private Provider provider;
    private GoogleMap googleMap;
    private TextView promoText;
    private TextView promoTopText;
    private MyFontTextView driverNameText;
    private ImageView promoButton;
    private ImageView promoTopButton;
    private TextView tripStatusText;
    private View serviceTypeContainer;
    private View whitePatchView;
    private ViewGroup tripStatusLayout;
    private MyFontTextView tipTimerText;
    /**
     * Positions written by loadTripDetails. The provider comes from the trip's location list and
     * the pickup from currentTrip on every poll. The destination is set only when both its
     * coordinates are non-zero, so otherwise it keeps its last value or stays null.
     */
    private LatLng providerLatLng;
    private LatLng sourceLatLng;
    private LatLng destinationLatLng;
    /**
     * Points for the camera fit, rebuilt by each updateMarkers call as the provider position plus
     * either pickup or destination; the list is created in onActivityCreated.
     */
    private ArrayList<LatLng> waypoints;
    /**
     * Null until updateMarkers first places them. clearMap sets all three back to null, so the
     * next poll recreates them and fits the camera again.
     */
    private Marker pickupMarker, destinationMarker, providerMarker;
    private Dialog tipDialog;
    private TextView driverRatingText;
    /**
     * Subtracted from the trip bearing before it becomes the car marker's rotation; at 0 the
     * bearing passes through unchanged, e.g. 135 stays 135.
     */
    private final float defaultOffset = 0;
    /**
     * Rebuilt by initRouteOptions on every trip path reply, then filled with recorded trip points;
     * addRoutePoint appends live positions and draws it.
     */
    private PolylineOptions routeOptions;
    /**
     * The polyline from the last onRouteReady, removed before the next one is added so only one
     * planned route line stays.
     */
    private Polyline routePolyline;
    /**
     * True after a valid trip path reply and false after clearMap; addRoutePoint appends nothing
     * while it is false.
     */
    private boolean routeLoaded;
    private TextView carNumberText;
    private Trip trip;
    /**
     * Pool with one stream, built in initSounds; it holds both the bulletin and the arrived
     * samples.
     */
    private SoundPool soundPool;
    private int arrivedSoundId, bulletinSoundId;
    /**
     * Stream ids from the last play calls, used by the reset methods to stop a sound that may
     * still be playing.
     */
    private int arrivedStreamId, bulletinStreamId;
    /**
     * soundLoaded is set by any completed load. soundPlayed is shared by both sounds, so once
     * either plays, neither plays again until a reset method clears it.
     */
    private boolean soundLoaded, soundPlayed;
    /**
     * Server gateways plus the cash entry added by loadPaymentGateways; filled only while
     * paymentsLoaded is false.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    /**
     * Set after the first poll at provider status 1 or more, and cleared in onStop so the next
     * start seeds tripStatus and payments again.
     */
    private boolean paymentsLoaded = false;
    /**
     * The SOS countdown dialog; its timer reads this field to write the remaining seconds.
     */
    private ActionDialog messageDialog;
    private EtaEstimator etaCalculator;
    private CityTypeSelector cityTypeSelector;
    private Slider tripSlider;
    /**
     * Local stage marker compared with the server's provider status in handleProviderStatus. It is
     * seeded from the server once per start, then moved ahead by the show methods so each stage
     * runs once.
     */
    private int tripStatus;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Draws or decodes routes and reports back through onRouteReady, since this fragment is passed
     * to it as the callback.
     */
    private RouteDrawer routeFetcher;

    /**
     * Turns trip broadcasts into fresh server polls, or into a return to the map when the provider
     * cancels. It only hears the actions that registerTripReceiver adds to its filter.
     */
    public class TripEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity finishes or after the fragment is detached.
            // The work below uses both, so those cases are skipped, as is an intent with no
            // action.
            if (!activity.isFinishing() && isAdded() && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // None of these actions changes the screen directly. Each one asks the server
                    // for the trip, and the reply's provider status decides what is shown.
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.PROVIDER_COMING_TO_STORE":
                    case "eber.client.PROVIDER_RECEIVED_PURCHASES":
                    case "eber.client.PROVIDER_ARRIVED":
                        loadTripDetails();
                        break;
                    case "eber.client.PROVIDER_COMING_TO_USER":
                        loadTripDetails();
                        break;
                    case "eber.client.TRIP_START":
                        loadTripDetails();
                        break;
                    case "eber.client.TRIP_END":
                        loadTripDetails();
                        break;
                    // A provider cancel tells the user and returns to the map without asking the
                    // server again.
                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        activity.getTripManager().showTripCancelledDialog();
                        activity.showMapFragment();
                        break;
                    case "eber.client.WAITING_FOR_TIP":
                        loadTripDetails();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Needs provider, which is only set once loadProviderDetails succeeds, so the call screen
     * stays closed before then. The caller info takes the id and names from the last polled trip
     * and the photo from currentTrip, and is passed under CallerInfo's class name as the extra
     * key.
     */
    private void openCallActivity() {
        if (provider != null) {
            Intent callIntent = new Intent(activity, CallActivity.class);
            CallerInfo callInfo = new CallerInfo(trip.getProviderId(), trip.getProviderFirstName(),
                    trip.getProviderLastName(), activity.currentTrip.getProviderProfileImage());
            callIntent.putExtra(CallerInfo.class.getName(), callInfo);
            startActivity(callIntent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Passes the current trip id under the key trip_id and slides the chat screen in from the
     * right.
     */
    private void openChat() {
        Intent chatIntent = new Intent(activity, TripChatActivity.class);
        chatIntent.putExtra("trip_id", activity.currentTrip.getTripId());
        startActivity(chatIntent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Runs when the server and the local tripStatus both read 4. It moves tripStatus to 6, so a
     * later poll still at 4 finds no match and does nothing, and the poll that reaches 6 runs
     * showTripCompleted. The banner wording depends on the session's service type, with delivery
     * and buy having their own strings.
     */
    private void showDriverArrived() {
        tripStatus = 6;
        dismissLoading();
        String serviceType = session.getServiceType();
        switch (serviceType) {
            case "delivery":
                setStatusText(getString(R.string.text_driver_arrvied_pickup_location));
                break;
            case "buy":
                setStatusText(getString(R.string.driver_in_store));
                break;
            default:
                setStatusText(getString(R.string.text_driver_arrvied));
                break;
        }
        // Plays only if no sound has played since the last reset. The path request that follows
        // draws the planned route and loads the recorded points when user paths are on.
        playArrivedSound();
        loadTripPath();
        activity.getTripManager().dismissDialogs();
    }

    /**
     * Runs when the server and tripStatus both read 2, then moves tripStatus to 4 so the arrival
     * stage is handled on the next status-4 poll. Each service type picks its own string, filled
     * with the ETA from the provider position to the pickup.
     */
    private void showDriverComing() {
        String serviceType = session.getServiceType();
        String statusText;
        switch (serviceType) {
            case "buy":
                statusText = getString(R.string.driver_is_coming_to_store_location, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                break;
            case "delivery":
                statusText = getString(R.string.driver_is_coming_to_pickup_location, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                break;
            default:
                statusText = getString(R.string.driver_is_coming_to_you, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                break;
        }
        tripStatusText.setText(statusText);
        tripStatusLayout.setVisibility(View.VISIBLE);
        // The toolbar is shown together with the status banner at this stage.
        activity.setToolbarVisibility(View.VISIBLE);
        tripStatus = 4;
        playBulletinSound();
        activity.getTripManager().dismissDialogs();
    }

    /**
     * A provider-rated flag of 1 returns straight to the map. Any other value stops the activity's
     * schedule before opening feedback, so no further poll replaces that screen.
     */
    private void showRatingOrInvoice() {
        int isProviderRated = activity.currentTrip.getIsProviderRated();
        dismissLoading();
        if (isProviderRated == 1) {
            activity.showMapFragment();
        } else {
            activity.stopSchedule();
            activity.showFeedback();
        }
    }

    /**
     * Runs when the server and tripStatus both read 6 and moves tripStatus to 9, after which a
     * status-9 poll handles tips and feedback.
     */
    private void showTripCompleted() {
        // Clears the shared played flag first, so the bulletin sound below can play even if the
        // arrived sound played at the last stage.
        resetArrivedSound();
        tripStatus = 9;
        // The cancel button becomes the contact button; tapping it now fetches emergency contacts
        // instead of starting a cancellation.
        cancelButton.setText(activity.getResources().getString(R.string.text_contact_us));
        cancelButton.setOnClickListener(this::onContactClick);
        // Shows a placeholder arrival time; the next poll at status 6 replaces it with the ETA to
        // the destination.
        setStatusText(getString(R.string.arrival_time, "--"));
        playBulletinSound();
        loadTripPath();
        activity.getTripManager().dismissDialogs();
    }

    /**
     * Fresh red options 15 pixels wide; calling this drops any points collected before.
     */
    private void initRouteOptions() {
        routeOptions = new PolylineOptions();
        routeOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_red, null));
        routeOptions.width(15f);
    }

    private void initPaymentList() {
        paymentGateways = new ArrayList<>();
    }

    /**
     * Every action the receiver handles is registered.
     */
    private void registerTripReceiver() {
        // Registered in onStart and removed in onStop. An action left out here never reaches
        // onReceive, even if it has a case there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("eber.client.TRIP_START");
        filter.addAction("eber.client.TRIP_END");
        filter.addAction("eber.client.PROVIDER_STARTED");
        filter.addAction("eber.client.PROVIDER_COMING_TO_STORE");
        filter.addAction("eber.client.PROVIDER_RECEIVED_PURCHASES");
        filter.addAction("eber.client.PROVIDER_COMING_TO_USER");
        filter.addAction("eber.client.PROVIDER_ARRIVED");
        filter.addAction("eber.client.WAITING_FOR_TIP");
        filter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        localBroadcastManager.registerReceiver(tripEventReceiver, filter);
    }

    private void initSounds() {
        // Lollipop and later build the pool with audio attributes, and older versions use the
        // legacy constructor with the music stream. Either way only one stream plays at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes;
            attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }
        // Set before the loads start, so each load's completion reaches onSoundLoaded.
        soundPool.setOnLoadCompleteListener(this::onSoundLoaded);
        // Both load calls return sample ids right away; the samples can be played only after the
        // load-complete callback has fired.
        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    private void onContactClick(View view) {
        fetchEmergencyContacts();
    }

    /**
     * Any completed load sets the flag, so play calls are allowed as soon as the first of the two
     * samples is ready.
     */
    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        soundLoaded = true;
    }

    /**
     * Passes the trip id, provider status, fee and currency, with this fragment as the listener,
     * so the outcome arrives in onCancelled.
     */
    private void onCancelClick(View view) {
        activity.getTripManager().checkCancellationLimits(activity.currentTrip.getTripId(),
                activity.currentTrip.getIsProviderStatus(),
                activity.currentTrip.getCancellationFee(),
                activity.currentTrip.getCurrency(),
                this);
    }

    /**
     * The promo text, top text and top button all forward to promoButton, which reaches onClick
     * and opens the promo dialog. Once hidePromo or updatePromoVisibility clears that listener,
     * the forwarded click does nothing.
     */
    private void onPromoClick(View view) {
        promoButton.performClick();
    }

    private void onPromoTopClick(View view) {
        promoButton.performClick();
    }

    private void onPromoTopButtonClick(View button) {
        promoButton.performClick();
    }

    /**
     * Keeps the overlay aligned with the map on each camera move, using the current projection and
     * camera position; onMapReady wires it.
     */
    private void updateRouteOverlay(GoogleMap map) {
        routeOverlay.onCameraMove(map.getProjection(), map.getCameraPosition());
    }

    /**
     * The timer is cancelled first so its onFinish cannot send a second, zero tip after this one.
     */
    private void onTipCancel(CountDownTimer timer, View view) {
        timer.cancel();
        sendTip(0);
        tipDialog.dismiss();
    }

    /**
     * The timer stops before the input is checked. Empty text, the exact text 0, or text Double
     * cannot parse shows a toast and leaves the dialog open. Anything else that parses is sent:
     * 12.5 sends 12.5 and closes the dialog, while 0.0 passes the check and sends zero.
     */
    private void onTipApply(CountDownTimer timer, MyFontEdittextView tipText, View v) {
        timer.cancel();
        String tip = tipText.getText().toString();
        if (!TextUtils.isEmpty(tip) && !tip.equals("0")) {
            try {
                double amount = Double.valueOf(tip);
                sendTip(amount);
                tipDialog.dismiss();
                return;
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        AppUtils.showToast(activity.getResources().getString(R.string.text_plz_enter_amount), activity);
    }

    /**
     * The first option dials the provider's country code followed by the phone number, and the
     * second opens the in-app call screen. Both need provider to be loaded and do nothing without
     * it.
     */
    private void showCallOptions() {
        new PhoneCallDialog(activity) {
            @Override
            public void onPhoneSelected() {
                dismiss();
                if (TripFragment.this.provider != null) {
                    TripFragment.this.activity.dialPhone(TripFragment.this.provider.getCountryPhoneCode()
                            + TripFragment.this.provider.getPhone());
                }
            }

            @Override
            public void onTwilioSelected() {
                dismiss();
                TripFragment.this.openCallActivity();
            }
        }.show();
    }

    /**
     * Shown only while the activity is alive. The white patch appears behind the dialog and
     * skipping hides it again; a successful code hides every promo control and closes the dialog.
     */
    private void showPromoDialog() {
        if (activity != null && !activity.isFinishing()) {
            PromoCodeDialog promoCodeDialog = new PromoCodeDialog(activity, activity.preferenceHelper) {
                @Override
                public void onSkipClicked() {
                    TripFragment.this.whitePatchView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPromoApplied() {
                    if (TripFragment.this.activity == null || TripFragment.this.activity.isFinishing()) {
                        return;
                    }
                    TripFragment.this.hidePromo();
                    dismiss();
                }
            };
            promoCodeDialog.show();
            whitePatchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts down from the given number of seconds in one-second ticks, showing whole seconds left
     * as millisUntilFinished / 1000, so 4,300 ms shows 4. When it runs out the location is shared.
     * Close cancels the timer, and Send cancels it and shares at once, so the share is sent at
     * most once per dialog.
     */
    private void showSosCountdown(int countDownSeconds) {
        final CountDownTimer timer = new CountDownTimer(1000L * countDownSeconds, 1000L) {

            @Override
            public void onFinish() {
                messageDialog.dismiss();
                sendLocationShare();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                messageDialog.setMessage(String.valueOf(seconds));
            }
        };

        // The timer above refers to messageDialog, which is assigned here before timer.start runs,
        // so the first tick finds it set.
        messageDialog = new ActionDialog(activity, activity.getResources().getString(R.string.text_contact_us),
                "", activity.getResources().getString(R.string.text_send),
                activity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onCloseClicked() {
                timer.cancel();
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                timer.cancel();
                dismiss();
                TripFragment.this.sendLocationShare();
            }

        };
        // Restyles the dialog's message view before it is shown, sized in pixels from a dimension
        // resource and drawn in the primary color.
        MyFontTextView headerText = messageDialog.findViewById(R.id.tvDialogMessage);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_dialog_message));
        headerText.setTextColor(getResources().getColor(R.color.color_primary));
        messageDialog.show();
        timer.start();
    }

    /**
     * A dialog already on screen is kept, so repeated polls or broadcasts at status 9 do not stack
     * dialogs.
     */
    private void showTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }
        // A 30-second limit. Each tick writes the seconds left, so 12,800 ms shows 12s, and
        // running out sends a zero tip and closes the dialog.
        final CountDownTimer timer = new CountDownTimer(30 * 1000L, 1000L) {
            @Override
            public void onFinish() {
                sendTip(0);
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                String tick = seconds + "s";
                if (tipDialog != null) {
                    tipTimerText.setText(tick);
                }
            }
        };

        tipDialog = new Dialog(activity);
        tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tipDialog.setContentView(R.layout.dialog_give_a_tip);
        MyFontTextView totalText = tipDialog.findViewById(R.id.tvDialogTipTotal);
        MyFontTextView promoBonusText = tipDialog.findViewById(R.id.tvDialogTipPromoBonusValue);
        MyFontTextView referralBonusText = tipDialog.findViewById(R.id.tvDialogTipReferralBonusValue);
        MyFontTextView totalPaymentsText = tipDialog.findViewById(R.id.tvDialogTipPayments);
        tipTimerText = tipDialog.findViewById(R.id.tvTipTimer);

        MyFontEdittextView tipAmountEditText = tipDialog.findViewById(R.id.etTipAmount);

        // The payments, promo and referral figures come straight from currentTrip and are shown
        // with String.valueOf, without the currency formats used elsewhere.
        totalPaymentsText.setText(String.valueOf(activity.currentTrip.getTotal()));
        promoBonusText.setText(String.valueOf(activity.currentTrip.getPromoPayment()));
        referralBonusText.setText(String.valueOf(activity.currentTrip.getReferralPayment()));

        double totalPayable;

        // Trip types 11, 12 and 13 show the trip type amount as the total; every other type shows
        // the total after surge fees.
        switch (activity.currentTrip.getTripType()) {
            case 11:
            case 12:
            case 13:
                totalPayable = activity.currentTrip.getTripTypeAmount();
                break;
            default:
                totalPayable = activity.currentTrip.getTotalAfterSurgeFees();
                break;
        }
        totalText.setText(String.valueOf(totalPayable));
        // Both buttons get the same timer, so either can stop the countdown before sending.
        tipDialog.findViewById(R.id.btnCancel).setOnClickListener(v -> onTipCancel(timer, v));
        tipDialog.findViewById(R.id.btnApply).setOnClickListener(v -> onTipApply(timer, tipAmountEditText, v));
        // Widens the dialog to the full screen width when a window is available.
        if (tipDialog.getWindow() != null) {
            WindowManager.LayoutParams params = tipDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            tipDialog.getWindow().setAttributes(params);
        }
        // Not cancelable, so only Cancel, Apply or the timer closes it.
        tipDialog.setCancelable(false);
        tipDialog.show();
        timer.start();
    }

    /**
     * Posts the tip for the trip id stored in preferences, with zero meaning no tip. A success
     * reply moves on to feedback or the map through showRatingOrInvoice, and an error reply shows
     * its error code. The progress dialog is dismissed on every reply and on failure, including
     * when the fragment is gone.
     */
    private void sendTip(final double tip) {
        AppUtils.showProgressDialogSafe(activity, "", false, null);
        final JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.preferenceHelper.getUserId());
            object.put("token", activity.preferenceHelper.getSessionToken());
            object.put("trip_id", activity.preferenceHelper.getTripId());
            object.put("tip_amount", tip);
            // The request is built only once the base URL provider answers, and the Retrofit
            // service is created inside that callback each time.
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<IsSuccessResponse> tipCall = api.payPayment(ApiClient.toJsonBody(object));
                    tipCall.enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // Results are applied only while the activity is alive and the
                            // fragment is attached, since showRatingOrInvoice switches screens.
                            if (ResponseValidator.getInstance().isValidResponse(response) && activity != null && !activity.isFinishing() && isAdded()) {
                                AppUtils.dismissProgressDialog();
                                if (response.body() != null) {
                                    if (response.body().isSuccess()) {
                                        showRatingOrInvoice();
                                    } else {
                                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                    }
                                }
                            }
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.w(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // A JSON error means no request was sent; it is only logged.
            Logger.e(MainDrawerActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Sends a maps place link built from the activity's current latitude and longitude joined by a
     * comma to the emergency contacts endpoint. For example, 12.5 and 77.25 give a link ending in
     * 12.5,77.25. Only error replies show a toast, and the progress dialog closes on every path.
     */
    private void sendLocationShare() {
        AppUtils.showProgressDialogSafe(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        final String locationMapUrl = "https://www.google.co.in/maps/place/" + activity.currentLocation.getLatitude()
                + "," + activity.currentLocation.getLongitude();
        final JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.preferenceHelper.getUserId());
            object.put("token", activity.preferenceHelper.getSessionToken());
            object.put("map", locationMapUrl);
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<IsSuccessResponse> locationCall = api.sendSmsToEmergencyContacts(ApiClient.toJsonBody(object));
                    locationCall.enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (ResponseValidator.getInstance().isValidResponse(response) && activity != null && !activity.isFinishing()) {
                                if (response.body() != null) {
                                    if (response.body().isSuccess()) {
                                        AppUtils.dismissProgressDialog();
                                    } else {
                                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                    }
                                }
                            }
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            Logger.w(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Logger.e(MainDrawerActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Uses the same pin icon as the pickup marker and stores the marker, so later polls move it
     * instead of adding another.
     */
    private void addDestinationMarker(LatLng loc) {
        final BitmapDescriptor descriptor =
                BitmapDescriptorFactory.fromBitmap(AppUtils.vectorToBitmap(activity, R.drawable.new_ic_marker_pin));
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(loc)
                .icon(descriptor));
    }

    /**
     * Fits the camera to every given point with the map_bound_min padding; null or empty lists
     * leave the camera alone. Building the update before the map view has a size can throw, which
     * is why the first fit in updateMarkers is wrapped in a try.
     */
    private void zoomToBounds(boolean animate, ArrayList<LatLng> markerPoints) {
        if (markerPoints == null || markerPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0, size = markerPoints.size(); i < size; i++) {
            builder.include(markerPoints.get(i));
        }
        LatLngBounds bounds = builder.build();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.map_bound_min);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (animate) {
            googleMap.animateCamera(cu);
        } else {
            googleMap.moveCamera(cu);
        }
    }

    /**
     * Places or moves the three markers and rebuilds waypoints for the camera fit. Without a
     * provider position nothing changes, not even waypoints. The car marker is created once,
     * centred on its position, with the current car image as its icon; later calls refresh that
     * icon and animate the marker to the new spot.
     */
    private void updateMarkers(LatLng providerLoc, LatLng sourceLatLng, LatLng destLatLng, float rotation) {
        if (providerLoc == null) {
            // Nothing to place without a provider location
            return;
        }
        waypoints.clear();
        if (providerMarker == null) {
            final BitmapDescriptor carIcon =
                    BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(driverCarImage.getDrawable()));
            providerMarker = googleMap.addMarker(new MarkerOptions()
                    .position(providerLoc)
                    .icon(carIcon));
            providerMarker.setAnchor(0.5f, 0.5f);
        } else {
            // Always update icon to match currently displayed car image
            providerMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    AppUtils.drawableToBitmap(driverCarImage.getDrawable())));
            // The animation starts from the marker's current position, so a marker still sliding
            // from the last poll begins the next slide where it stands.
            animateMarker(providerMarker, providerLoc, new LatLngInterpolator.Default(), rotation);
            // A non-NaN distance while the camera is not following queues a route point three
            // seconds later.
            float distance = getDistanceBetween(providerMarker.getPosition(), providerLoc);
            if (!Float.isNaN(distance) && !cameraFollowing) {
                scheduleRouteRefresh(providerLoc, distance);
            }
        }
        // Waypoint order is the provider first, then the target chosen below.
        waypoints.add(providerLoc);
        boolean firstTime = false;
        // The pickup marker is created once. Its creation marks the first placement since start or
        // since clearMap, the only time this method fits the camera.
        if (pickupMarker == null) {
            firstTime = true;
            final BitmapDescriptor markerIcon =
                    BitmapDescriptorFactory.fromBitmap(AppUtils.vectorToBitmap(activity, R.drawable.new_ic_marker_pin));
            pickupMarker = googleMap.addMarker(new MarkerOptions()
                    .position(sourceLatLng)
                    .icon(markerIcon));
        }
        if (destLatLng != null) {
            if (destinationMarker == null) {
                addDestinationMarker(destLatLng);
            } else {
                destinationMarker.setPosition(destLatLng);
            }
        }
        // Statuses other than 4 and 6 frame the provider and pickup; at 4 or 6 the destination is
        // framed when known. So status 2 gives provider and pickup, status 6 with a destination
        // gives provider and destination, and status 4 without one leaves only the provider.
        if (activity.currentTrip.getIsProviderStatus() != 4
                && activity.currentTrip.getIsProviderStatus() != 6) {
            waypoints.add(sourceLatLng);
        } else if (destLatLng != null) {
            waypoints.add(destLatLng);
        }
        if (firstTime) {
            // Wrapped because the fit can throw when the map has no size yet; the error is logged
            // and the camera keeps its place.
            try {
                zoomToBounds(false, waypoints);
            }catch(Exception e){
                Logger.e("tripFragment",e);
            }
        }
    }

    /**
     * Slides the marker linearly over three seconds from where it is to the destination, using the
     * interpolator on each frame; a null marker is ignored.
     */
    private void animateMarker(final Marker marker, final LatLng destination, final LatLngInterpolator interpolator, final float rotation) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.latitude, destination.longitude);
            // The bearing is the car's heading, so it is set as the marker's rotation, not added
            // to it. For example, a marker at 30 with a bearing of 90 turns to 90.
            marker.setRotation(rotation);
            // Each frame maps the animated fraction, e.g. 0.5 halfway through, to a point between
            // start and end. An error in a frame is swallowed, and the next frame runs as usual.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animator -> {
                try {
                    float v = animator.getAnimatedFraction();
                    LatLng newPosition = interpolator.interpolate(v, startPosition, endPosition);
                    marker.setPosition(newPosition);
                    marker.setAnchor(0.5f, 0.5f);
                } catch (Exception ex) {
                    // ignored
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    private void setTripTimeAndDistance(String totalTime, String totalDistance) {
        totalTimeText.setText(totalTime);
        totalDistanceText.setText(totalDistance);
    }

    /**
     * Accepted value 1 closes the driver detail view. Value 2 hands the cancel context to the trip
     * manager with this fragment as the listener, and any other value does nothing.
     */
    private void handleProviderAccepted(int isProviderAccepted) {
        switch (isProviderAccepted) {
            case 1:
                activity.getTripManager().dismissDriverDetail();
                break;
            case 2:
                activity.getTripManager().setCancelContext(activity.currentTrip.getTripId(),
                        activity.currentTrip.getIsProviderStatus(), activity.currentTrip.getCancellationFee(),
                        activity.currentTrip.getCurrency(), this, null);
                break;
        }
    }

    /**
     * Makes the banner visible first, so status text set at any stage is seen.
     */
    private void setStatusText(String status) {
        if (tripStatusLayout.getVisibility() != View.VISIBLE) {
            tripStatusLayout.setVisibility(View.VISIBLE);
        }
        tripStatusText.setText(status);
    }

    /**
     * When card payment is unavailable, the list is cleared and holds only cash with id 1.
     * Otherwise the server gateways stay and cash is appended if cash is available, so card flag
     * 1, cash flag 1 and one server gateway give two entries. The trip's current payment mode,
     * with 0 read as cash, then sets promo visibility.
     */
    private void loadPaymentGateways(ArrayList<PaymentGateway> paymentGateways) {
        if (activity.preferenceHelper.getPaymentCardAvailable() == 0) {
            paymentGateways.clear();
            PaymentGateway cash = new PaymentGateway();
            cash.setId(1);
            cash.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(cash);
        } else {
            if (activity.preferenceHelper.getPaymentCashAvailable() != 0) {
                PaymentGateway cash = new PaymentGateway();
                cash.setId(1);
                cash.setName(activity.getResources().getString(R.string.text_cash));
                paymentGateways.add(cash);
            }
        }
        updatePaymentMode(activity.currentTrip.getPaymentMode() == 0);
    }

    /**
     * Normal map with compass and no map toolbar. The same map_padding_bottom value pads both top
     * and bottom, which also narrows the area that camera fits use.
     */
    private void configureMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        int margin = getResources().getDimensionPixelOffset(R.dimen.map_padding_bottom);
        googleMap.setPadding(0, margin, 0, margin);
    }

    /**
     * Advances the local tripStatus one stage per server status. A server 1 seeds 2; a matching 2
     * runs the coming banner and moves to 4; a matching 4 runs the arrival banner and moves to 6;
     * a matching 6 runs completion and moves to 9. A first poll at 2 seeds tripStatus 2, so the
     * coming banner runs at once. Status 9 is handled every time it is seen.
     */
    private void handleProviderStatus(int status) {
        switch (status) {
            case 1:
                tripStatus = 2;
                break;
            case 2:
                if (tripStatus == status) {
                    showDriverComing();
                }
                break;
            case 4:
                if (tripStatus == status) {
                    showDriverArrived();
                }
                break;
            case 6:
                // The service type row becomes visible and dialogs close on every status-6 poll,
                // matching or not.
                serviceTypeContainer.setVisibility(View.VISIBLE);
                if (tripStatus == status) {
                    showTripCompleted();
                }
                activity.getTripManager().dismissDialogs();
                break;
            case 9:
                // Polling stops at status 9. With tips off, feedback or the map follows only once
                // the trip end flag is 1. With tips on and the trip not yet ended, the tip dialog
                // appears, and its answer leads on through sendTip.
                activity.stopSchedule();
                if (!activity.currentTrip.isTip() || activity.currentTrip.getIsTripEnd() == 1) {
                    if (activity.currentTrip.getIsTripEnd() == 1) {
                        showRatingOrInvoice();
                    }
                } else {
                    showTipDialog();
                }
                break;
        }
    }

    /**
     * Clears every map object and drops the marker references, so the next updateMarkers rebuilds
     * them and refits the camera. routeLoaded goes false until loadTripPath answers again. Nothing
     * happens before the map is ready.
     */
    private void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
            routeLoaded = false;
            providerMarker = null;
            destinationMarker = null;
            pickupMarker = null;
        }
    }

    /**
     * Closes the loading dialog only if it is showing, and in that case also clears the played
     * flag so the next stage's sound can play.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            resetBulletinSound();
        }
    }

    /**
     * The distance and position are not used. Each call only stops camera following, so later
     * marker moves queue route points until the target button turns following back on.
     */
    private void onRouteUpdate(float distance, LatLng providerLatLng) {
        cameraFollowing = false;
    }

    /**
     * Adds a point only when user paths are on, the trip path has loaded and the trip is at
     * provider status 6. Each call adds the accumulated options to the map as a new polyline, so
     * the drawn line is the recorded trip points plus every live position appended so far.
     */
    private void addRoutePoint(LatLng providerLatLng) {
        if (activity.preferenceHelper.getIsUserPath() && routeLoaded
                && activity.currentTrip.getIsProviderStatus() == 6) {
            routeOptions.add(providerLatLng);
            googleMap.addPolyline(routeOptions);
        }
    }

    /**
     * Runs on a handler three seconds later and reads the providerLatLng field at that moment; the
     * target and distance arguments are not read.
     */
    private void scheduleRouteRefresh(LatLng target, float distance) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addRoutePoint(providerLatLng);
            }
        }, 3000);
    }

    private float getDistanceBetween(LatLng start, LatLng stop) {
        return 0;
    }

    /**
     * Cash stores payment mode 0 and hides the promo when getPromoApplyForCard is 0. Otherwise
     * mode 1 is stored and the promo hides when getPromoApplyForCash is 0. The result goes to
     * updatePromoVisibility.
     */
    private void updatePaymentMode(boolean isSelectedCash) {
        boolean hidePromo = false;
        if (isSelectedCash) {
            activity.currentTrip.setPaymentMode(0);
            if (activity.preferenceHelper.getPromoApplyForCard() == 0) {
                hidePromo = true;
            }
        } else {
            activity.currentTrip.setPaymentMode(1);
            if (activity.preferenceHelper.getPromoApplyForCash() == 0) {
                hidePromo = true;
            }
        }
        updatePromoVisibility(hidePromo);
    }

    /**
     * Hiding removes the promo views and the listeners on the button and its container. Showing
     * only makes the main button visible again and does not restore the other views or listeners.
     */
    void updatePromoVisibility(boolean hidePromo) {
        if (hidePromo) {
            promoButton.setVisibility(View.GONE);
            promoTopButton.setVisibility(View.GONE);
            promoTopText.setVisibility(View.GONE);
            promoButton.setOnClickListener(null);
            promoButtonContainer.setOnClickListener(null);
        } else {
            promoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requested only when user paths are enabled in preferences. The reply resets routeOptions,
     * draws the planned route from pickup to destination and loads the recorded trip points;
     * routeLoaded then allows live points to be added.
     */
    private void loadTripPath() {
        if (activity.preferenceHelper.getIsUserPath()) {
            final JSONObject object = new JSONObject();
            try {
                object.put("token", activity.preferenceHelper.getSessionToken());
                object.put("user_id", activity.preferenceHelper.getUserId());
                object.put("trip_id", activity.preferenceHelper.getTripId());
                ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                    @Override
                    public void onUrl(String baseUrl) {
                        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                        Call<TripPathResponse> tripPath = api.getTripPath(ApiClient.toJsonBody(object));
                        tripPath.enqueue(new Callback<TripPathResponse>() {
                            @Override
                            public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                                if (ResponseValidator.getInstance().isValidResponse(response) && isAdded()) {
                                    // Options are reset for every valid reply, even an
                                    // unsuccessful one, so earlier recorded points are dropped.
                                    initRouteOptions();
                                    if (response.body() != null && response.body().isSuccess()) {
                                        String path = response.body().getTriplocation()
                                                .getGooglePickUpLocationToDestinationLocation();
                                        // With a destination, an empty stored path asks the route
                                        // drawer for directions from pickup to destination, and a
                                        // stored path is decoded instead. Either way the line
                                        // arrives through onRouteReady. Without a destination no
                                        // planned route is drawn.
                                        if (destinationLatLng != null) {
                                            if (TextUtils.isEmpty(path)) {
                                                routeFetcher.drawRoute(sourceLatLng, destinationLatLng,
                                                        activity.preferenceHelper.getIsUserPath());
                                            } else {
                                                routeFetcher.new DirectionsTask().execute(path);
                                            }
                                        } else {
                                            Logger.i("tripFragment", "destLatLng = " + destinationLatLng);
                                        }
                                        List<List<Double>> startTripToEndTripLocations = response
                                                .body().getTriplocation().getStartTripToEndTripLocations();
                                        // Each recorded point is a two-element list read as
                                        // latitude then longitude, e.g. [12.9, 77.6]. These points
                                        // are kept in routeOptions and appear on the map once
                                        // addRoutePoint draws it.
                                        for (int i = 0, size = startTripToEndTripLocations.size(); i < size; i++) {
                                            List<Double> latLng = startTripToEndTripLocations.get(i);
                                            LatLng finalLatLng = new LatLng(latLng.get(0), latLng.get(1));
                                            routeOptions.add(finalLatLng);
                                        }
                                    }
                                    // Set after any valid reply, successful or not, which lets
                                    // addRoutePoint start appending.
                                    routeLoaded = true;
                                }
                            }

                            @Override
                            public void onFailure(Call<TripPathResponse> call, Throwable t) {
                                Logger.w(TripFragment.class.getSimpleName(), t);
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                Logger.e(MainDrawerActivity.class.getSimpleName(), e);
            }
        }
    }


    /**
     * Marks the promo as used. It hides the promo controls, changes the promo text to the
     * activated message and removes the click listeners, so forwarded clicks stop opening the
     * dialog.
     */
    private void hidePromo() {
        promoButton.setVisibility(View.GONE);
        promoTopButton.setVisibility(View.GONE);
        promoTopText.setVisibility(View.GONE);
        promoText.setText(getString(R.string.promo_code_activated));
        promoButton.setOnClickListener(null);
        promoButtonContainer.setOnClickListener(null);
    }

    /**
     * Checks whether the user has emergency contacts. A success reply starts a ten-second
     * countdown before sharing the location, while an unsuccessful one shows a toast. The progress
     * dialog closes on every reply and on failure.
     */
    private void fetchEmergencyContacts() {
        final JSONObject object = new JSONObject();
        AppUtils.showProgressDialogSafe(activity, getResources().getString(R.string.msg_loading), false, null);
        try {
            object.put("user_id", activity.preferenceHelper.getUserId());
            object.put("token", activity.preferenceHelper.getSessionToken());
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<AllEmergencyContactsResponse> contacts = api.getEmergencyContacts(ApiClient.toJsonBody(object));
                    contacts.enqueue(new Callback<AllEmergencyContactsResponse>() {
                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> res) {
                            if (ResponseValidator.getInstance().isValidResponse(res) && activity != null && !activity.isFinishing() && isAdded()) {
                                AllEmergencyContactsResponse response = res.body();
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        showSosCountdown(10);
                                    } else {
                                        AppUtils.showToast(getResources().getString(R.string.text_no_emergency_contact), activity);
                                    }
                                }
                            }
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
                            Logger.w(TripFragment.class.getSimpleName(), t);
                            AppUtils.dismissProgressDialog();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Logger.e("tripFragment", e);
        }
    }

    /**
     * Fetches the provider by the id in the CurrentTrip singleton. A reply that passes
     * validateProvider stores provider, which enables calls and trip details, and fills the driver
     * card. The name, rating, photo, car model and number are read from currentTrip rather than
     * from the reply.
     */
    private void loadProviderDetails() {
        final JSONObject object = new JSONObject();
        try {
            object.put("provider_id", CurrentTrip.getInstance().getProviderId());
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<ProviderDetailResponse> providerDetailCall = api.getProviderInfo(ApiClient.toJsonBody(object));
                    providerDetailCall.enqueue(new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {
                            if (ResponseValidator.getInstance().isValidResponse(response) && activity != null && !activity.isFinishing() && isAdded()) {
                                if (activity.responseParser.validateProvider(response.body())) {
                                    provider = response.body().getProvider();

                                    driverNameText.setText(String.format("%s %s", activity.currentTrip.getProviderFirstName(),
                                            activity.currentTrip.getProviderLastName()));
                                    driverRatingText.setText(activity.currentTrip.getRating());
                                    // The photo is resized to 200 by 200, and the dummy car image
                                    // stands in while loading and on error.
                                    Glide.with(activity)
                                            .load(activity.currentTrip.getProviderProfileImage())
                                            .override(200, 200)
                                            .placeholder(R.drawable.ic_dummy_car_img)
                                            .error(R.drawable.ic_dummy_car_img)
                                            .dontAnimate()
                                            .into(driverPhotoImage);
                                    carModelText.setText(activity.currentTrip.getProviderCarModal());
                                    carNumberText.setText(activity.currentTrip.getProviderCarNumber());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                            Logger.w(MainDrawerActivity.class.getSimpleName(), t);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Logger.e("tripFragment", e);
        }
    }

    /**
     * Polls the current trip and drives the whole screen from the reply. It runs on start, on
     * every tick and on each trip broadcast, so it must stay safe to repeat. Order matters:
     * positions are filled before status handling and marker placement read them, and an invalid
     * trip leaves the screen before any of that.
     */
    private void loadTripDetails() {
        final JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.preferenceHelper.getUserId());
            object.put("token", activity.preferenceHelper.getSessionToken());
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<TripResponse> tripCall = api.getTripStatus(ApiClient.toJsonBody(object));
                    tripCall.enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            // Applied only while the activity lives and the fragment is attached;
                            // otherwise the reply is dropped, and so is the progress dialog
                            // dismissal at the end.
                            if (ResponseValidator.getInstance().isValidResponse(response) && activity != null && !activity.isFinishing() && isAdded()) {

                                // Each valid poll clears the played flag, so a stage reached on
                                // this poll can play its sound.
                                resetBulletinSound();
                                TripResponse tripResponse = response.body();
                                if (tripResponse != null) {
                                    trip = tripResponse.getTrip();
                                    arrivalCountdown.updateFromTrip(tripResponse);
                                    if (trip != null) {
                                        // Time goes through the integer format with the minutes
                                        // unit after it, and distance through the price format
                                        // with the trip's unit name after it.
                                        setTripTimeAndDistance(String.format("%s %s",
                                                        activity.responseParser
                                                                .integerFormat.format(trip.getTotalTime()),
                                                        activity.getResources().getString(R.string.text_unit_mins)),
                                                String.format("%s %s",
                                                        activity.responseParser
                                                                .priceFormat.format(
                                                                        trip.getTotalDistance()),
                                                        AppUtils.getUnitName(activity,
                                                                activity.currentTrip.getUnit())));
                                        // The provider's start time is parsed as UTC and shown in
                                        // the time format in upper case; an unparseable value
                                        // shows the parser's message instead.
                                        try {
                                            String time = activity.responseParser
                                                    .timeFormat.format(activity.responseParser
                                                            .utcDefaultZoneFormat.parse(
                                                                    trip.getProviderTripStartTime())).toUpperCase();
                                            arrivedTimeText.setText(time);
                                        } catch (ParseException e) {
                                            arrivedTimeText.setText(e.getMessage());
                                        }
                                        // At provider status 6 the banner shows the ETA from the
                                        // provider to the trip's destination list, read as
                                        // latitude then longitude. A NullPointerException there
                                        // keeps the previous text.
                                        if (trip.getIsProviderStatus() == 6) {
                                            if (!etaStarted) {
                                                etaCalculator.reset();
                                                etaStarted = true;
                                            }
                                            try {
                                                tripStatusText.setText(getString(R.string.arrival_time,
                                                        etaCalculator.getEtaText(providerLatLng,
                                                                new LatLng(trip.getDestinationLocation().get(0),
                                                                trip.getDestinationLocation().get(1)))));
                                            } catch (NullPointerException ignored) {
                                                //ignore
                                            }
                                        }
                                        // The city type is chosen from the trip's service type and
                                        // the city's country and coordinates, and the choice comes
                                        // back through onCityTypeSelected.
                                        cityTypeSelector.selectCityType(
                                                tripResponse.getTrip().getServiceTypeId(),
                                                activity.preferenceHelper.getUserId(), activity.preferenceHelper.getSessionToken(),
                                                tripResponse.getCityDetail().getCountryname(),
                                                tripResponse.getCityDetail().getCityLatLong().get(0),
                                                tripResponse.getCityDetail().getCityLatLong().get(1));
                                    }
                                }

                                // An invalid trip ends this screen and returns to the map fragment.
                                if (!activity.responseParser.validateTrip(tripResponse)) {
                                    // Dialogs and the loading view close before leaving, so none
                                    // stays over the map fragment.
                                    AppUtils.dismissProgressDialog();
                                    activity.getTripManager().dismissDialogs();
                                    dismissLoading();
                                    activity.showMapFragment();
                                    return;
                                }
                                // The car image loads into driverCarImage, whose drawable
                                // updateMarkers turns into the car marker icon. Until it loads,
                                // the marker shows the placeholder.
                                if (!activity.isFinishing()) {
                                    Glide.with(activity.getApplicationContext())
                                            .load(activity.currentTrip.getDriverCarImage())
                                            .override(activity.getResources().getInteger(R.integer.car_icon_width),
                                                    activity.getResources().getInteger(R.integer.car_icon_height))
                                            .placeholder(R.drawable.ic_car_plaseholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(driverCarImage);
                                }

                                sourceLatLng = new LatLng(activity.currentTrip.getSrcLatitude(),
                                        activity.currentTrip.getSrcLongitude());

                                // Zero in either coordinate leaves the destination unchanged. For
                                // example, latitude 0 with longitude 77.6 keeps the previous
                                // value, which is null on a first poll.
                                if (activity.currentTrip.getDestLatitude() != 0 && activity.currentTrip.getDestLongitude() != 0) {
                                    destinationLatLng = new LatLng(activity.currentTrip.getDestLatitude(), activity.currentTrip.getDestLongitude());
                                }


                                // Provider details load while the driver name is still empty, so
                                // once a name is shown they are not requested again.
                                if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                    loadProviderDetails();
                                }

                                if (activity.currentTrip.getIsPromoUsed() == 1) {
                                    hidePromo();
                                }
                                handleProviderAccepted(activity.currentTrip.getIsProviderAccepted());
                                // Runs once per start, at provider status 1 or more. It seeds
                                // tripStatus from the server, so handleProviderStatus below
                                // matches at once, and it adds the server gateways before cash is
                                // considered.
                                if (!paymentsLoaded && activity.currentTrip.getIsProviderStatus() >= 1) {
                                    tripStatus = activity.currentTrip.getIsProviderStatus();
                                    if (tripResponse != null) {
                                        paymentGateways.addAll(tripResponse.getPaymentGateway());
                                    }
                                    loadPaymentGateways(paymentGateways);
                                    paymentsLoaded = true;
                                }

                                // Update based on the provider status
                                handleProviderStatus(activity.currentTrip.getIsProviderStatus());
                                // The provider position updates after status handling, so banners
                                // shown there use the position from the previous poll. An empty
                                // location list keeps the old one.
                                if (trip != null && trip.getProviderLocation() != null
                                        && !trip.getProviderLocation().isEmpty()) {
                                    providerLatLng = new LatLng(trip.getProviderLocation().get(0),
                                            trip.getProviderLocation().get(1));
                                }
                                // Below status 4 the banner is rewritten on every poll with the
                                // ETA from the provider to the pickup, worded by service type.
                                if (activity.currentTrip.getIsProviderStatus() < 4) {
                                    String statusText;
                                    if (session.getServiceType().equals("delivery")) {
                                        statusText = getString(R.string.driver_is_coming_to_pickup_location, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                                    } else if (session.getServiceType().equals("buy")) {
                                        statusText = getString(R.string.driver_is_coming_to_store_location, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                                    } else {
                                        statusText = getString(R.string.driver_is_coming_to_you, etaCalculator.getEtaText(providerLatLng, sourceLatLng));
                                    }
                                    tripStatusText.setText(statusText);
                                }
                                // At status 4 or more the destination is the distance target,
                                // otherwise the pickup. The call itself only turns camera
                                // following off.
                                onRouteUpdate(getDistanceBetween(providerLatLng,
                                        activity.currentTrip.getIsProviderStatus() >= 4
                                                ? destinationLatLng : sourceLatLng), providerLatLng);

                                // Markers wait for the map; the polls after onMapReady place them.
                                if (trip != null && googleMap != null) {
                                    // The bearing is passed as a float and becomes the marker's
                                    // rotation in animateMarker.
                                    updateMarkers(providerLatLng, sourceLatLng, destinationLatLng,
                                            (float) (trip.getBearing() - defaultOffset));
                                }
                                // Once a valid reply is fully handled, the progress dialog shown
                                // since onActivityCreated is closed.
                                AppUtils.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            // A failed poll is only logged; the next tick or broadcast asks again.
                            Logger.w(MainDrawerActivity.class.getSimpleName(), t);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Logger.e(MainDrawerActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Opens the details screen only when trip, provider and city type are all known, passing the
     * trip, the provider, the car type name and the kind type. A click before then does nothing.
     */
    public void openTripDetails() {
        if (trip != null && provider != null && cityType != null) {
            Intent intent = new Intent(activity, CurrentTripDetailsActivity.class);
            intent.putExtra(Trip.class.getName(), trip);
            intent.putExtra(Provider.class.getName(), provider);
            intent.putExtra("CarType", cityType.getTypeDetails().getTypename());
            intent.putExtra("ServiceType", cityType.getTypeDetails().getKindType());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    /**
     * Called when route has been loaded.
     * Implementation of RouteDrawer.RouteCallback
     *
     * @param route  Route line
     * @param points Points of the route
     */
    @Override
    public void onRouteReady(PolylineOptions route, List<LatLng> points) {
        // A null route is ignored and the old line stays.
        if (route != null) {
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(route);
        }
    }

    /**
     * Implementation of the CancelTripController.CancelReasonListener
     */
    @Override
    public void onCancelled(IsSuccessResponse response, RideRequestPanel.TripStatusListener statusListener) {
        // A successful cancel stops polling, closes dialogs, sets the accepted value to 2, shows
        // the server's message and returns to the map. A failed one shows the error code and stays
        // on this screen.
        if (response.isSuccess()) {
            activity.stopSchedule();
            activity.getTripManager().dismissDialogs();
            dismissLoading();
            activity.currentTrip.setIsProviderAccepted(2);
            AppUtils.showToast(response.getMessage(), activity);
            activity.showMapFragment();
        } else {
            AppUtils.showErrorToast(response.getErrorCode(), activity);
        }
    }

    /**
     * Implementation of the MainDrawerActivity.LocationCallback
     */
    @Override
    public void onLocation(Location location) {
    }

    /**
     * Implementation of MainDrawerActivity.TickListener
     *
     * Triggers periodic status updates
     */
    @Override
    public void onTick() {
        loadTripDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the user for voice calls. Success needs no action here, and failure shows the
        // status as a toast.
        new VoiceRegistrar(PreferenceHelper.getInstance(activity).getUserId(), new VoiceRegistrar.RegistrationCallback() {
            @Override
            public void onRegistrationSuccess() {

            }

            @Override
            public void onRegistrationFailure(String status) {
                AppUtils.showToast(status, getContext());
            }
        });
        // The MapView must get onCreate before getMapAsync; the map then arrives in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // This progress dialog closes once a poll reply has been handled or the trip is found
        // invalid.
        AppUtils.showProgressDialogSafe(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        activity.setLocationCallback(this);
        activity.clearToolbarRule();
        activity.setStatusBarColor(R.color.color_text_contrast);
        // The button starts as cancel; showTripCompleted later swaps its listener for the contact
        // flow.
        cancelButton.setOnClickListener(this::onCancelClick);
        promoButton.setOnClickListener(this);
        // These objects are created here, after the views exist and before onStart registers the
        // receiver and polls.
        waypoints = new ArrayList<>();
        tripEventReceiver = new TripEventReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        routeFetcher = new RouteDrawer(activity, this);
        initSounds();
        initPaymentList();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The three trip-detail views share one action, and so do the two promo views. The
        // target-location button refits the camera to the current waypoints with animation and
        // resumes following.
        switch (v.getId()) {
            case R.id.tvTripArrivedTime:
            case R.id.bgGoToTripDetails:
            case R.id.ivBtnGoToTripDetails:
                openTripDetails();
                break;
            case R.id.ivCallBtn:
                showCallOptions();
                break;
            case R.id.ivBtnChat:
                openChat();
                break;
            case R.id.ivBtnPromo:
            case R.id.bgGoToPromo:
                showPromoDialog();
                break;
            case R.id.ivTripTargetLocation:
                if (waypoints != null) {
                    zoomToBounds(true, waypoints);
                    cameraFollowing = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trip, container, false);
        tripSlider = rootView.findViewById(R.id.tripSlider);
        tripSlider.setSliderCoordinator(new TrackedViewsCoordinator(new int[]{1}));
        final View section1 = rootView.findViewById(R.id.section_1);
        // Snaps the slider closed after the first layout pass, once section sizes are known, and
        // removes the listener so this happens only once.
        section1.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        section1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        tripSlider.snapClosed();
                    }
                });

        rootView.findViewById(R.id.ivTripTargetLocation).setOnClickListener(this);
        routeOverlay = rootView.findViewById(R.id.mapOverlayView);
        promoText = rootView.findViewById(R.id.tvPromo);
        promoTopText = rootView.findViewById(R.id.tvPromoTop);
        driverNameText = rootView.findViewById(R.id.tvDriverName);
        carNumberText = rootView.findViewById(R.id.tvCarNumber);
        arrivedTimeText = rootView.findViewById(R.id.tvTripArrivedTime);
        arrivedTimeText.setOnClickListener(this);
        rootView.findViewById(R.id.ivBtnGoToTripDetails).setOnClickListener(this);
        rootView.findViewById(R.id.bgGoToTripDetails).setOnClickListener(this);
        promoButtonContainer = rootView.findViewById(R.id.bgGoToPromo);
        whitePatchView = rootView.findViewById(R.id.layout_just_white_patch);
        serviceTypeContainer = rootView.findViewById(R.id.llServiceTypeContainer);
        totalTimeText = rootView.findViewById(R.id.tvTotalTripTime);
        totalDistanceText = rootView.findViewById(R.id.tvTotalTripDistance);
        promoButtonContainer.setOnClickListener(this);
        tripStatusText = rootView.findViewById(R.id.tv_trip_status);
        carModelText = rootView.findViewById(R.id.tvCarModal);
        driverPhotoImage = rootView.findViewById(R.id.ivDriverPhoto);
        mapView = rootView.findViewById(R.id.tripMapView);
        tripStatusLayout = rootView.findViewById(R.id.layout_trip_status);
        rootView.findViewById(R.id.ivCallBtn).setOnClickListener(this);
        rootView.findViewById(R.id.ivBtnChat).setOnClickListener(this);
        promoButton = rootView.findViewById(R.id.ivBtnPromo);
        promoTopButton = rootView.findViewById(R.id.ivBtnPromoTop);
        driverCarImage = rootView.findViewById(R.id.ivDriverCar);
        driverRatingText = rootView.findViewById(R.id.tvDriverRating);
        cancelButton = rootView.findViewById(R.id.btnCancelDriveOrSos);
        promoText.setOnClickListener(this::onPromoClick);
        promoTopText.setOnClickListener(this::onPromoTopClick);
        promoTopButton.setOnClickListener(this::onPromoTopButtonClick);

        // The selected city type is stored for openTripDetails.
        cityTypeSelector = new CityTypeSelector(getContext()) {
            @Override
            void onCityTypeSelected(CityType cityType) {
                TripFragment.this.cityType = cityType;
            }
        };
        // The ETA estimator is created here and reset when status 6 is first seen. The
        // waiting-time views go to the countdown helper, which each poll updates from the trip
        // reply.
        etaCalculator = new EtaEstimator();
        // Waiting time trigger
        arrivalCountdown = new ArrivalCountdownHelper(getContext(),
                rootView.findViewById(R.id.addWaitingTimeContainer),
                (FloatingActionButton) rootView.findViewById(R.id.fabAddWaitingTime),
                (TextView) rootView.findViewById(R.id.tvAddWaitingTime));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed with the fragment, and any Glide request held for the driver
        // photo view is cleared; errors there are only printed.
        mapView.onDestroy();
        try {
            if (driverPhotoImage.getContext() != null) {
                Glide.with(driverPhotoImage.getContext()).clear(driverPhotoImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stores the map, applies its settings and the camera listener that moves the route
        // overlay, then starts the activity's schedule. Until this runs, polls skip marker
        // placement.
        MapInitializer.initialize(activity, googleMap);
        Logger.i("tripFragment", "GoogleMapReady");
        this.googleMap = googleMap;
        configureMap();
        googleMap.setOnCameraMoveListener(() -> updateRouteOverlay(googleMap));
        activity.startSchedule();
    }

    @Override
    public void onPause() {
        // The MapView follows the fragment's pause, resume and save-state calls, as the map
        // library requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Polls at once, becomes the tick listener, turns trip refresh off in preferences, closes
        // trip dialogs and registers the receiver. On a restart with the map already ready, status
        // 6 clears the map and reloads the path before the schedule restarts. On the first start,
        // onMapReady starts the schedule instead.
        super.onStart();
        activity.onFragmentStarted();
        loadTripDetails();
        activity.setTickListener(this);
        activity.preferenceHelper.setTripRefreshEnabled(false);
        activity.getTripManager().dismissDialogs();
        registerTripReceiver();
        if (googleMap != null) {
            if (activity.currentTrip.getIsProviderStatus() == 6) {
                clearMap();
                loadTripPath();
            }
            activity.startSchedule();
        }
    }

    @Override
    public void onStop() {
        // Clearing paymentsLoaded makes the next start seed tripStatus and payments again; the
        // receiver is removed to pair with the registration in onStart.
        super.onStop();
        activity.onFragmentStopped();
        paymentsLoaded = false;
        localBroadcastManager.unregisterReceiver(tripEventReceiver);
    }

    /**
     * Plays once the samples are loaded, no sound has played since the last reset and the
     * driver-arrived sound is enabled. It uses full volume on both channels, priority 1, no loop
     * and normal rate.
     */
    public void playArrivedSound() {
        if (soundLoaded && !soundPlayed && activity.preferenceHelper.isDriverArrivedSoundEnabled()) {
            arrivedStreamId = soundPool.play(arrivedSoundId, 1f, 1f, 1, 0, 1f);
            soundPlayed = true;
        }
    }

    /**
     * Same rules as playArrivedSound, gated by the trip status sound setting. Because the played
     * flag is shared, whichever sound plays first blocks the other.
     */
    public void playBulletinSound() {
        if (soundLoaded && !soundPlayed && activity.preferenceHelper.isTripStatusSoundEnabled()) {
            bulletinStreamId = soundPool.play(bulletinSoundId, 1f, 1f, 1, 0, 1f);
            soundPlayed = true;
        }
    }

    public void resetArrivedSound() {
        // The playing stream is stopped, and the sample is unloaded and loaded again, so the
        // sample id is replaced with the new one.
        if (soundPlayed) {
            soundPool.stop(arrivedStreamId);
            soundPool.unload(arrivedSoundId);
            arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
            // Clearing the shared flag lets either sound play again.
            soundPlayed = false;
        }
    }

    /**
     * Called on every valid poll and from dismissLoading. When a sound has played, it stops the
     * bulletin stream, reloads the bulletin sample under a new id and clears the shared flag.
     */
    public void resetBulletinSound() {
        if (soundPlayed) {
            soundPool.stop(bulletinStreamId);
            soundPool.unload(bulletinSoundId);
            bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
            soundPlayed = false;
        }
    }
}

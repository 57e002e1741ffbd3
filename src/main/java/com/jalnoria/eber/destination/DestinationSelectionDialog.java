/*
 * Runs a full-window map dialog where the user pans the map to choose a pickup or destination
 * point, then reports the choice through an AddressSelectionListener. Once the map is ready,
 * refreshHeader positions the camera from the AddressUtils state. Each time the camera settles
 * after a drag, the camera target is reverse-geocoded, and the result fills the pickup or
 * destination fields according to pickupMode. Tapping the address text switches between the two
 * modes, and the confirm button passes the collected fields to the listener before the dialog
 * closes. The fragment forwards its lifecycle calls to the embedded map view and starts and stops
 * location updates.
 */
package com.jalnoria.eber.destination;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.models.singleton.AddressUtils;
import com.jalnoria.eber.util.AddressSelection;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.CountryInfo;
import com.jalnoria.eber.util.GeocoderHelper;
import com.jalnoria.eber.util.LocationHelper;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.MapInitializer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.queencar.users.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Full-screen style destination picker that lets users drag the map to choose an address.
 */
public final class DestinationSelectionDialog extends DialogFragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Held so that onStart and onStop can start and stop location updates as the dialog becomes
     * visible and hidden.
     */
    private final LocationHelper locationHelper;
    /**
     * Selects which pair of fields the next reverse-geocoded camera position fills; refreshHeader
     * and each address-text tap flip it.
     */
    private boolean pickupMode;
    /**
     * Set by the touch overlay while a finger moves. While it is true, a camera-idle event
     * triggers no geocoding.
     */
    private boolean isDragging;
    private final CountryInfo countryRestriction;
    /**
     * True until the first non-empty pickup text arrives, which is routed through
     * setPickupAddress; later pickup results are only shown and stored locally.
     */
    private boolean firstAddress;
    private AddressUtils addressUtils;
    private String pickupAddress;
    private String pickupLabel;
    private String destinationAddress;
    private String destinationLabel;
    private String countryName;
    private LatLng destinationLatLng;
    private LatLng pickUpLatLng;
    /**
     * Last camera position requested by moveCameraTo or moveToCurrentLocation, kept even if the
     * map was not yet ready to move.
     */
    private CameraPosition cameraPosition;
    /**
     * Receives the final result; onCreate closes the dialog when it is null.
     */
    private final AddressSelection.AddressSelectionListener confirmAddress;
    private GoogleMap googleMap;
    private final String  serviceType;

    private MyFontButton btnDone;
    private ImageView ivBackArrow;
    private TextView tvAnyAddressHeader;
    private TextView tvAnyAddress;
    private CustomEventMapView destinationMapView;
    private FloatingActionButton btnGoToCurrentLocation;
    private FrameLayout frameDragLocation;

    private HashMap cache;
    /**
     * All collaborators come in through this constructor. Address and label strings start empty
     * instead of null, so the listener receives empty text when nothing was geocoded.
     */
    public DestinationSelectionDialog(LocationHelper locationHelper,boolean pickupMode, CountryInfo countryRestriction,
                                      AddressUtils addressUtils, AddressSelection.AddressSelectionListener confirmAddress, String serviceType) {
        this.locationHelper =locationHelper;
        this.pickupMode=pickupMode;
        this.countryRestriction = countryRestriction;
        this.addressUtils = addressUtils;
        this.confirmAddress = confirmAddress;
        this.serviceType=serviceType;
        this.pickupAddress = "";
        this.destinationAddress = "";
        this.firstAddress = true;
        this.countryName = "";
        this.destinationLabel = "";
        this.pickupLabel = "";
    }

    /**
     * For the system, which recreates a showing dialog after a rotation or a restart. The
     * listener and helpers are not kept, so the recreated dialog closes at once (onCreate).
     */
    public DestinationSelectionDialog() {
        // Passes null for every collaborator and for serviceType, which leaves confirmAddress null
        // for the check in onCreate.
        this(null, false, null, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener the dialog could not report a result, so it closes straight away; the
        // state-loss variant lets this run during restoration.
        if (this.confirmAddress == null) dismissAllowingStateLoss();
    }

    /**
     * Tracks finger movement on the overlay frame that sits over the map, so the camera-idle
     * handler can tell whether a drag is still in progress.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupDragListener() {
        this.frameDragLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Lifting the finger clears the flag, so the camera-idle event that follows
                    // can geocode the new centre.
                    case MotionEvent.ACTION_UP:
                        DestinationSelectionDialog.this.setDragging(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        DestinationSelectionDialog.this.setDragging(true);
                        break;
                }
                // Returning true claims every touch event on the overlay, including down and
                // cancel, which leave the flag unchanged.
                return true;
            }
        });
    }

    /**
     * Must run after onMapReady has stored googleMap, because every call here goes to that
     * instance.
     */
    private void setupMap() {
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Marker taps are consumed, so the map performs none of its default marker handling.
        this.googleMap.setOnMarkerClickListener(
                new ConsumingMarkerClickListener()
        );
        // The map calls this after each camera movement ends, whether from a pan or from
        // moveCameraTo.
        this.googleMap.setOnCameraIdleListener(
                new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public final void onCameraIdle() {
                        // Geocoding is skipped while a drag is still reported; in either case the
                        // flag is cleared at the end of this method.
                        if (!DestinationSelectionDialog.this.isDragging) {
                            if (DestinationSelectionDialog.this.googleMap != null) {
                                // When pickupMode is true, the result fills destinationLatLng and
                                // destinationAddress; otherwise it fills pickUpLatLng and
                                // pickupAddress.
                                if (DestinationSelectionDialog.this.pickupMode) {
                                    GeocoderHelper.getInstance().reverseGeocode(
                                            DestinationSelectionDialog.this.requireContext(),
                                            DestinationSelectionDialog.this.googleMap.getCameraPosition().target,
                                            new GeocoderHelper.AddressCallback() {
                                                @Override
                                                public final void onAddress(Address address) {
                                                    // A result in a disallowed country shows a toast and
                                                    // stops here, so the previous coordinates and text
                                                    // stay in place.
                                                    if (DestinationSelectionDialog.this.isCountryRestricted(address.getCountryCode(), address.getCountryName())) return;
                                                    // The stored point is the geocoded address position
                                                    // and not the exact camera target.
                                                    DestinationSelectionDialog.this.destinationLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                                                    DestinationSelectionDialog.this.applyValidAddress(address);
                                                    StringBuilder builder = new StringBuilder();
                                                    Logger.i("ADDRESS", address.toString());
                                                    if (address.getMaxAddressLineIndex() > 0) {
                                                        int linesCount = address.getMaxAddressLineIndex();
                                                        for (int index = 0; index < linesCount; index++) {
                                                            builder.append(address.getAddressLine(index));
                                                            builder.append(",");
                                                            builder.append("\n");
                                                        }
                                                        builder.append(address.getCountryName());
                                                    } else {
                                                        builder.append(address.getAddressLine(0));
                                                    }
                                                    String addressText = builder.toString();
                                                    // Clears the literal text that null parts add, so
                                                    // "Main St,null" becomes "Main St". The "Unnamed"
                                                    // marker is removed the same way.
                                                    addressText = addressText.replace(",null", "");
                                                    addressText = addressText.replace("null", "");
                                                    addressText = addressText.replace("Unnamed", "");
                                                    // Empty text still clears destinationAddress, so a
                                                    // failed lookup never leaves an older destination
                                                    // text next to the new coordinates.
                                                    if (!TextUtils.isEmpty(addressText)) {
                                                        DestinationSelectionDialog.this.destinationAddress = addressText;
                                                        DestinationSelectionDialog.this.tvAnyAddress.setText(addressText);
                                                    } else {
                                                        DestinationSelectionDialog.this.destinationAddress = "";
                                                    }
                                                    // The country code goes to the shared singleton, not
                                                    // to the addressUtils field passed to the
                                                    // constructor.
                                                    AddressUtils addressUtils = AddressUtils.getInstance();
                                                    addressUtils.setCountryCode(address.getCountryCode());
                                                }
                                            });
                                } else {
                                    GeocoderHelper.getInstance().reverseGeocode(
                                            DestinationSelectionDialog.this.requireContext(),
                                            DestinationSelectionDialog.this.googleMap.getCameraPosition().target,
                                            new GeocoderHelper.AddressCallback() {
                                                @Override
                                                public final void onAddress(Address address) {
                                                    // Same country check as the other branch; a rejected
                                                    // result leaves pickUpLatLng unchanged.
                                                    if (DestinationSelectionDialog.this.isCountryRestricted(address.getCountryCode(), address.getCountryName()))
                                                        return;

                                                    // Set before the text is checked, so the coordinates
                                                    // change even when the built text turns out empty.
                                                    DestinationSelectionDialog.this.pickUpLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                                                    StringBuilder builder = new StringBuilder();
                                                    Logger.i("ADDRESS", address.toString());
                                                    if (address.getMaxAddressLineIndex() > 0) {
                                                        int linesCount = address.getMaxAddressLineIndex();
                                                        for (int index = 0; index < linesCount; index++) {
                                                            builder.append(address.getAddressLine(index));
                                                            builder.append(",");
                                                            builder.append("\n");
                                                        }
                                                        builder.append(address.getCountryName());
                                                    } else {
                                                        builder.append(address.getAddressLine(0));
                                                    }
                                                    String addressText = builder.toString();
                                                    addressText = addressText.replace(",null", "");
                                                    addressText = addressText.replace("null", "");
                                                    addressText = addressText.replace("Unnamed", "");
                                                    // An empty result leaves pickupAddress and the shown
                                                    // text unchanged.
                                                    if (!TextUtils.isEmpty(addressText)) {
                                                        // Only the first pickup text is written to
                                                        // addressUtils and shown in trimmed form;
                                                        // countryName is not updated on this path.
                                                        if (DestinationSelectionDialog.this.firstAddress) {
                                                            DestinationSelectionDialog.this.setPickupAddress(addressText);
                                                            DestinationSelectionDialog.this.firstAddress = false;
                                                        } else {
                                                            // Later pickup results update only the local field
                                                            // and the display, plus countryName through
                                                            // applyValidAddress.
                                                            DestinationSelectionDialog.this.pickupAddress = addressText;
                                                            DestinationSelectionDialog.this.tvAnyAddress.setText(DestinationSelectionDialog.this.pickupAddress);
                                                            DestinationSelectionDialog.this.applyValidAddress(address);
                                                        }
                                                    }
                                                    AddressUtils addressUtils = AddressUtils.getInstance();
                                                    addressUtils.setCountryCode(address.getCountryCode());
                                                }
                                            });
                                }
                            }
                        }

                        // Runs after each idle event, including skipped ones, so a missed
                        // ACTION_UP cannot block geocoding for good.
                        DestinationSelectionDialog.this.isDragging = false;
                    }
                }
        );
    }

    /**
     * Stores the full text and a comma-list trimmed copy in addressUtils; the view shows the
     * trimmed copy read back from addressUtils.
     */
    private void setPickupAddress(String newAddress) {
        this.addressUtils.setPickupAddress(newAddress);
        this.pickupAddress = newAddress;
        String formattedAddress = AppUtils.formatCommaList(this.pickupAddress);
        this.addressUtils.setTrimedPickupAddress(formattedAddress);
        TextView tvAnyAddressView = this.tvAnyAddress;
        tvAnyAddressView.setText(this.addressUtils.getTrimedPickupAddress());
    }

    /**
     * Only countryName is taken from the address. It is passed to the listener when a destination
     * is confirmed.
     */
    private void applyValidAddress(Address address) {
        if (address != null) {
            Logger.i("VALID_ADDRESS", address.toString());
            this.countryName = address.getCountryName();
        }
    }

    private void setDragging(boolean dragging) {
        this.isDragging = dragging;
    }

    /**
     * Picks the starting camera target and header from what addressUtils already holds. Called
     * from onMapReady once the map can move.
     */
    private void refreshHeader() {
        // Neither point is known: the dialog starts on the current location as the pickup, and
        // flips pickupMode so the first tap on the address text shows the destination label.
        if (this.addressUtils.getDestinationLatLng() == null && this.addressUtils.getPickupLatLng() == null) {
            TextView tilAnyAddressView = this.tvAnyAddressHeader;
            tilAnyAddressView.setText(this.pickupLabel);
            moveCameraTo(this.addressUtils.getCurrentLatLng());
            LatLng currentLatLng = this.addressUtils.getCurrentLatLng();
            this.pickUpLatLng = currentLatLng;
            this.pickupMode = !this.pickupMode;
        } else {
            TextView tilAnyAddressView;
            // A known destination is copied into the local fields, yet the camera goes to the
            // current location and the header shows the pickup label.
            if (this.addressUtils.getDestinationLatLng() != null) {
                String destinationAddress = this.addressUtils.getDestinationAddress();
                this.destinationAddress = destinationAddress;
                LatLng latLng = this.addressUtils.getDestinationLatLng();
                this.destinationLatLng = latLng;
                moveCameraTo(this.addressUtils.getCurrentLatLng());
                tilAnyAddressView = this.tvAnyAddressHeader;
                tilAnyAddressView.setText(this.pickupLabel);
            } else {
                // Reached only when just a pickup is known: its address and point are copied, the
                // camera centres on it, and the header shows the destination label.
                if (this.addressUtils.getPickupLatLng() == null) {
                    return;
                }
                String pickupAddress = this.addressUtils.getPickupAddress();
                this.pickupAddress = pickupAddress;
                LatLng latLng2 = this.addressUtils.getPickupLatLng();
                this.pickUpLatLng = latLng2;
                moveCameraTo(this.addressUtils.getPickupLatLng());
                tilAnyAddressView = this.tvAnyAddressHeader;
                tilAnyAddressView.setText(this.destinationLabel);
            }
        }
    }

    /**
     * Returns true, after showing a toast, when the geocoded country differs from
     * countryRestriction. The message is the restriction text followed by a space and the allowed
     * country name.
     */
    private boolean isCountryRestricted(String countryCode, String countryName) {
        if (this.countryRestriction.isDifferentCountry(countryCode, countryName)) {
            String message = String.format("%s %s", Arrays.copyOf(new Object[]{getResources().getString(R.string.msg_country_restriction), this.countryRestriction.getCountryName()}, 2));
            AppUtils.showToast(message, requireContext());
            return true;
        }
        return false;
    }

    /**
     * A null target is logged and ignored. Otherwise the camera is set to zoom 17 on that point
     * without animation.
     */
    private void moveCameraTo(LatLng latLng) {
        if (latLng == null) {
            Log.e("NPE", "moveCamera latLng is null");
            return;
        }
        CameraPosition build = new CameraPosition.Builder()
                .target(latLng)
                .zoom(17.0f)
                .build();
        this.cameraPosition = build;
        // Before onMapReady the position is only recorded in cameraPosition.
        if (this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPosition));
        }
    }

    /**
     * Goes to the current location from addressUtils at zoom 17; it does nothing when no current
     * location is known.
     */
    private void moveToCurrentLocation() {
        // Any exception, for example from calling this before googleMap is set, is printed and the
        // camera stays where it was.
        try {
            if (this.addressUtils.getCurrentLatLng() != null) {
                LatLng latLng = new LatLng(this.addressUtils.getCurrentLatLng().latitude, this.addressUtils.getCurrentLatLng().longitude);
                CameraPosition build = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17.0f)
                        .build();
                this.cameraPosition = build;
                this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPosition));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    /**
     * The confirm button reports a destination when destinationLatLng is set and otherwise a
     * pickup, then closes the dialog. The current-location button recentres the map, and the back
     * arrow reports a back press and closes. A tap on the address text falls through to the mode
     * toggle below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmAddress:
                if (this.destinationLatLng != null) {
                    this.confirmAddress.onDestinationSelected(this.pickupAddress, this.destinationAddress, this.pickUpLatLng, this.destinationLatLng, this.countryName);
                } else {
                    // On the pickup-only path the chosen pickup is also written into addressUtils
                    // before the listener is called.
                    this.addressUtils.setPickupAddress(this.pickupAddress);
                    this.addressUtils.setPickupLatLng(this.pickUpLatLng);
                    this.confirmAddress.onPickupSelected(this.pickupAddress, this.pickUpLatLng);
                }
                dismiss();
                return;
            case R.id.ivCurrentLocation:
                moveToCurrentLocation();
                return;
            case R.id.iv_back_arrow:
                this.confirmAddress.onBackPressed(true);
                dismiss();
                return;
            // Leaves the switch so that the mode toggle after it runs.
            case R.id.tvAnyAddress:
                break;
            default:
                return;
        }
        // Shows the label for the mode being entered and centres on that point, or on the current
        // location when it is not known yet. Because pickupMode is flipped at the end, taps
        // alternate between the two.
        if (this.pickupMode) {
            TextView tilAnyAddressView = this.tvAnyAddressHeader;
            tilAnyAddressView.setText(this.pickupLabel);
            if (this.pickUpLatLng != null) {
                LatLng latLng5 = this.pickUpLatLng;
                moveCameraTo(latLng5);
            } else {
                moveCameraTo(this.addressUtils.getCurrentLatLng());
            }
        } else {
            TextView tilAnyAddressView = this.tvAnyAddressHeader;
            tilAnyAddressView.setText(this.destinationLabel);
            if (this.destinationLatLng != null) {
                LatLng latLng6 = this.destinationLatLng;
                moveCameraTo(latLng6);
            } else {
                moveCameraTo(this.addressUtils.getCurrentLatLng());
            }
        }
        this.pickupMode = !this.pickupMode;
    }

    /**
     * Builds the dialog from the layout, wires the views, starts the asynchronous map load and
     * chooses the labels from serviceType. onMapReady is called later with the map.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        View view = getLayoutInflater().inflate(R.layout.new_activity_destination_selection_drag, null);
        alertDialogBuilder.setView(view);

        this.btnDone = view.findViewById(R.id.btnConfirmAddress);
        this.tvAnyAddressHeader = view.findViewById(R.id.tilAnyAddress);
        this.tvAnyAddress = view.findViewById(R.id.tvAnyAddress);
        this.frameDragLocation = view.findViewById(R.id.frameDragLocation);
        this.ivBackArrow = view.findViewById(R.id.iv_back_arrow);
        this.btnGoToCurrentLocation = view.findViewById(R.id.ivCurrentLocation);
        this.destinationMapView = view.findViewById(R.id.destinationMapView);
        // The map view gets the same saved state, and the pause, resume, save and destroy
        // callbacks below forward to it in turn.
        this.destinationMapView.onCreate(savedInstanceState);
        this.destinationMapView.getMapAsync(this);
        this.btnDone.setOnClickListener(this);
        this.tvAnyAddress.setOnClickListener(this);
        this.ivBackArrow.setOnClickListener(this);
        this.btnGoToCurrentLocation.setOnClickListener(this);
        String serviceType = this.serviceType;
        // For "taxi" the destination label is the parameterised location string filled with the
        // destination word; for any other type it is the delivery-location string.
        if (serviceType.equals("taxi")) {
            String string = getResources().getString(R.string.destination_location_param, getResources().getString(R.string.destination));
            this.destinationLabel = string;
        } else {
            String string2 = getResources().getString(R.string.delivery_location);
            this.destinationLabel = string2;
        }
        // For "buy" the pickup label names the store, and for any other type it names the pickup.
        String string3 = getResources().getString(R.string.destination_location_param, getResources().getString(this.serviceType.equals("buy") ? R.string.store : R.string.pickup));
        this.pickupLabel = string3;
        // Must follow the findViewById calls, since the listener is attached to frameDragLocation.
        setupDragListener();
        AlertDialog create = alertDialogBuilder.create();
        return create;
    }

    @Override
    public void onDestroy() {
        CustomEventMapView customEventMapView = this.destinationMapView;
        // The map view is destroyed before the fragment; a recreated dialog closed in onCreate has none.
        if (customEventMapView != null) customEventMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Called once the map loads: shared map setup runs first, then this dialog's own listeners,
     * and refreshHeader moves the camera now that googleMap is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap2) {
        MapInitializer.initialize(requireContext(), googleMap2);
        this.googleMap = googleMap2;
        setupMap();
        GoogleMap googleMap3 = this.googleMap;
        // Removes any markers or shapes from the map before the initial camera move.
        googleMap3.clear();
        refreshHeader();
    }

    /**
     * Forwarded so the map view pauses together with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        CustomEventMapView customEventMapView = this.destinationMapView;
        customEventMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomEventMapView customEventMapView = this.destinationMapView;
        customEventMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        CustomEventMapView customEventMapView = this.destinationMapView;
        customEventMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts location updates and sizes the dialog window to fill the screen with a transparent
     * background. These calls need the dialog created in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.locationHelper.startLocationUpdates();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Both -1 values are MATCH_PARENT, for full width and height.
        window.setLayout(-1, -1);
        Dialog dialog2 = getDialog();
        Window window2 = dialog2.getWindow();
        window2.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Stops the updates started in onStart once the dialog is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.locationHelper.stopLocationUpdates();
    }
}

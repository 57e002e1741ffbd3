/*
 * Shows one trip's details screen. bindViews inflates a layout and keeps its views in
 * package-visible fields. bindTrip, bindProvider and showCarType then fill those views from a
 * Trip, a Provider and a type name, and hide views when the input is null. onCreate runs bindViews
 * and sets up the toolbar before it creates the AdditionalOptionsAdapter, so subclasses must call
 * the bind methods after super.onCreate. Trip accessibility options and the driver's gender go
 * into that one adapter. The remaining overrides pass connectivity, GPS, admin and back events to
 * BaseActivity helpers.
 */
package com.jalnoria.eber.TripDetailsActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.CarModelHelper;
import com.jalnoria.eber.parser.ResponseValidator;
import com.queencar.users.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTripDetailsActivity extends BaseActivity {

    TextView carModelView;
    TextView carNumberView;
    TextView tripIdView;
    ImageView driverPhotoView;
    RecyclerView additionalRecycler;
    AdditionalOptionsAdapter additionalAdapter;
    View ratingStarView;
    View carTypeTitleView;
    View additionalTitleView;
    View driverNameTitleView;
    TextView startDateView;
    TextView arrivedTimeView;
    TextView totalPriceView;
    TextView pickupAddressView;
    TextView destinationAddressView;
    TextView driverNameView;
    TextView driverRatingView;
    TextView carTypeView;


    /**
     * A null name hides the value and its title with INVISIBLE, so their space in the layout stays
     * reserved. A non-null name only sets the text and does not make either view visible again, so
     * a view hidden earlier (for example by a subclass's bindTrip) stays hidden.
     */
    protected void showCarType(String strTypeName) {
        if (strTypeName == null) {
            carTypeView.setVisibility(View.INVISIBLE);
            carTypeTitleView.setVisibility(View.INVISIBLE);
        } else {
            carTypeView.setText(strTypeName);
        }
    }

    /**
     * onCreate calls this before additionalAdapter exists. A subclass that overrides it must
     * assign every field the bind methods use. Those methods dereference the fields without
     * checks, except totalPriceView.
     */
    protected void bindViews() {
        setContentView(R.layout.new_activity_trip_details);

        additionalRecycler = findViewById(R.id.rcvAdditional);
        additionalRecycler.setAdapter(additionalAdapter);

        startDateView = findViewById(R.id.tvTripStartDate);
        arrivedTimeView = findViewById(R.id.tvTripArrivedTime);
        totalPriceView = findViewById(R.id.tvTotalPrice);
        pickupAddressView = findViewById(R.id.tvPickupLocationValue);
        destinationAddressView = findViewById(R.id.tvDestinationLocationValue);
        driverNameView = findViewById(R.id.tvDriverName);
        driverRatingView = findViewById(R.id.tvDriverRating);
        carTypeView = findViewById(R.id.tvCarType);
        carModelView = findViewById(R.id.tvCarModal);
        carNumberView = findViewById(R.id.tvCarNumber);
        tripIdView = findViewById(R.id.tvTripId);

        driverPhotoView = findViewById(R.id.ivDriverPhoto);
        ratingStarView = findViewById(R.id.ivStar);

        carTypeTitleView = findViewById(R.id.tvCarTypeTitle);
        additionalTitleView = findViewById(R.id.additionalTitle);
        driverNameTitleView = findViewById(R.id.tvDriverNameTitle);
    }

    /**
     * With no provider, the rating, car model, photo, star and two title views become INVISIBLE,
     * and car number and driver name keep their layout state. Otherwise the name is shown as first
     * name, a space and last name, and the rating goes through AppUtils.formatOneDecimal. Glide
     * loads the picture path into the photo view at 200 by 200 pixels and shows the dummy image
     * while loading and when loading fails.
     */
    protected void bindProvider(Provider provider) {
        if (provider == null) {
            driverRatingView.setVisibility(View.INVISIBLE);
            carModelView.setVisibility(View.INVISIBLE);
            driverPhotoView.setVisibility(View.INVISIBLE);
            ratingStarView.setVisibility(View.INVISIBLE);
            additionalTitleView.setVisibility(View.INVISIBLE);
            driverNameTitleView.setVisibility(View.INVISIBLE);
        } else {
            carNumberView.setText(provider.getCarNumber());
            carModelView.setText(CarModelHelper.getCarModel(provider));
            driverNameView.setText(String.format("%s %s", provider.getFirstName(), provider.getLastName()));
            driverRatingView.setText(AppUtils.formatOneDecimal(provider.getRate()));
            Glide.with(this)
                    .load("https://s3.eu-central-1.amazonaws.com/example-bucket/" + provider.getPicture())
                    .override(200, 200)
                    .placeholder(R.drawable.ic_dummy_car_img)
                    .error(R.drawable.ic_dummy_car_img)
                    .into(driverPhotoView);

            // The gender goes into the same adapter that bindTrip fills with accessibility
            // options, so both appear in one list.
            if (provider.getGender() != null) {
                additionalAdapter.addGender(provider.getGender());
                additionalAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike bindProvider, a null trip collapses the date, time, price and address views with
     * GONE, so they take no space. Otherwise the id line is the localized trip-number label, a
     * space and the unique id.
     */
    protected void bindTrip(Trip trip) {
        if (trip == null) {
            startDateView.setVisibility(View.GONE);
            arrivedTimeView.setVisibility(View.GONE);
            totalPriceView.setVisibility(View.GONE);
            pickupAddressView.setVisibility(View.GONE);
            destinationAddressView.setVisibility(View.GONE);
        } else {
            tripIdView.setText(String.format("%s %s", getResources().getString(R.string.text_trip_number), trip.getUniqueId()));

            final ResponseValidator responseValidator = ResponseValidator.getInstance();

            // These formatter objects belong to the shared ResponseValidator instance. Start and
            // arrival strings are parsed with the first and printed with the other two: the start
            // as a date, the arrival as a time.
            SimpleDateFormat format = responseValidator.utcDateFormat;
            SimpleDateFormat showFormat = responseValidator.dateFormat;
            SimpleDateFormat timeFormat = responseValidator.timeFormat;
            Date date;

            // If the start time fails to parse, the arrived time is skipped too, since both sit
            // in one try.
            try {
                date = format.parse(trip.getStartTime());
                startDateView.setText(showFormat.format(date));
                date = format.parse(trip.getProviderArrivedTime());
                arrivedTimeView.setText(timeFormat.format(date));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A subclass layout may leave this view unbound; CurrentTripDetailsActivity never
            // assigns it, so there it stays null. The text is the total after surge fees, a space
            // and the currency.
            if(totalPriceView != null)
                totalPriceView.setText(String.format("%s %s", trip.getTotalAfterSurgeFees(), trip.getCurrency()));

            pickupAddressView.setText(trip.getSourceAddress());
            destinationAddressView.setText(trip.getDestinationAddress());

            // Each option is appended before the list is refreshed once. A null list leaves the
            // adapter untouched.
            if (trip.getAccessibility() != null) {
                for (String item : trip.getAccessibility()) {
                    additionalAdapter.addOption(item);
                }
                additionalAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Connectivity and GPS changes show or dismiss the matching BaseActivity dialog.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isGpsEnabled) {
        if (isGpsEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {
        // Goes through onBackPressed, so a subclass override, such as the one that first closes
        // the destination panel, also applies to toolbar back navigation.
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on this, so a subclass's bindViews decides the layout. The adapter created three
        // lines later does not exist yet at this point.
        this.bindViews();
        this.initToolBar();
        setToolbarTitle(getResources().getString(R.string.new_text_trip_details));
        additionalAdapter = new AdditionalOptionsAdapter(this);
        // The views are bound before the adapter exists, so attach it now.
        additionalRecycler.setAdapter(additionalAdapter);
    }
}

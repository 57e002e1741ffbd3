/*
 * Holds one shared set of date and number formats and turns server and Google API responses into
 * app state. getInstance returns an instance built when the class loads, but context and
 * preferenceHelper stay null until init runs, so init must come before any method that reads
 * resources, shows a toast or writes preferences. Each validate method checks the response's
 * success flag, then copies its fields into PreferenceHelper, which keeps them for later, and into
 * the CurrentTrip singleton, then returns true; on failure it returns false, and some of them show
 * a toast. The parse methods return a HashMap of strings, or null when the status is not OK or
 * parsing fails.
 */
package com.jalnoria.eber.parser;

import android.content.Context;

import com.jalnoria.eber.MyApplication;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.CountryCode;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.AppKeyResponse;
import com.jalnoria.eber.models.responsemodels.CreateTripResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.CarModelHelper;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import okhttp3.ResponseBody;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class used to validate the server response</p>
 */
public class ResponseValidator {
    /**
     * Parses and formats timestamps with a literal 'Z' suffix, with the zone fixed to UTC in the
     * constructor so the clock time is read as UTC. These SimpleDateFormat fields are public
     * shared instances and SimpleDateFormat is not synchronized, so each one should be used from
     * one thread at a time.
     */
    public SimpleDateFormat utcDateFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat dayMonthYearTimeFormat;
    public SimpleDateFormat hourMinuteFormat;
    public SimpleDateFormat dateFormat;
    /**
     * Has the same pattern as utcDateFormat but uses the device's default zone, so the 'Z' is just
     * matched as text and the clock time is treated as local time.
     */
    public SimpleDateFormat utcDefaultZoneFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat monthDayTimeFormat;
    /**
     * Always prints two fraction digits with a dot separator, for example 12.5 becomes "12.50",
     * whatever the device locale is.
     */
    public DecimalFormat priceFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat time12hFormat;
    public SimpleDateFormat dateMonthYearFormat;
    public SimpleDateFormat weekdayFormat;
    public SimpleDateFormat monthDayFormat;
    /**
     * With pattern "0" the value is rounded to a whole number, using DecimalFormat's default
     * half-even rounding, so 2.5 gives "2" and 3.5 gives "4".
     */
    public DecimalFormat integerFormat;
    public DecimalFormat wholeNumberFormat;
    public SimpleDateFormat fileDateFormat;
    public SimpleDateFormat fileTimeFormat;
    /**
     * Built eagerly once per process, and its context and preferenceHelper fields are filled later
     * by init.
     */
    private static ResponseValidator instance = new ResponseValidator();
    private Context context;
    private PreferenceHelper preferenceHelper;

    /**
     * Each format is given Locale.US, so month and weekday names come out in English and digits in
     * ASCII on any device language; only utcDateFormat gets a fixed zone.
     */
    private ResponseValidator() {
        utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dayMonthYearTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Prints a 12-hour clock with an AM/PM marker, so 13:05 becomes "1:05 PM".
        time12hFormat = new SimpleDateFormat("h:mm a", Locale.US);

        priceFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        wholeNumberFormat = new DecimalFormat("#", new DecimalFormatSymbols(Locale.US));

        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dayFormat = new SimpleDateFormat("d", Locale.US);

        dateMonthYearFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        weekdayFormat = new SimpleDateFormat("EE, dd MMM", Locale.US);
        // The pattern ends with a literal " -", which becomes part of every string this format
        // produces.
        monthDayFormat = new SimpleDateFormat("MMM dd -", Locale.US);

        integerFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        utcDefaultZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcDefaultZoneFormat.setTimeZone(TimeZone.getDefault());

        // Uses "H" rather than "HH", so hours are not zero-padded: 09:30 prints as "9:30".
        monthDayTimeFormat = new SimpleDateFormat("MMM - d H:mm", Locale.US);

        // Digits only, for file names such as IMG_20240105_093000.jpg.
        fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        fileTimeFormat = new SimpleDateFormat("HHmmss", Locale.US);
    }

    /**
     * Always returns the same instance, whose context-dependent methods work only after init has
     * been called.
     */
    public static ResponseValidator getInstance() {
        return instance;
    }

    /**
     * <p>This method initialized the context and instance of Preference helper</p>
     *
     * @param context the context of <code>Activity</code>
     */
    public void init(Context context) {
        // Every call replaces the stored context and helper, so later toasts and resource reads
        // use the context from the most recent call.
        this.preferenceHelper = PreferenceHelper.getInstance(context);
        this.context = context;
    }

    /**
     * <p>This method used to get list of countries from Json file</p>
     *
     * @return the <code>ArrayList</code> of Country List
     */
    public ArrayList<CountryCode> getCountryList() {
        // Loads the bundled country list JSON from a raw resource and builds one CountryCode for
        // each array element.
        InputStream inputStream = context.getResources().openRawResource(R.raw.country_list);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // Reads one byte at a time until read returns -1 at the end of the stream, and keeps
            // every byte in memory.
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            // The stream is closed only if every read succeeds; if an IOException occurs, the
            // bytes read so far are kept and parsed.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes the collected bytes with the platform default charset.
        String countriesJson = byteArrayOutputStream.toString();
        ArrayList<CountryCode> countryArrayList = new ArrayList<>();
        try {
            // Expects a top-level array of objects, each with "name", "code" and "dial_code"; if
            // an element is missing one of these, parsing stops there and the countries added
            // before it are still returned.
            JSONArray jsonArray = new JSONArray(countriesJson);
            CountryCode countryCode;
            int length = jsonArray.length();
            for (i = 0; i < length; i++) {
                countryCode = new CountryCode();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                countryCode.setCountryName(jsonObject.getString("name"));
                countryCode.setCountryCode(jsonObject.getString("code"));
                countryCode.setCountryPoneCode(jsonObject.getString("dial_code"));
                countryArrayList.add(countryCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countryArrayList;
    }

    /**
     * Returns true only for an HTTP 2xx response with a non-null body. In every other case it
     * shows a toast for the HTTP code and dismisses the progress dialog, so callers don't have to;
     * a 200 with a null body also gets the toast, with code 200.
     */
    public boolean isValidResponse(Response<?> response) {
        if (response.isSuccessful() && response.body() != null) {
            return true;
        } else {
            AppUtils.showHttpErrorToast(response.code(), context);
            AppUtils.dismissProgressDialog();
        }
        return false;
    }

    /**
     * Returns distance, duration, duration text and both addresses for a single origin and
     * destination pair, or null on an HTTP failure, a non-OK status or a parse error.
     */
    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> apiResponse) {
        if (isValidResponse(apiResponse)) {
            HashMap<String, String> parsePathHashMap = new HashMap<>();
            try {
                // string() reads up the response body, so it can only be read once here.
                String result = apiResponse.body().string();
                Logger.i("DISTANCE_MATRIX", result);
                JSONObject object = new JSONObject(result);
                // Anything other than "OK" falls to the else branch and shows a toast instead of
                // returning values.
                if (object.getString("status").equals("OK")) {
                    String distance, duration, text;
                    // Only index 0 is used for the addresses, rows and elements, which fits a
                    // request with one origin and one destination.
                    String destAddress = object.getJSONArray("destination_addresses").getString(0);
                    String originAddress = object.getJSONArray("origin_addresses").getString(0);
                    JSONObject elements = object.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                    // The Distance Matrix "value" fields are metres for distance and seconds for
                    // duration; getString turns these numbers into strings, and the text is the
                    // readable duration.
                    distance = elements.getJSONObject("distance").getString("value");
                    duration = elements.getJSONObject("duration").getString("value");
                    text = elements.getJSONObject("duration").getString("text");

                    parsePathHashMap.put("destination_addresses", destAddress);
                    parsePathHashMap.put("distance", distance);
                    parsePathHashMap.put("duration", duration);
                    parsePathHashMap.put("origin_addresses", originAddress);
                    parsePathHashMap.put("text", text);
                    return parsePathHashMap;
                } else {
                    // optString gives an empty string when "error_message" is missing, so the
                    // toast can be blank.
                    AppUtils.showToast("" + object.optString("error_message"), context);
                }
            } catch (JSONException e) {
                Logger.e("ParseContent", e);
            } catch (IOException e) {
                Logger.e("ParseContent", e);
            }
        }
        return null;
    }

    /**
     * Reads only the first geocoding result: it fills the formatted address, lat and lng, plus
     * locality, two administrative levels and the country when they are present. It returns null
     * on a non-OK status or on a JSON error.
     */
    public HashMap<String, String> parseGeocode(String jsonData) {
        Logger.i("ParseContent", jsonData);
        HashMap<String, String> parsePathHashMap = null;
        try {
            JSONObject object = new JSONObject(jsonData);
            String status;
            // The Geocoding API reports success as "OK"; any other status goes to the error toast.
            if ((status = object.getString("status")).equals("OK")) {
                parsePathHashMap = new HashMap<String, String>();
                JSONObject result = object.getJSONArray("results").getJSONObject(0);
                JSONArray addressComponents = result.getJSONArray("address_components");
                String formatted_address = result.getString("formatted_address");
                parsePathHashMap.put("formatted_address", formatted_address);
                JSONObject geometry = result.getJSONObject("geometry");
                // getString turns the numeric coordinates into strings, so callers must parse them
                // back to numbers.
                parsePathHashMap.put("lat", geometry.getJSONObject("location").getString("lat"));
                parsePathHashMap.put("lng", geometry.getJSONObject("location").getString("lng"));
                int lentgh = addressComponents.length();
                JSONObject component;
                // Only the first entry of each component's "types" array is checked. If two
                // components share that type, the later one overwrites the earlier one in the map.
                for (int i = 0; i < lentgh; i++) {
                    component = addressComponents.getJSONObject(i);
                    JSONArray types = component.getJSONArray("types");
                    if (types.length() > 0) {
                        if ("locality".equals(types.get(0).toString())) {
                            parsePathHashMap.put("locality", component.getString("long_name"));
                        } else if ("administrative_area_level_2".equals(types.get(0).toString())) {
                            parsePathHashMap.put("administrative_area_level_2", component.getString("long_name"));
                        } else if ("administrative_area_level_1".equals(types.get(0).toString())) {
                            parsePathHashMap.put("administrative_area_level_1", component.getString("long_name"));
                        } else if ("country".equals(types.get(0).toString())) {
                            parsePathHashMap.put("country", component.getString("long_name"));
                            // For the country, both long_name and short_name are stored, the short
                            // name under "country_code".
                            parsePathHashMap.put("country_code", component.getString("short_name"));
                        }
                    }
                }
                return parsePathHashMap;
            } else {
                AppUtils.showToast("" + object.optString("error_message"), context);
            }

        } catch (JSONException e) {
            Logger.e("ParseContent", e);
        }
        return null;
    }

    /**
     * Only on success does it copy every key and feature flag into preferences; a failed response
     * leaves the stored values as they were and shows no toast.
     */
    public boolean validateAppKey(AppKeyResponse appKeyResponse) {
        if (appKeyResponse.isSuccess()) {
            preferenceHelper.putGoogleKey(appKeyResponse.getAndroidUserAppGoogleKey());
            preferenceHelper.putStripePublishableKey(appKeyResponse.getStripePublishableKey());

            preferenceHelper.putHotlineAppId(appKeyResponse.getHotlineAppId());
            preferenceHelper.putHotlineAppKey(appKeyResponse.getHotlineAppKey());

            preferenceHelper.putTwilioNumber(appKeyResponse.getTwilioNumber());

            preferenceHelper.putUserEmailVerification(appKeyResponse.isUserEmailVerification());
            preferenceHelper.putUserSmsVerification(appKeyResponse.isUserSms());
            preferenceHelper.putUserFlashCall(appKeyResponse.isUserFlashCall());

            //reset password by sms or flash call
            preferenceHelper.putUserResetPasswordFlashCall(appKeyResponse.isUserResetPasswordFlashCall());
            preferenceHelper.putUserResetPasswordSms(appKeyResponse.isUserResetPasswordSms());

            preferenceHelper.putContactUsEmail(appKeyResponse.getContactUsEmail());
            preferenceHelper.putAdminPhone(appKeyResponse.getAdminPhone());

            preferenceHelper.putScheduledRequestPreStartMinute(appKeyResponse.getScheduledRequestPreStartMinute());
            preferenceHelper.putIsUserPath(appKeyResponse.isUserPath());
            preferenceHelper.putWhatsappSupport(appKeyResponse.getWhatsappSupport());
            return true;
        }
        return false;
    }

    /**
     * Loads the assigned provider's details into CurrentTrip. The picture path is joined to the
     * storage base URL and the rating is formatted to one decimal; a failed response shows a toast
     * for its error code.
     */
    public boolean validateProvider(ProviderDetailResponse providerDetailResponse) {
        if (providerDetailResponse.isSuccess()) {
            Provider provider = providerDetailResponse.getProvider();
            CurrentTrip instance = CurrentTrip.getInstance();
            instance.setProviderFirstName(provider.getFirstName());
            instance.setProviderLastName(provider.getLastName());
            instance.setProviderId(provider.getId());
            // Here the car model is built by CarModelHelper from the provider, while
            // validateCreateTrip takes it straight from the response.
            instance.setProviderCarModal(CarModelHelper.getCarModel(provider));
            instance.setProviderCarNumber(provider.getCarNumber());
            instance.setProviderProfileImage("https://storage.example/public/" + provider.getPicture());
            instance.setProviderPhone(provider.getPhone());
            instance.setPhoneCountryCode(provider.getCountryPhoneCode());
            instance.setRating(AppUtils.formatOneDecimal(provider.getRate()));
            return true;
        } else {
            AppUtils.showErrorToast(providerDetailResponse.getErrorCode(), context);
        }
        return false;
    }

    /**
     * Stores the new trip id in preferences and the matched provider's details in CurrentTrip; a
     * failed response returns false with no toast.
     */
    public boolean validateCreateTrip(CreateTripResponse createTripResponse) {
        if (createTripResponse.isSuccess()) {
            CurrentTrip instance = CurrentTrip.getInstance();
            preferenceHelper.putTripId(createTripResponse.getTripId());
            instance.setProviderFirstName(createTripResponse.getFirstName());
            instance.setProviderLastName(createTripResponse.getLastName());
            instance.setProviderProfileImage("https://storage.example/public/" + createTripResponse.getPicture());
            instance.setProviderPhone(createTripResponse.getPhone());
            instance.setProviderId(createTripResponse.getProviderId());
            instance.setProviderCarModal(createTripResponse.getCarModel());
            instance.setProviderCarNumber(createTripResponse.getCarNumber());
            return true;
        }
        return false;
    }

    /**
     * Copies the whole trip state into CurrentTrip, keeps the trip id in preferences and takes the
     * city's payment settings; on failure nothing is changed.
     */
    public boolean validateTrip(TripResponse tripResponse) {
        if (tripResponse.isSuccess()) {
            CurrentTrip instance = CurrentTrip.getInstance();
            // The waiting-time threshold is turned into a String before it is stored.
            instance.setWaitingTimeStartAfterMinute(String.valueOf(tripResponse.getWaitingTimeStartAfterMinute()));
            instance.setPriceForWaitingTime(tripResponse.getPriceForWaitingTime());
            instance.setTotalWaitTime(tripResponse.getTotalWaitTime());

            Trip trip = tripResponse.getTrip();
            instance.setTripId(trip.getId());
            instance.setTotal(trip.getTotal());
            instance.setTotalAfterWalletPayment(trip.getTotalAfterWalletPayment());
            instance.setPromoPayment(trip.getPromoPayment());
            instance.setReferralPayment(trip.getReferralPayment());
            instance.setTotalAfterSurgeFees(trip.getTotalAfterSurgeFees());
            instance.setFixedRate(trip.isIsFixedFare());
            instance.setIsTripEnd(trip.getIsTripEnd());
            instance.setTip(trip.isIsTip());

            // The trip id is written to preferences as well as to CurrentTrip, so it lasts beyond
            // this in-memory state.
            preferenceHelper.putTripId(trip.getId());
            instance.setPaymentMode(trip.getPaymentMode());
            instance.setProviderId(trip.getProviderId());
            instance.setSrcAddress(trip.getSourceAddress());
            instance.setDestAddress(trip.getDestinationAddress());
            instance.setIsProviderAccepted(trip.getIsProviderAccepted());
            instance.setIsProviderStatus(trip.getIsProviderStatus());
            instance.setIsProviderRated(trip.getIsProviderRated());
            instance.setUnit(trip.getUnit());
            instance.setCurrency(trip.getCurrency());
            instance.setTripNumber(trip.getInvoiceNumber());
            instance.setTripTypeAmount(trip.getTripTypeAmount());
            instance.setTripType(trip.getTripType());
            instance.setCancellationFee(tripResponse.getCancellationFee());
            // Expects sourceLocation to hold latitude at index 0 and longitude at index 1, and
            // reads it without a check, unlike the destination below.
            instance.setSrcLatitude(trip.getSourceLocation().get(0));
            instance.setSrcLongitude(trip.getSourceLocation().get(1));
            // A trip without destination has 0, 0, which the trip screen reads as none, rather
            // than the destination of an earlier trip.
            if (trip.getDestinationLocation() != null && !trip.getDestinationLocation().isEmpty()
                    && trip.getDestinationLocation().get(0) != null && trip.getDestinationLocation().get(1) != null) {
                instance.setDestLatitude(trip.getDestinationLocation().get(0));
                instance.setDestLongitude(trip.getDestinationLocation().get(1));
            } else {
                instance.setDestLatitude(0);
                instance.setDestLongitude(0);
            }
            // These payment and promo flags overwrite the ones validateTypes stored, so the value
            // from the latest response is the one kept.
            CityDetail cityDetail = tripResponse.getCityDetail();
            preferenceHelper.putPaymentCardAvailable(cityDetail.getIsPaymentModeCard());
            preferenceHelper.putPaymentCashAvailable(cityDetail.getIsPaymentModeCash());
            preferenceHelper.putPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferenceHelper.putPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
            instance.setIsPromoUsed(tripResponse.getIsPromoUsed());
            instance.setDriverCarImage("https://storage.example/public/" + tripResponse.getMapPinImageUrl());
            return true;
        }
        return false;
    }

    /**
     * Returns false when the list of city types is null or empty, even if the response reports
     * success, so no preferences are changed in that case.
     */
    public boolean validateTypes(TypesResponse typesResponse) {
        if (typesResponse.isSuccess() && typesResponse.getCityTypes() != null && !typesResponse.getCityTypes().isEmpty()) {
            CityDetail cityDetail = typesResponse.getCityDetail();
            preferenceHelper.putPaymentCardAvailable(cityDetail.getIsPaymentModeCard());
            preferenceHelper.putPaymentCashAvailable(cityDetail.getIsPaymentModeCash());
            preferenceHelper.putPromoApplyForCard(cityDetail.getIsPromoApplyForCard());
            preferenceHelper.putPromoApplyForCash(cityDetail.getIsPromoApplyForCash());
            CurrentTrip instance = CurrentTrip.getInstance();
            instance.setServerTime(typesResponse.getServerTime());
            // Stores the server time and the city's timezone together in CurrentTrip for later
            // time calculations.
            instance.setCityTimeZone(cityDetail.getTimezone());
            instance.setAskFroFixedRate(cityDetail.isIsAskUserForFixedFare());
            return true;
        }
        return false;
    }

    /**
     * On success it always stores the profile fields. With isLogin it also stores the identity and
     * session fields, and with showMessage it shows the server's message; it returns true in both
     * cases.
     */
    public boolean validateUserData(UserDataResponse userDataResponse, boolean isLogin, boolean showMessage) {
        if (userDataResponse.isSuccess()) {
            preferenceHelper.putPhone(userDataResponse.getPhone());
            preferenceHelper.putFirstName(userDataResponse.getFirstName());
            preferenceHelper.putLastName(userDataResponse.getLastName());
            preferenceHelper.putProfilePic("https://storage.example/public/" + userDataResponse.getPicture());
            preferenceHelper.putCountryPhoneCode(userDataResponse.getCountryPhoneCode());
            preferenceHelper.putRating(AppUtils.formatOneDecimal(userDataResponse.getRate()));
            preferenceHelper.putCompletedRequest(userDataResponse.getCompleted_request());
            preferenceHelper.putGender(userDataResponse.getGender());

            if (isLogin) {
                preferenceHelper.putUserId(userDataResponse.getUserId());
                preferenceHelper.putSessionToken(userDataResponse.getToken());
                // Only the first social id is kept, and a null or empty list leaves the stored
                // social id as it was.
                if (userDataResponse.getSocialIds() != null && userDataResponse.getSocialIds().size() > 0) {
                    preferenceHelper.putSocialId(userDataResponse.getSocialIds().get(0));
                }
                preferenceHelper.putEmail(userDataResponse.getEmail());
                preferenceHelper.putLoginBy(userDataResponse.getLoginBy());
                preferenceHelper.putReferralCode(userDataResponse.getReferralCode());
                preferenceHelper.putIsDocumentUploaded(userDataResponse.getIsDocumentUploaded());
                preferenceHelper.putIsApproved(userDataResponse.getIsApproved());
                // The country referral flag is updated only when country details are present;
                // otherwise the earlier value stays.
                if (userDataResponse.getCountryDetails() != null) {
                    preferenceHelper.putCountryReferralEnabled(userDataResponse.getCountryDetails().isReferral());
                }
                preferenceHelper.putIsReferral(userDataResponse.getIsReferral());
                // Runs after the user id and session token above have been stored, so syncTopics
                // sees the new login.
                MyApplication.getAppComponent().getSession().syncTopics();
            }
            if (showMessage) {
                AppUtils.showToast(userDataResponse.getMessage(), context);
            }
            return true;
        } else if (userDataResponse.getErrorCode() > 0) {
            AppUtils.showErrorToast(userDataResponse.getErrorCode(), context);
        }
        return false;
    }

}

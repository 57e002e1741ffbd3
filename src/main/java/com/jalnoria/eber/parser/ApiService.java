package com.jalnoria.eber.parser;

import com.jalnoria.eber.customAutoComplete.PredictionResponse;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.datamodels.TextViewFields;
import com.jalnoria.eber.models.places.PlaceModel;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.BlockInfoResponse;
import com.jalnoria.eber.models.responsemodels.CancellationLimitsResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.CreateTripResponse;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.models.responsemodels.ETAResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.LanguageResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.SaveAddressResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.TwilioAccessTokenResponse;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.responsemodels.UseScratchResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationCheckResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;

import h.b0;
import h.d0;
import h.w;

import j.q.c_2;
import j.q.e_2;
import j.q.f_2;
import j.q.k;
import j.q.l;
import j.q.o;
import j.q.q;
import j.q.r;
import j.q.t;
import j.q.u;

import java.util.Map;

/**
 * Retrofit endpoints. Paths under "api/" are resolved against whatever base URL the client was
 * built with, such as the Google maps host in RouteDrawer.
 */
public interface ApiService {
    @f_2("api/geocode/json")
    j.b_2<d0> getGeocode(@u Map<String, String> params);

    @f_2("api/distancematrix/json")
    j.b_2<d0> getDistanceMatrix(@u Map<String, String> params);

    @f_2("api/directions/json")
    j.b_2<d0> getDirections(@u Map<String, String> params);

    /**
     * Form-encoded call whose three fields are sent as named form parameters.
     */
    @o("update_user_version")
    @e_2()
    j.b_2<d0> updateUserVersion
            (@c_2("token") String token,
             @c_2("app_version") String version,
             @c_2("device_type") String deviceType);

    /**
     * Query parameters come from the map, so the caller must supply the key and place id itself.
     */
    @f_2("api/place/details/json?")
    j.b_2<PlaceModel> getPlaceDetails(@u Map<String, String> params);


    @o("verification-send")
    @e_2()
    j.b_2<VerificationSendResponse> sendVerification
            (@c_2("number") String number,
             @c_2("action") String action,
             @c_2("method") String method,
             @c_2("language") String language,
             @c_2("applicationHash") String applicationHash);

    @o("verification-check")
    @e_2()
    j.b_2<VerificationCheckResponse> checkVerification
            (@c_2("number") String number,
             @c_2("action") String action,
             @c_2("method") String method,
             @c_2("secret") String secret);

    @f_2("check_unblock")
    j.b_2<BlockInfoResponse> checkUnblock(
            @t("id") String id,
            @t("type") String type);

    /**
     * JSON endpoints take a prebuilt body, typically from ApiClient.toJsonBody; the header here
     * fixes the content type as UTF-8 JSON.
     */
    @k("Content-Type:application/json;charset=UTF-8")
    @o("check_user_registered")
    j.b_2<VerificationResponse> checkUserRegistered(
            @j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("userslogin")
    j.b_2<UserDataResponse> login(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("forgotpassword")
    j.b_2<IsSuccessResponse> forgotPassword(@j.q.a_2 b0 body);


    /**
     * Multipart upload: one file part plus named text parts, for example built with createFilePart
     * and toTextBody.
     */
    @l()
    @o("userregister")
    j.b_2<UserDataResponse> registerUser(
            @q w.b_2 mediaFile,
            @r Map<String, b0> map);

    @l()
    @o("userupdate")
    j.b_2<UserDataResponse> updateUser(@q w.b_2 mediaFile,
                                            @r Map<String, b0> map);

    @l()
    @o("uploaduserdocument")
    j.b_2<Document> uploadDocument(
            @q w.b_2 mediaFile,
            @r Map<String, b0> map);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getlanguages")
    j.b_2<LanguageResponse> getLanguages(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getuserdetail")
    j.b_2<UserDataResponse> getUserDetail(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("typelist_selectedcountrycity")
    j.b_2<TypesResponse> getTypes(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("get_elements_settings")
    j.b_2<DataResponse<TextViewFields>> getElementsSettings(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("usersetdestination")
    j.b_2<UpdateDestinationResponse> setDestination(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getuserdocument")
    j.b_2<DocumentResponse> getUserDocument(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("createtrip")
    j.b_2<CreateTripResponse> createTrip(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("apply_promo_code")
    j.b_2<IsSuccessResponse> applyPromoCode(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("usergettripstatus")
    j.b_2<TripResponse> getTripStatus(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("canceltrip")
    j.b_2<IsSuccessResponse> cancelTrip(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("usergiverating")
    j.b_2<IsSuccessResponse> giveRating(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("usertripdetail")
    j.b_2<TripHistoryDetailResponse> getTripDetail(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("userhistory")
    j.b_2<TripHistoryResponse> getTripHistory(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("cards")
    j.b_2<CardsResponse> getCards(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("pay_payment")
    j.b_2<IsSuccessResponse> payPayment(@j.q.a_2 b0 body);

    @f_2("get_cancellation_limits")
    j.b_2<CancellationLimitsResponse> getCancellationLimits(
            @t("tripId") String id,
            @t("type") String type);

    /**
     * A null latitude or longitude is left out of the query, since Retrofit skips null query
     * values.
     */
    @f_2("api/Autocomplete?")
    j.b_2<PredictionResponse> getPredictions(
            @t("input") String input,
            @t("lat") Double latitude,
            @t("lng") Double longitude);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("get_provider_info")
    j.b_2<ProviderDetailResponse> getProviderInfo(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("get_wallet_history")
    j.b_2<WalletHistoryResponse> getWalletHistory(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getuserinvoice")
    j.b_2<InvoiceResponse> getUserInvoice(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("send_sms_to_emergency_contact")
    j.b_2<IsSuccessResponse> sendSmsToEmergencyContacts(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("get_home_address")
    j.b_2<SaveAddressResponse> getHomeAddress(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("set_home_address")
    j.b_2<IsSuccessResponse> setHomeAddress(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getnearbyprovider")
    j.b_2<ProviderDetailResponse> getNearbyProviders(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getgooglemappath")
    j.b_2<TripPathResponse> getTripPath(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getfareestimate")
    j.b_2<ETAResponse> getFareEstimate(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("getfuturetrip")
    j.b_2<SchedulesTripResponse> getFutureTrips(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("user_submit_invoice")
    j.b_2<IsSuccessResponse> submitInvoice(@j.q.a_2 b0 body);

    /**
     * This endpoint declares JSON without a charset, unlike the other JSON calls.
     */
    @o("user_use_scratch")
    @k({
            "Content-Type: application/json"
    })
    j.b_2<UseScratchResponse> useScratch(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("get_emergency_contact_list")
    j.b_2<AllEmergencyContactsResponse> getEmergencyContacts(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("add_emergency_contact")
    j.b_2<EmergencyContactResponse> addEmergencyContact(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("update_emergency_contact")
    j.b_2<EmergencyContactResponse> updateEmergencyContact(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("delete_emergency_contact")
    j.b_2<IsSuccessResponse> deleteEmergencyContact(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("change_user_wallet_status")
    j.b_2<IsSuccessResponse> changeWalletStatus(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("apply_referral_code")
    j.b_2<IsSuccessResponse> applyReferralCode(@j.q.a_2 b0 body);

    @f_2("twilio/accessToken")
    j.b_2<TwilioAccessTokenResponse>
    getTwilioAccessToken(@t("identity") String identity);

    /**
     * Form-encoded: the trip id is sent as the single form field "trip_id".
     */
    @e_2()
    @o("user_update_timeout_counter")
    j.b_2<IsSuccessResponse> updateTimeoutCounter(
            @c_2("trip_id") String tripId);

    @o("update_password")
    @k("Content-Type:application/json;charset=UTF-8")
    j.b_2<IsSuccessResponse> updatePassword(@j.q.a_2 b0 body);

    @k("Content-Type:application/json;charset=UTF-8")
    @o("logout")
    j.b_2<IsSuccessResponse> logout(@j.q.a_2 b0 body);
}

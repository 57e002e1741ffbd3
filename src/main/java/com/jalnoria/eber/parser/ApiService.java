/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call that the
 * caller enqueues or executes against the base URL of whichever Retrofit instance created it. Most
 * endpoints post a JSON RequestBody, as built by ApiClient.toJsonBody, and get back a typed model
 * parsed by the Gson converter. A few send form fields, query strings or multipart parts instead.
 * Most paths under api/ return a raw ResponseBody for the caller to parse itself. RouteDrawer
 * reaches getDirections through an instance built on the maps base URL rather than the shared
 * client.
 */
package com.jalnoria.eber.parser;

import com.jalnoria.eber.customAutoComplete.PredictionResponse;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.models.datamodels.ChatMessage;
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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface ApiService {
    /**
     * Each entry of params becomes a query parameter, and the body is returned unparsed, so the
     * caller reads and parses the JSON itself.
     */
    @GET("api/geocode/json")
    Call<ResponseBody> getGeocode(@QueryMap Map<String, String> params);

    @GET("api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> params);

    /**
     * RouteDrawer calls this with origin, destination and key entries, with origin and destination
     * each written as "lat,lng".
     */
    @GET("api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> params);

    /**
     * Form-encoded: the three values are sent as token, app_version and device_type fields, and
     * Retrofit leaves out any field whose value is null.
     */
    @POST("update_user_version")
    @FormUrlEncoded()
    Call<ResponseBody> updateUserVersion
            (@Field("token") String token,
             @Field("app_version") String version,
             @Field("device_type") String deviceType);

    /**
     * Unlike the other api/ calls, the reply is parsed straight into PlaceModel by the Gson
     * converter.
     */
    @GET("api/place/details/json?")
    Call<PlaceModel> getPlaceDetails(@QueryMap Map<String, String> params);


    /**
     * Pairs with checkVerification, which sends the same number, action and method again together
     * with the secret to check.
     */
    @POST("verification-send")
    @FormUrlEncoded()
    Call<VerificationSendResponse> sendVerification
            (@Field("number") String number,
             @Field("action") String action,
             @Field("method") String method,
             @Field("language") String language,
             @Field("applicationHash") String applicationHash);

    @POST("verification-check")
    @FormUrlEncoded()
    Call<VerificationCheckResponse> checkVerification
            (@Field("number") String number,
             @Field("action") String action,
             @Field("method") String method,
             @Field("secret") String secret);

    /**
     * Both values go in the query string, and Retrofit leaves a null id or type out of the URL.
     */
    @GET("check_unblock")
    Call<BlockInfoResponse> checkUnblock(
            @Query("id") String id,
            @Query("type") String type);

    /**
     * The declared Content-Type header replaces the media type of the passed RequestBody, and a
     * null body makes the call fail before anything is sent.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("check_user_registered")
    Call<VerificationResponse> checkUserRegistered(
            @Body RequestBody body);

    /**
     * Returns the same UserDataResponse model as registerUser, updateUser and getUserDetail.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("userslogin")
    Call<UserDataResponse> login(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("forgotpassword")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody body);


    /**
     * Multipart: mediaFile comes from ApiClient.createFilePart and each map value from
     * ApiClient.toTextBody, with the map keys used as part names. A null mediaFile is skipped, so
     * the request then carries only the text parts.
     */
    @Multipart()
    @POST("userregister")
    Call<UserDataResponse> registerUser(
            @Part MultipartBody.Part mediaFile,
            @PartMap Map<String, RequestBody> map);

    /**
     * Uses the same part layout as registerUser, so passing null for mediaFile sends only the text
     * fields.
     */
    @Multipart()
    @POST("userupdate")
    Call<UserDataResponse> updateUser(@Part MultipartBody.Part mediaFile,
                                            @PartMap Map<String, RequestBody> map);

    /**
     * Uses the same part layout as registerUser, and the reply is parsed as a single Document.
     */
    @Multipart()
    @POST("uploaduserdocument")
    Call<Document> uploadDocument(
            @Part MultipartBody.Part mediaFile,
            @PartMap Map<String, RequestBody> map);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getlanguages")
    Call<LanguageResponse> getLanguages(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getuserdetail")
    Call<UserDataResponse> getUserDetail(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("typelist_selectedcountrycity")
    Call<TypesResponse> getTypes(@Body RequestBody body);

    /**
     * The reply is wrapped in the generic DataResponse, which Gson fills using the full generic
     * type with TextViewFields.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_elements_settings")
    Call<DataResponse<TextViewFields>> getElementsSettings(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("usersetdestination")
    Call<UpdateDestinationResponse> setDestination(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getuserdocument")
    Call<DocumentResponse> getUserDocument(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("createtrip")
    Call<CreateTripResponse> createTrip(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("apply_promo_code")
    Call<IsSuccessResponse> applyPromoCode(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("usergettripstatus")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("canceltrip")
    Call<IsSuccessResponse> cancelTrip(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("usergiverating")
    Call<IsSuccessResponse> giveRating(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("usertripdetail")
    Call<TripHistoryDetailResponse> getTripDetail(@Body RequestBody body);

    /**
     * The trip's chat, the rider's and the driver's messages in the order written; sending a
     * message replies with the chat as it then stands.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_trip_messages")
    Call<DataResponse<List<ChatMessage>>> getTripMessages(@Body RequestBody body);

    /**
     * Takes a JSON body like getTripMessages and returns the same wrapped message list type.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("send_trip_message")
    Call<DataResponse<List<ChatMessage>>> sendTripMessage(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("userhistory")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("cards")
    Call<CardsResponse> getCards(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("pay_payment")
    Call<IsSuccessResponse> payPayment(@Body RequestBody body);

    /**
     * A GET that sends the id as the tripId query parameter, not as id the way checkUnblock does.
     */
    @GET("get_cancellation_limits")
    Call<CancellationLimitsResponse> getCancellationLimits(
            @Query("tripId") String id,
            @Query("type") String type);

    /**
     * Boxed Doubles let latitude and longitude be null, and in that case Retrofit leaves lat and
     * lng out of the query and sends only input.
     */
    @GET("api/Autocomplete?")
    Call<PredictionResponse> getPredictions(
            @Query("input") String input,
            @Query("lat") Double latitude,
            @Query("lng") Double longitude);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_info")
    Call<ProviderDetailResponse> getProviderInfo(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getuserinvoice")
    Call<InvoiceResponse> getUserInvoice(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("send_sms_to_emergency_contact")
    Call<IsSuccessResponse> sendSmsToEmergencyContacts(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_home_address")
    Call<SaveAddressResponse> getHomeAddress(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("set_home_address")
    Call<IsSuccessResponse> setHomeAddress(@Body RequestBody body);

    /**
     * Parsed into ProviderDetailResponse, the same model that getProviderInfo returns.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getnearbyprovider")
    Call<ProviderDetailResponse> getNearbyProviders(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getgooglemappath")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getfareestimate")
    Call<ETAResponse> getFareEstimate(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getfuturetrip")
    Call<SchedulesTripResponse> getFutureTrips(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("user_submit_invoice")
    Call<IsSuccessResponse> submitInvoice(@Body RequestBody body);

    /**
     * The Content-Type here is application/json without the charset the other JSON calls declare,
     * and it still overrides the body's own media type.
     */
    @POST("user_use_scratch")
    @Headers({
            "Content-Type: application/json"
    })
    Call<UseScratchResponse> useScratch(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_emergency_contact_list")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    /**
     * Add and update both reply with EmergencyContactResponse, while delete replies only with
     * IsSuccessResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("add_emergency_contact")
    Call<EmergencyContactResponse> addEmergencyContact(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("update_emergency_contact")
    Call<EmergencyContactResponse> updateEmergencyContact(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("delete_emergency_contact")
    Call<IsSuccessResponse> deleteEmergencyContact(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("change_user_wallet_status")
    Call<IsSuccessResponse> changeWalletStatus(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("apply_referral_code")
    Call<IsSuccessResponse> applyReferralCode(@Body RequestBody body);

    /**
     * Only the identity is sent, as a query parameter, and the token comes back inside the typed
     * response.
     */
    @GET("twilio/accessToken")
    Call<TwilioAccessTokenResponse>
    getTwilioAccessToken(@Query("identity") String identity);

    /**
     * Form-encoded with the single field trip_id, unlike cancelTrip and the other trip calls,
     * which post JSON.
     */
    @FormUrlEncoded()
    @POST("user_update_timeout_counter")
    Call<IsSuccessResponse> updateTimeoutCounter(
            @Field("trip_id") String tripId);

    @POST("update_password")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> updatePassword(@Body RequestBody body);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("logout")
    Call<IsSuccessResponse> logout(@Body RequestBody body);
}

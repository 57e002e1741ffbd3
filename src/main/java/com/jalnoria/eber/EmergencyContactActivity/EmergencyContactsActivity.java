/*
 * Lists the user's emergency contacts, loads them from the server on create, and adds, edits,
 * toggles and deletes them. Each network call shows a progress dialog, waits for the base URL to
 * be resolved, then posts a JSON body carrying the user id and session token. The activity owns
 * contactList and the adapter holds the same list, so each success callback changes the list and
 * then notifies the adapter. New contacts come from the system phone picker, which opens only once
 * READ_CONTACTS is granted. The logo stays visible while there are at most one contact.
 */
package com.jalnoria.eber.EmergencyContactActivity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.jalnoria.eber.models.datamodels.PermissionEntity;
import com.jalnoria.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.jalnoria.eber.models.responsemodels.EmergencyContactResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PermissionHelper;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactsActivity extends BaseActivity {
    /**
     * Created at the end of onCreate. It is used to open the picker and to handle non-picker
     * activity results.
     */
    private PermissionHelper permissionHelper;
    /**
     * The same list instance is given to the adapter, so it must be created before the adapter and
     * never replaced.
     */
    private ArrayList<EmergencyContact> contactList;
    private ContactsAdapter contactsAdapter;
    private RecyclerView contactsRecycler;
    private MyFontButton addContactButton;

    /**
     * Closes any open panel first. The server creates the contact with sharing on (1). On success
     * the returned contact is appended at the end, not sorted by id.
     */
    private void addContact(String name, String phone) {
        this.contactsAdapter.clearExpandedPosition();
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
        final JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", preferenceHelper.getUserId());
            jSONObject.put("phone", phone);
            jSONObject.put("name", name);
            jSONObject.put("token", preferenceHelper.getSessionToken());
            jSONObject.put("is_always_share_ride_detail", 1);
            // The request is built and sent only when the URL provider calls back.
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit().create(ApiService.class).addEmergencyContact(ApiClient.toJsonBody(jSONObject))
                            .enqueue(new Callback<EmergencyContactResponse>() {
                                @Override
                                public void onResponse(Call<EmergencyContactResponse> apiCall, Response<EmergencyContactResponse> apiResponse) {
                                    // When the validator rejects the response, it dismisses the
                                    // progress dialog itself.
                                    if (EmergencyContactsActivity.this.responseParser.isValidResponse(apiResponse)) {
                                        if (apiResponse.body().isSuccess()) {
                                            EmergencyContactsActivity.this.contactList.add(apiResponse.body().getEmergencyContactData());
                                            EmergencyContactsActivity.this.updateLogoVisibility(EmergencyContactsActivity.this.contactList);
                                            EmergencyContactsActivity.this.contactsAdapter.notifyDataSetChanged();
                                            AppUtils.dismissProgressDialog();
                                            return;
                                        }
                                        // On a refusal the dialog is closed, then a toast shows
                                        // the server's error code; the list is left unchanged.
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showErrorToast(apiResponse.body().getErrorCode(), EmergencyContactsActivity.this);
                                    }
                                }

                                @Override
                                public void onFailure(Call<EmergencyContactResponse> apiCall, Throwable th) {
                                    // Network failures close the dialog and log a warning; nothing
                                    // is shown to the user.
                                    AppUtils.dismissProgressDialog();
                                    Logger.w(EmergencyContactsActivity.class.getSimpleName(), th);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            // If the body cannot be built, no request is sent and the error is only logged.
            Logger.e("EmergencyContact", e);
        }
    }

    /**
     * The picker opens only once permission is granted; a denial does nothing.
     */
    private void requestPickContact() {
        permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionGranted() {
                // Request code 10 marks the picker's result in onActivityResult.
                EmergencyContactsActivity.this.openContactPicker(10);
            }
        });
    }

    /**
     * The position is captured now and used when the response arrives. If the list changes in
     * between, a different row would be removed.
     */
    private void deleteContact(String contactId, int position) {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
        final JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("emergency_contact_detail_id", contactId);
            jSONObject.put("token", preferenceHelper.getSessionToken());
            jSONObject.put("user_id", preferenceHelper.getUserId());
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit().create(ApiService.class).deleteEmergencyContact(ApiClient.toJsonBody(jSONObject))
                            .enqueue(new Callback<IsSuccessResponse>() {

                                @Override
                                public void onResponse(Call<IsSuccessResponse> apiCall, Response<IsSuccessResponse> apiResponse) {
                                    if (EmergencyContactsActivity.this.responseParser.isValidResponse(apiResponse)) {
                                        // A refused delete leaves the list unchanged and, unlike
                                        // add and update, shows no toast.
                                        if (apiResponse.body().isSuccess()) {
                                            EmergencyContactsActivity.this.contactList.remove(position);
                                            EmergencyContactsActivity.this.contactsAdapter.notifyDataSetChanged();
                                            EmergencyContactsActivity.this.updateLogoVisibility(EmergencyContactsActivity.this.contactList);
                                        }
                                        // The dialog is closed whether or not the server reports
                                        // success.
                                        AppUtils.dismissProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Call<IsSuccessResponse> apiCall, Throwable th) {
                                    AppUtils.dismissProgressDialog();
                                    Logger.w(EmergencyContactsActivity.class.getSimpleName(), th);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            Logger.e("EmergencyContact", e);
        }
    }

    /**
     * Appends to contactList rather than replacing it, so it relies on the list being empty, as it
     * is when onCreate calls it. The sort ran on the empty list when the adapter was built, so the
     * server's order is kept.
     */
    private void loadContacts() {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
        final JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", preferenceHelper.getUserId());
            jSONObject.put("token", preferenceHelper.getSessionToken());
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit().create(ApiService.class).getEmergencyContacts(ApiClient.toJsonBody(jSONObject))
                            .enqueue(new Callback<AllEmergencyContactsResponse>() {
                                @Override
                                public void onResponse(Call<AllEmergencyContactsResponse> apiCall, Response<AllEmergencyContactsResponse> apiResponse) {
                                    if (EmergencyContactsActivity.this.responseParser.isValidResponse(apiResponse)) {
                                        if (apiResponse.body().isSuccess()) {
                                            EmergencyContactsActivity.this.contactList.addAll(apiResponse.body().getEmergencyContactData());
                                            EmergencyContactsActivity.this.contactsAdapter.notifyDataSetChanged();
                                            EmergencyContactsActivity.this.updateLogoVisibility(EmergencyContactsActivity.this.contactList);
                                        }
                                        AppUtils.dismissProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Call<AllEmergencyContactsResponse> apiCall, Throwable th) {
                                    AppUtils.dismissProgressDialog();
                                    Logger.w(EmergencyContactsActivity.class.getSimpleName(), th);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            Logger.e("EmergencyContact", e);
        }
    }

    private void openContactPicker(int requestCode) {
        // setType clears the data Uri given to the constructor, so the pick is matched by the
        // phone-entry MIME type alone. The result is a phone data row, which is why
        // onActivityResult reads data1.
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the contact-us screen and slides it in from the right.
     */
    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Must run before loadContacts, because the load callback uses both contactList and
     * contactsAdapter.
     */
    private void setupRecyclerView() {
        this.contactList = new ArrayList<>();
        this.contactList.clear();
        this.contactsAdapter = new ContactsAdapter(this.contactList) {
            @Override
            public void onShareToggled(int position, boolean isChecked) {
                if (isChecked) {
                    EmergencyContactsActivity.this.updateContact(EmergencyContactsActivity.this.contactList.get(position).getName(), EmergencyContactsActivity.this.contactList.get(position).getPhone(), EmergencyContactsActivity.this.contactList.get(position).getId(), 1, position);
                } else {
                    EmergencyContactsActivity.this.updateContact(EmergencyContactsActivity.this.contactList.get(position).getName(), EmergencyContactsActivity.this.contactList.get(position).getPhone(), EmergencyContactsActivity.this.contactList.get(position).getId(), 0, position);
                }
            }

            @Override
            public void onContactEdited(int position, String name, String phone) {
                // Sends the typed name and phone and keeps the contact's current share flag.
                EmergencyContactsActivity.this.updateContact(name, phone, EmergencyContactsActivity.this.contactList.get(position).getId(), EmergencyContactsActivity.this.contactList.get(position).getIsAlwaysShareRideDetail(), position);
            }

            @Override
            public void onContactDeleted(int position) {
                // Closes any open panel first; the contact's id is read before the list can
                // change.
                EmergencyContactsActivity.this.contactsAdapter.clearExpandedPosition();
                EmergencyContactsActivity.this.deleteContact(EmergencyContactsActivity.this.contactList.get(position).getId(), position);
            }
        };
        this.contactsRecycler = (RecyclerView) findViewById(R.id.rcvEmergencyContact);
        this.contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.contactsRecycler.setAdapter(this.contactsAdapter);
    }

    /**
     * The share flag is 0 or 1. The row at position is patched from the response.
     */
    private void updateContact(final String name, final String phone, final String contactId, final int shareFlag, final int position) {
        // This is the only call whose progress dialog has an empty message.
        AppUtils.showProgressDialogSafe(this, "", false, null);
        final JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("phone", phone);
            jSONObject.put("name", name);
            jSONObject.put("emergency_contact_detail_id", contactId);
            jSONObject.put("user_id", preferenceHelper.getUserId());
            jSONObject.put("token", preferenceHelper.getSessionToken());
            jSONObject.put("is_always_share_ride_detail", shareFlag);
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit().create(ApiService.class).updateEmergencyContact(ApiClient.toJsonBody(jSONObject))
                            .enqueue(new Callback<EmergencyContactResponse>() {
                                @Override
                                public void onResponse(Call<EmergencyContactResponse> apiCall, Response<EmergencyContactResponse> apiResponse) {
                                    if (EmergencyContactsActivity.this.responseParser.isValidResponse(apiResponse)) {
                                        if (apiResponse.body().isSuccess()) {
                                            // The row's model is patched in place from the
                                            // server's copy without notifying the adapter. The
                                            // holder keeps showing what it already shows (the
                                            // typed text or the switch state) until it is next
                                            // bound.
                                            EmergencyContact emergencyContact = EmergencyContactsActivity.this.contactList.get(position);
                                            emergencyContact.setIsAlwaysShareRideDetail(apiResponse.body().getEmergencyContactData().getIsAlwaysShareRideDetail());
                                            emergencyContact.setName(apiResponse.body().getEmergencyContactData().getName());
                                            emergencyContact.setPhone(apiResponse.body().getEmergencyContactData().getPhone());
                                            AppUtils.dismissProgressDialog();
                                            return;
                                        }
                                        // On a refusal the model is unchanged, but the row's views
                                        // keep the user's edit or switch state until they are
                                        // rebound.
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showErrorToast(apiResponse.body().getErrorCode(), EmergencyContactsActivity.this);
                                    }
                                }

                                @Override
                                public void onFailure(Call<EmergencyContactResponse> apiCall, Throwable th) {
                                    AppUtils.dismissProgressDialog();
                                    Logger.w(EmergencyContactsActivity.class.getSimpleName(), th);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            Logger.e("EmergencyContact", e);
        }
    }

    /**
     * Hides the logo when there are two or more contacts and shows it for zero or one.
     */
    private void updateLogoVisibility(ArrayList<EmergencyContact> contacts) {
        findViewById(R.id.logo_with_thanks_text).setVisibility(contacts.size() > 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    /**
     * Shows the no-internet dialog while offline and closes it when the connection returns.
     */
    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    /**
     * Shows the location dialog while GPS is off and closes it once GPS is on.
     */
    @Override
    public void onGpsChanged(boolean isLocationEnabled) {
        if (isLocationEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and denied settings screens are ignored.
        if (resultCode == RESULT_OK) {
            // Any other request code is passed to the permission helper.
            if (requestCode != 10) {
                this.permissionHelper.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // Queries the picked Uri for all columns.
            Cursor query = getContentResolver().query(intent.getData(), null, null, null, null);
            if (query.getCount() > 0) {
                // Each returned row is handled on its own, so every row with a number becomes a
                // separate add request.
                while (query.moveToNext()) {
                    String name = query.getString(query.getColumnIndex("display_name"));
                    // has_phone_number is read as text and parsed; a value above 0 means the entry
                    // has a number.
                    if (Integer.parseInt(query.getString(query.getColumnIndex("has_phone_number"))) > 0) {
                        // For phone rows, data1 holds the number as it was entered.
                        String phone = query.getString(query.getColumnIndex("data1"));
                        for (int i = 0; i < phone.length(); i++) {
                            // Only dashes and spaces are removed. "+1 555-123 4567" becomes
                            // "+15551234567", while "(555) 123-4567" keeps its brackets as
                            // "(555)1234567".
                            phone = phone.replace("-", "").replace(" ", "");
                        }
                        addContact(name, phone);
                    } else {
                        // Tells the user that the picked contact has no number.
                        AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty), this);
                    }
                }
            }
            // Closed after every row has been read, including when the cursor is empty.
            query.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide on the way back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // The contact-us button opens that screen; every other click, including the add button,
        // starts the permission-then-pick flow.
        if (view.getId() == R.id.btnContactUs) {
            openContactUs();
        } else {
            requestPickContact();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_emergency_contacts);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_emergency_contact), 24.0f);
        setToolbarIconVisibility(View.INVISIBLE);
        this.addContactButton = (MyFontButton) findViewById(R.id.btnAddContact);
        this.addContactButton.setOnClickListener(this);
        setupRecyclerView();
        loadContacts();
        // Wraps READ_CONTACTS with the title and rationale text that the helper can show before
        // asking.
        this.permissionHelper = new PermissionHelper(this, 5).addPermission(new PermissionEntity(new String[]{"android.permission.READ_CONTACTS"}, getString(R.string.permission_contacts_title), getString(R.string.permission_contacts_rationable_message)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the helper, which then calls the callback registered in
        // requestPickContact.
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the connectivity and admin listeners again on every resume.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackNavigation() {
        // Toolbar back behaves like system back, including its animation.
        onBackPressed();
    }
}

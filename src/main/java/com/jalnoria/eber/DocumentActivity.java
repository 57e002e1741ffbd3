/*
 * Lets the user see which documents are required and upload a picture, an expiry date and a unique
 * code for each one. onCreate builds the list and fetches the documents from the server. Tapping a
 * row opens an upload dialog. That dialog shares filePath, picUri and expiredDateIso with the
 * camera, gallery and date picker callbacks, which fill them in while it stays open. Pictures
 * return through onActivityResult with request code 4 for the gallery and 5 for the camera, are
 * copied to a temp file and shown in the dialog. Submitting checks the fields, and uploadDocument
 * then sends a multipart request and updates the matching row when it succeeds.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.adapter.DocumentAdapter;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.dialog.ActionDialog;
import com.jalnoria.eber.components.dialog.MediaPickerDialog;
import com.jalnoria.eber.components.dialog.MessageDialog;
import com.jalnoria.eber.interfaces.RecyclerItemListener;
import com.jalnoria.eber.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.models.datamodels.Document;
import com.jalnoria.eber.models.datamodels.PermissionEntity;
import com.jalnoria.eber.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.ImageFileManager;
import com.jalnoria.eber.util.ImageLoadTask;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PermissionHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one upload dialog is handled at a time; the fields below hold its views and values, and
 * showUploadDialog resets them each time a dialog opens.
 */
public class DocumentActivity extends BaseActivity {

    /**
     * The same list instance is handed to DocumentAdapter in setupRecyclerView, so loadDocuments
     * and uploadDocument change it in place and then notify the adapter; assigning a new list
     * would leave the adapter showing the old one.
     */
    private ArrayList<Document> documents;
    private RecyclerView documentRecyclerView;
    private DocumentAdapter documentAdapter;
    private Dialog uploadDialog;
    private ImageView documentImageView;
    private PermissionHelper permissionHelper;
    public ImageFileManager fileHelper;
    /**
     * Set by openCamera before the camera starts and by a gallery result; it is saved and restored
     * with the instance state so a camera result can still find it after the activity is
     * recreated.
     */
    private Uri picUri;
    private MediaPickerDialog imagePickerDialog;
    /**
     * Path of the temp copy of the newly chosen picture; an empty string means no new picture, and
     * it is cleared again once the server gives a valid upload response.
     */
    private String filePath = "";
    /**
     * Expiry value sent as expired_date; an empty string means none has been set, which submit
     * rejects only for documents that require an expiry.
     */
    private String expiredDateIso;
    private MyFontEdittextView expireDateField, documentNumberField;
    private ActionDialog logoutDialog;
    private MyAppTitleFontTextView dialogTitleView;
    /**
     * Read from the launching intent; it decides whether back navigates normally or asks to log
     * out.
     */
    private boolean isClickInsideDrawer;

    private TextInputLayout documentNumberLayout;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }
    /**
     * Request code 4 is what onActivityResult matches to route the result to handleGalleryResult.
     */
    private void openGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_Document));
        fileHelper = new ImageFileManager(this);
        setupRecyclerView();
        loadDocuments();
        // Without this extra the flag stays false, so a back press shows the logout dialog instead
        // of leaving.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isClickInsideDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
        }
        // Camera and storage permissions are requested together before the picker opens; activity
        // results with codes other than 4 and 5 are forwarded to this helper.
        permissionHelper = new PermissionHelper(this, 3).addPermission(new PermissionEntity(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.permission_media_title), getString(R.string.permission_media_rationable_message)));
    }

    /**
     * Posts the user id and session token once ApiUrlProvider has supplied the base URL, then
     * fills the shared list from the response.
     */
    private void loadDocuments() {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit()
                            .create(ApiService.class)
                            .getUserDocument(ApiClient.toJsonBody(jsonObject))
                            .enqueue(new Callback<DocumentResponse>() {
                                @Override
                                public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> resource) {
                                    // The progress dialog is dismissed here, by isValidResponse on
                                    // an unsuccessful response, or by onFailure.
                                    if (responseParser.isValidResponse(resource) && resource.body() != null) {
                                        if (resource.body().isSuccess()) {
                                            // addAll appends, so rows from an earlier call would
                                            // remain; onCreate is the only caller here.
                                            documents.addAll(resource.body().getDocuments());
                                            // A successful reply with zero documents means nothing
                                            // is left to upload, so the upload flag is stored as 1
                                            // and the user goes straight to the main screen
                                            // instead of seeing an empty list.
                                            if (documents.size() == 0) {
                                                preferenceHelper.putIsDocumentUploaded(1);
                                                goToMainActivity();
                                            } else {
                                                documentAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        AppUtils.dismissProgressDialog();
                                    }
                                }

                                @Override
                                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                                    AppUtils.dismissProgressDialog();
                                    Logger.w(DocumentActivity.class.getSimpleName(), t);
                                }

                            });

                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the error is logged and no request is sent.
            Logger.e("DOCUMENT_ACTIVITY", e);
        }

    }

    private void setupRecyclerView() {

        documents = new ArrayList<>();
        documentRecyclerView = findViewById(R.id.rcvDocumentList);
        documentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentRecyclerView.setAdapter(documentAdapter);

        // A tap opens the upload dialog for the tapped position, which later also picks the row to
        // update after upload; long presses do nothing.
        documentRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, documentRecyclerView, new RecyclerItemListener() {
            @Override
            public void onItemTap(View view, int position) {
                showUploadDialog(position);
            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));
    }

    /**
     * Admin approval, connectivity and GPS callbacks each map a state change onto the matching
     * BaseActivity navigation or dialog call.
     */
    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    /**
     * Checks if a date is in the past (before current date).
     *
     * @param dateToCheck The date to check.
     * @return true if the date is in the past, false otherwise.
     */
    private boolean isDateInPast(Date dateToCheck) {
        if (dateToCheck == null) {
            return false;
        }
        Date currentTime = new Date();
        // The comparison is against the current instant, so an expiry at 23:59:59 of today still
        // counts as not past until that second.
        return dateToCheck.before(currentTime);
    }

    /**
     * A result that arrives after the dialog has closed is dropped and filePath keeps its previous
     * value; otherwise the file path from the load task becomes filePath and the picture is drawn
     * at 200 by 200 with the document icon on error.
     */
    private void showDocumentImage(Uri uri, String filePath) {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            this.filePath = filePath;
            Glide.with(this)
                    .load(uri)
                    .error(R.drawable.new_ic_document)
                    .override(200, 200)
                    .into(documentImageView);
        }
    }
    /**
     * The camera app wrote into picUri, set by openCamera; the copy goes to a temp file, and if
     * copying throws, filePath keeps its previous value before the image is processed.
     */
    private void handleCameraResult() {
        try {
            this.filePath = ImageFileManager.copyUriToTempFile(
                    this, getContentResolver(), picUri
            ).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        processImageUri(picUri);
    }
    /**
     * A null intent, as when the picker returns no data, changes nothing.
     */
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            picUri = data.getData();
            try {
                this.filePath = ImageFileManager.copyUriToTempFile(
                        this, getContentResolver(), picUri
                ).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            processImageUri(picUri);
        }
    }

    /**
     * The calendar starts at today 23:59:00 and only its year, month and day are replaced by the
     * picked ones, so the expiry is always 23:59:00 of the chosen day.
     */
    private void showExpiryDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The listener is left empty because the values are read from the DatePicker when the
        // custom positive button is pressed.
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(DocumentActivity.this, onDateSetListener, year, month, day);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skipped if the upload dialog has been dropped or the picker is no longer
                // showing.
                if (uploadDialog != null && datePickerDialog.isShowing()) {
                    calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                    calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                    // Two forms are kept: the field shows the display format, while expiredDateIso
                    // holds the ISO-style string that is sent to the server.
                    expireDateField.setText(responseParser.dateFormat.format(calendar.getTime()));
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    expiredDateIso = sdf.format(calendar.getTime());
                }
            }
        });

        long currentTimeMillis = System.currentTimeMillis();
        // The minimum is now plus 86,400,000 ms, one day, so the earliest day that can be picked
        // is tomorrow.
        datePickerDialog.getDatePicker().setMinDate(currentTimeMillis + 24 * 60 * 60 * 1000);
        datePickerDialog.show();
    }

    /**
     * Returns at once while a dialog is showing, so a second tap cannot stack another dialog over
     * the first.
     */
    private void showUploadDialog(final int index) {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            return;
        }

        final Document document = documents.get(index);
        // Reset so an expiry or picture from a previously opened document is not carried over.
        expiredDateIso = "";
        filePath = "";
        picUri = null;
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);
        documentImageView = uploadDialog.findViewById(R.id.ivDocumentImage);
        documentNumberField = uploadDialog.findViewById(R.id.etDocumentNumber);
        expireDateField = uploadDialog.findViewById(R.id.etExpireDate);
        documentNumberLayout = uploadDialog.findViewById(R.id.tilDocumentNumber);
        dialogTitleView = uploadDialog.findViewById(R.id.tvDocumentTitle);
        dialogTitleView.setText(document.getName());
        // The preview URL is a fixed storage base followed by the document's stored picture path;
        // if loading fails, the document icon is shown instead.
        String picturePath = String.format(
                "%s%s",
                "https://storage.example/public/",
                document.getDocumentPicture()
        );
        Glide.with(this)
                .load(picturePath)
                .dontAnimate()
                .error(R.drawable.new_ic_document)
                .override(200, 200)
                .placeholder(R.drawable.new_ic_document)
                .into(documentImageView);

        // For documents that require an expiry, the server's UTC date is shown in display format,
        // parsed back as a day, and moved forward by 23 h 59 m 59 s, which is 82,800,000 +
        // 3,540,000 + 59,000 = 86,399,000 ms.
        if (document.isIsExpiredDate()) {
            expireDateField.setVisibility(View.VISIBLE);
            try {
                Date date = ResponseValidator.getInstance().utcDateFormat.parse(document.getExpiredDate());
                expireDateField.setText(ResponseValidator.getInstance().dateFormat.format(date));
                date = responseParser.dateFormat.parse(expireDateField.getText().toString());
                // last second of the chosen day
                date.setTime(date.getTime() + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000);
                SimpleDateFormat apiFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                expiredDateIso = apiFormat.format(date);
            } catch (ParseException e) {
                Logger.e(TAG, e);
            }
        }
        // When a unique code is required, its field is shown and pre-filled with the stored code
        // so it can be edited.
        if (document.isIsUniqueCode()) {
            documentNumberLayout.setVisibility(View.VISIBLE);
            documentNumberField.setText(document.getUniqueCode());
        }

        // The checks run in this order: expiry, then unique code, then picture. The first failing
        // one shows its toast and the dialog stays open.
        uploadDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date parsedExpiredDate = null;
                if (!TextUtils.isEmpty(expiredDateIso)) {
                    try {
                        // If parsing fails, the value stays null, and isDateInPast treats null as
                        // not past.
                        parsedExpiredDate = responseParser.dateFormat.parse(expiredDateIso);
                    } catch (ParseException e) {
                        Logger.e(TAG, e);
                    }
                }

                // && binds tighter than ||, so this reads as (no expiry and one is required) or
                // (expiry in the past); an optional expiry left empty passes, because
                // isDateInPast(null) is false.
                if (TextUtils.isEmpty(expiredDateIso) && document.isIsExpiredDate() ||
                        isDateInPast(parsedExpiredDate)) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                } else if (TextUtils.isEmpty(documentNumberField.getText().toString().trim()) && document.isIsUniqueCode()) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), DocumentActivity.this);
                } else if (!TextUtils.isEmpty(filePath) || !TextUtils.isEmpty(document.getDocumentPicture())) {
                    uploadDialog.dismiss();
                    // uploadDocument reads filePath and picUri from the fields when the request is
                    // built, not from arguments. expiredDateIso is cleared only after its value
                    // has been passed in.
                    uploadDocument(expiredDateIso, documentNumberField.getText().toString(), document.getId(), index);
                    expiredDateIso = "";
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image),
                            DocumentActivity.this);
                }
            }
        });
        uploadDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadDialog.dismiss();
            }
        });
        documentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePickerDialog();
            }
        });
        expireDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDatePicker();
            }
        });
        if (uploadDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = uploadDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            uploadDialog.getWindow().setAttributes(lp);
        }
        // Back presses and outside taps cannot dismiss it; only Cancel or a submit that passes
        // every check closes it.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }

    private void processImageUri(Uri imageUri) {
        // The picture is kept only by the dialog it was chosen in, not by one opened since for
        // another document.
        final Dialog chosenIn = uploadDialog;
        // The task is given the filePath that the result handler just set; the file it returns
        // becomes filePath when showDocumentImage accepts it.
        new ImageLoadTask(this)
                .setListener(file -> {
                    if (chosenIn == uploadDialog) {
                        showDocumentImage(imageUri, file);
                    }
                })
                .execute(filePath);
    }

    /**
     * The confirmation closes itself after 3000 ms; dismissIfActive skips that when the activity
     * is finishing or the user has already closed the dialog.
     */
    private void showUploadSuccessDialog() {
        new MessageDialog(this, null, getString(R.string.text_document_uploaded_ok), getString(R.string.text_ok)) {
            @Override
            public void onCloseClicked() {
                dismiss();
            }

            @Override
            protected void initViews() {
                super.initViews();
                new Handler().postDelayed(() -> dismissIfActive(), 3000);
            }

            private void dismissIfActive() {
                if (!isFinishing() && this.isShowing()) {
                    this.dismiss();
                }
            }
        }
                .show();
    }


    /**
     * Gallery results are handled whatever the result code, since a cancelled pick returns null
     * data. Camera results are handled only on RESULT_OK, because picUri is already set before the
     * capture. Every other code goes to the permission helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                handleGalleryResult(data);
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    handleCameraResult();
                }
                break;
            default:
                permissionHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Open camera.
     */
    private void openCamera() {
        // An empty image file is created first and its Uri is passed as EXTRA_OUTPUT for the
        // camera app to write into. On Nougat and above it is wrapped by FileProvider, using the
        // package name as authority, with read and write grants; older versions use a file Uri.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = fileHelper.createImageFile();
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this, getPackageName(), photoFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(photoFile);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, 5);
    }


    /**
     * Upload document.
     *
     * @param expiredDateIso the expired date iso
     * @param document_id    the document id
     */
    private void uploadDocument(String expiredDateIso, final String uniqueCode, String document_id, int position) {
        // Text parts carry the ids, token and unique code; expired_date is added only when
        // non-empty, so documents without an expiry never send one.
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_waiting_for_upload_document), false, null);
        final HashMap<String, okhttp3.RequestBody> map = new HashMap<>();
        map.put("document_id", ApiClient.toTextBody(document_id));
        map.put("token", ApiClient.toTextBody(preferenceHelper.getSessionToken()));
        map.put("user_id", ApiClient.toTextBody(preferenceHelper.getUserId()));
        map.put("unique_code", ApiClient.toTextBody(uniqueCode));
        if (!TextUtils.isEmpty(expiredDateIso))
            map.put("expired_date", ApiClient.toTextBody(expiredDateIso));

        ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
            @Override
            public void onUrl(String baseUrl) {

                okhttp3.MultipartBody.Part part = null;
                ApiService apiService;
                // With no new picture, part stays null and the request carries no file. Otherwise
                // the temp copy is sent, and if filePath is empty picUri is copied first; the part
                // is named pictureData.
                if (TextUtils.isEmpty(filePath) && picUri == null) {
                    apiService = ApiClient.getRetrofit().create(ApiService.class);
                } else {
                    apiService = ApiClient.getRetrofit().create(ApiService.class);
                    String fileToUpload = TextUtils.isEmpty(filePath)
                            ? ImageFileManager.copyUriToTempFile(DocumentActivity.this, getContentResolver(), picUri).getPath()
                            : filePath;
                    part = ApiClient.createFilePart(DocumentActivity.this, fileToUpload, "pictureData");

                }
                apiService.uploadDocument(part, map)
                        .enqueue(new Callback<Document>() {
                            @Override
                            public void onResponse(Call<Document> call, Response<Document> resource) {
                                // A valid response clears filePath, so the next dialog does not
                                // resend this picture.
                                if (responseParser.isValidResponse(resource) && resource.body() != null) {
                                    filePath = "";
                                    if (resource.body().isSuccess()) {
                                        // position is the index captured when the dialog opened,
                                        // which still points at the same row because only
                                        // loadDocuments adds to the list, at load time.
                                        Document d = documents.get(position);
                                        d.setDocumentPicture(resource.body().getDocumentPicture());
                                        d.setExpiredDate(resource.body().getExpiredDate());
                                        d.setUniqueCode(resource.body().getUniqueCode());
                                        d.setIsUploaded(resource.body().getIsUploaded());
                                        documentAdapter.notifyDataSetChanged();
                                        // The overall uploaded flag is taken from the server's
                                        // response, not worked out from the rows.
                                        preferenceHelper.putIsDocumentUploaded(resource.body().getIsDocumentUploaded());
                                        AppUtils.dismissProgressDialog();
                                        showUploadSuccessDialog();
                                    } else {
                                        // For a valid response that reports failure, the server's
                                        // error code is turned into a toast.
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showErrorToast(resource.body()
                                                .getErrorCode(), DocumentActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Document> call, Throwable t) {
                                AppUtils.dismissProgressDialog();
                                Logger.w(DocumentActivity.class.getSimpleName(), t);
                            }
                        });

            }
        });

    }






    @Override
    public void onBackPressed() {
        // When opened from the drawer, back returns with a slide-out animation; otherwise the
        // screen was reached as a required step, so back offers to log out instead.
        if (isClickInsideDrawer) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showLogoutDialog();
        }
    }

    /**
     * Yes closes the dialog and calls logout; No only closes it.
     */
    protected void showLogoutDialog() {
        logoutDialog = new ActionDialog(DocumentActivity.this, getString(R.string.text_logout), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {

            @Override
            public void onCloseClicked() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                logout();
            }
        };
        logoutDialog.show();
    }

    /**
     * The picker opens only after permissions are granted; a denial does nothing on this screen.
     */
    protected void showImagePickerDialog() {
        permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                imagePickerDialog = new MediaPickerDialog(DocumentActivity.this) {
                    @Override
                    public void onCameraClick() {
                        imagePickerDialog.dismiss();
                        openCamera();
                    }

                    @Override
                    public void onGalleryClick() {
                        imagePickerDialog.dismiss();
                        openGallery();
                    }
                };
                imagePickerDialog.show();
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Permission results go to both the base class and the helper that made the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The listeners are registered again on every resume, so this screen gets connectivity and
     * admin-approval callbacks while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    /**
     * Restores the camera target so handleCameraResult can read the captured file if the activity
     * was recreated while the camera app was open.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before calling super so it is stored alongside the framework's own state.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows one notification fetched from the server by the message id in the intent extras, with an
 * optional video or image above it. onCreate chooses the media view from the media-url and
 * media-type extras, loading the media from a fixed public base path, then calls loadNotification.
 * Its callback passes the entity to showNotification, which fills in the title, content and
 * relative date and time. The content view gets a hyperlink listener built with this activity, and
 * onHyperlinkClick opens a link with an ACTION_VIEW intent.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnoria.eber.models.datamodels.NotificationEntity;
import com.jalnoria.eber.notifications.NotificationApi;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PreferenceHelper;
import com.jalnoria.eber.util.RelativeDateFormatter;
import com.hendraanggrian.appcompat.widget.SocialTextView;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationDetailsActivity extends BaseActivity {
    private SimpleDateFormat dateFormat;
    /**
     * Turns a parsed date into localized labels for today, yesterday, just now and minutes ago,
     * using the four strings passed in onCreate.
     */
    private RelativeDateFormatter dateFormatter;

    View llNotificationDateGroupContainer;
    TextView tvNotificationDate;
    TextView tvNotificationTitle;
    SocialTextView tvNotificationContent;
    View llNotificationContainer;
    TextView tvNotificationTime;
    private VideoView videoView;
    View llNotificationDetailPlayer;
    private ImageView imageView;
    /**
     * Both are set from the extras. An empty or null media-url means no media. A media-type of
     * exactly "video" selects the player, and any other value shows the url as an image.
     */
    private String mediaUrl;
    private String mediaType;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_notifications_details));
        setToolbarIconVisibility(View.GONE);
        // Reuses the shared UTC server format, so createdAt is parsed the same way as other
        // server dates.
        dateFormat = ResponseValidator.getInstance().utcDateFormat;

        llNotificationDateGroupContainer = findViewById(R.id.llNotificationDateGroupContainer);
        tvNotificationDate = findViewById(R.id.tvNotificationDate);
        tvNotificationTitle = findViewById(R.id.tvNotificationTitle);
        tvNotificationContent = findViewById(R.id.tvNotificationContent);
        llNotificationContainer = findViewById(R.id.llNotificationContainer);
        tvNotificationTime = findViewById(R.id.tvNotificationTime);
        videoView = findViewById(R.id.vvNotifDetail);
        llNotificationDetailPlayer = findViewById(R.id.llNotificationDetailPlayer);
        imageView = findViewById(R.id.ivNotificationDetailImage);
        progressBar = findViewById(R.id.mProgressBar);


        dateFormatter =
                new RelativeDateFormatter(getString(R.string.text_today), getString(R.string.text_yesterday), getString(R.string.text_time_now), getString(R.string.text_time_min_ago));

        // Without extras no request is made and only a not-found toast appears.
        if (getIntent().getExtras() != null) {
            mediaUrl = getIntent().getExtras().getString("media-url");
            mediaType = getIntent().getExtras().getString("media-type");

            // The media area is set up before the text loads, so it shows while the notification
            // request is still pending.
            if (mediaUrl != null && !mediaUrl.equals("")) {

                if (mediaType.equals("video")) {
                    videoView.setVisibility(View.VISIBLE);
                    llNotificationDetailPlayer.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    // The extra holds only a path, which is appended to the fixed public media
                    // base. Playback starts at once, with a MediaController anchored to the view
                    // for the user's controls.
                    videoView.setVideoPath("https://media.example/public/" + mediaUrl);
                    videoView.start();
                    Log.d("kckscmksmskcmdsc", "--- https://media.example/public/" + mediaUrl);
                    MediaController mediaController = new MediaController(this);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);

                    // Shows the progress bar while the video is buffering
                    MediaPlayer.OnInfoListener onInfoToPlayStateListener = new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the info event as handled; any other info code
                            // returns false and leaves the progress bar as it is.
                            switch (what) {

                                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                                    progressBar.setVisibility(View.VISIBLE);

                                    return true;
                                }

                                // The end of buffering and the first rendered frame both hide the
                                // bar, so it also clears when playback starts without a buffering
                                // cycle.
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {

                                    progressBar.setVisibility(View.GONE);
                                    return true;
                                }
                            }

                            return false;
                        }
                    };
                    videoView.setOnInfoListener(onInfoToPlayStateListener);

                }
                else {
                    videoView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    llNotificationDetailPlayer.setVisibility(View.VISIBLE);
                    // Glide loads the same base-plus-path URL asynchronously into the image view;
                    // the player and progress bar stay hidden for images.
                    com.bumptech.glide.Glide.with(this).load("https://media.example/public/" + mediaUrl).into(imageView);
                }
                }
                else{
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                llNotificationDetailPlayer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);


            }

            // The message id is read only here, inside the extras check, and is passed to the API
            // as given.
            loadNotification(getIntent().getExtras().getString("messageId"));
        }else{
            AppUtils.showToast(getString(R.string.text_notification_not_found), this);
        }





        // This runs before the response callback can, so the date line reads as loading until
        // showNotification replaces it.
        tvNotificationDate.setText(getString(R.string.msg_loading));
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
     * Admin approval and decline are handed to the base activity's shared handlers, as are
     * connectivity and GPS changes above.
     */
    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    /**
     * Only the contact button is handled; it opens ContactUsActivity with a slide-in transition.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContactUs:
                openContactUs();
                break;
        }
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }


    private void openContactUs() {
        Intent intent = new Intent(NotificationDetailsActivity.this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Parses createdAt with the shared format. If parsing fails, the time label is cleared and the
     * raw createdAt string is shown as the date, so a malformed date does not stop the title and
     * content from being filled. Title, content and time are all given the grey text color.
     */
    void showNotification(NotificationEntity notificationEntity) {
        try {
            Date createDate = dateFormat.parse(notificationEntity.getCreatedAt());
            tvNotificationTime.setText(dateFormatter.formatRelativeTime(createDate));
            String labelDate = dateFormatter.formatRelativeDate(createDate);
            tvNotificationDate.setText(labelDate);
        } catch (ParseException e) {
            tvNotificationTime.setText("");
            tvNotificationDate.setText(notificationEntity.getCreatedAt());
        }
        llNotificationDateGroupContainer.setVisibility(View.VISIBLE);
        int userTextColor = getResources().getColor(R.color.color_text_grey);
        tvNotificationTitle.setTextColor(userTextColor);
        tvNotificationContent.setTextColor(userTextColor);
        tvNotificationTime.setTextColor(userTextColor);
        tvNotificationTitle.setText(notificationEntity.getTitle());
        tvNotificationContent.setText(notificationEntity.getContent());


        // Each call attaches a new hyperlink listener built with this activity to the content
        // view.
        tvNotificationContent.setOnHyperlinkClickListener(
                new NotificationDetailsCallback(this));
    }

    /**
     * Hands the link to any app that can view it, through an ACTION_VIEW intent with the parsed
     * URI.
     */
    private void openMediaUrl(TextView view, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        startActivity(intent);
    }

    /**
     * Requests this message for the stored user id with the role "user", behind a progress dialog.
     * Both callbacks dismiss the dialog before anything else.
     */
    void loadNotification(String messageId) {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
        NotificationApi notificationApi = ApiClient.getRetrofit().create(NotificationApi.class);
        notificationApi.getNotificationItem(PreferenceHelper.getInstance(this).getUserId(),"user", messageId).enqueue(new Callback<NotificationEntity>() {
            @Override
            public void onResponse(Call<NotificationEntity> call, Response<NotificationEntity> response) {
                AppUtils.dismissProgressDialog();
                // An error status, e.g. for a deleted message, comes without a body.
                if (response.body() != null) {
                    showNotification(response.body());
                } else {
                    AppUtils.showToast(getString(R.string.text_notification_not_found), NotificationDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<NotificationEntity> call, Throwable t) {
                AppUtils.dismissProgressDialog();
                // The failure shows the throwable's localized message as a toast instead of a
                // fixed string.
                AppUtils.showToast(t.getLocalizedMessage(), NotificationDetailsActivity.this);
            }
        });
    }

    public void onHyperlinkClick(TextView view, String urlString) {
        openMediaUrl(view, urlString);
    }
}

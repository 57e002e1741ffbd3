/*
 * Lists the user's notifications page by page, twenty per request, in a RecyclerView backed by
 * NotificationAdapter. loadNotifications appends each page it receives to the adapter and records
 * the server's page count. The adapter's load-more listener advances currentPage and requests the
 * next page while pages remain. Tapping or long-pressing a row marks it read locally and opens
 * NotificationDetailsActivity with the message id and media extras.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.NotificationAdapter;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.interfaces.RecyclerItemListener;
import com.jalnoria.eber.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.models.datamodels.NotificationEntity;
import com.jalnoria.eber.models.responsemodels.NotificationPageResponse;
import com.jalnoria.eber.notifications.NotificationApi;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListActivity extends BaseActivity {

    private String userId;
    RecyclerView rvNotificationList;
    private MyFontTextView tvNoNotification;
    NotificationAdapter notificationAdapter;
    /**
     * currentPage is the last page requested. totalPages starts at 1 and is replaced by the
     * server's count after each page with results, and it bounds the load-more listener.
     */
    private int currentPage = 1;
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_notifications));
        setToolbarIconVisibility(View.INVISIBLE);
        userId = PreferenceHelper.getInstance(this).getUserId();
        rvNotificationList = findViewById(R.id.rvNotificationList);
        tvNoNotification = findViewById(R.id.tvNoNotification);

        notificationAdapter = new NotificationAdapter(this);
        rvNotificationList.setAdapter(notificationAdapter);

        // The first page is requested directly, before the listener exists, so it does not go
        // through the increment.
        loadNotifications(1);

        // Loads the next page when the adapter asks for more items
        notificationAdapter.setListener(() -> {
            // currentPage is increased before the check, so the next page is requested while it
            // is within totalPages. With totalPages = 3, pages 2 and 3 are loaded.
            currentPage++;
            if (currentPage <= totalPages) {
                loadNotifications(currentPage);
            }
        });

        // Tap and long press both open the same details screen for the row's position.
        rvNotificationList.addOnItemTouchListener(new RecyclerItemTouchListener(this, rvNotificationList, new RecyclerItemListener() {
            @Override
            public void onItemTap(View view, int position) {
                openNotificationDetails(view, position);
            }

            @Override
            public void onItemLongPress(View view, int position) {
                openNotificationDetails(view, position);
            }
        }));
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
     * Admin and connectivity events are passed to the base activity's shared dialog and navigation
     * handlers.
     */
    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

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
        Intent intent = new Intent(NotificationListActivity.this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    public void openNotificationDetails(View view, int position) {


        // Read state changes only on the local entity. The row is redrawn with notifyItemChanged
        // so it no longer shows as unread, and no request is sent here to mark it read on the
        // server.
        NotificationEntity entity = notificationAdapter.getNotification(position);

        if (!entity.isUserRead()) {
            entity.setUserRead(true);
        }
        notificationAdapter.notifyItemChanged(position);
        Intent intent = new Intent(this, NotificationDetailsActivity.class);
        intent.putExtra("messageId", entity.getId());

        // A missing media object or an empty url sends empty strings for both extras, which the
        // details screen treats as no media.
        if(entity.getMedia() == null || entity.getMedia().getUrl().equals("")){

            intent.putExtra("media-url","");
            intent.putExtra("media-type","");
        }else{
            intent.putExtra("media-url",entity.getMedia().getUrl());
            intent.putExtra("media-type",entity.getMedia().getType());
        }
        startActivity(intent);
    }


    /**
     * Requests twenty items of the given page for the stored user id with the role "user", behind
     * a progress dialog that both callbacks dismiss first.
     */
    void loadNotifications(int page) {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);

        NotificationApi notificationApi = ApiClient.getRetrofit().create(NotificationApi.class);
        notificationApi.getNotificationPage(PreferenceHelper.getInstance(this).getUserId(),"user", 20, page).enqueue(new Callback<NotificationPageResponse>() {
            @Override
            public void onResponse(Call<NotificationPageResponse> call, Response<NotificationPageResponse> response) {
                AppUtils.dismissProgressDialog();


                // Visibility follows only the page just received. A page with results shows the
                // list, while an empty or missing body shows the no-notification text and hides
                // the list.
                if (response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
                    tvNoNotification.setVisibility(View.GONE);
                    rvNotificationList.setVisibility(View.VISIBLE);
                } else {
                    tvNoNotification.setVisibility(View.VISIBLE);
                    rvNotificationList.setVisibility(View.GONE);
                }


                // The adapter and totalPages are updated only when results are present; a response
                // without a body leaves both unchanged.
                if (response.body() != null && response.body().getResults() != null) {
                    notificationAdapter.addNotifications(response.body().getResults());
                    totalPages = response.body().getPagesCount();
                }
            }

            @Override
            public void onFailure(Call<NotificationPageResponse> call, Throwable t) {
                // currentPage has already been advanced when this runs, so the next load-more asks
                // for the page after the one that failed.
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(t.getLocalizedMessage(), NotificationListActivity.this);
            }
        });
    }
}

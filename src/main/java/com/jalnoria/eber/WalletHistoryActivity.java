/*
 * Lists the user's wallet transactions and opens the detail screen for a tapped entry. onCreate
 * first builds the list and its adapter. fetchWalletHistory then waits for the base URL, posts the
 * session token, user id and a type value, and appends the returned entries to that same list
 * before notifying the adapter. A tap is resolved by position against the list, and the chosen
 * WalletHistory is sent to WalletDetailActivity under the "BUNDLE" extra. The admin, connectivity
 * and GPS callbacks hand off to inherited handlers or dialogs.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.adapter.WalletHistoryAdapter;
import com.jalnoria.eber.interfaces.RecyclerItemListener;
import com.jalnoria.eber.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.models.responsemodels.WalletHistoryResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.Logger;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryActivity extends BaseActivity {
    private RecyclerView walletRecyclerView;
    /**
     * The adapter holds this same list by reference, and it is only appended to, so list indexes
     * and adapter positions stay aligned.
     */
    private ArrayList<WalletHistory> walletHistoryList;
    private WalletHistoryAdapter walletAdapter;
    public static final String TAG = WalletHistoryActivity.class.getName();

    @Override
    public void onAdminApproved() {
        goWithAdminApproved();

    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide pair played when this screen opens the detail screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));
        walletRecyclerView = findViewById(R.id.rcvWalletData);
        // Must precede fetchWalletHistory, since the response handler appends to walletHistoryList
        // and notifies walletAdapter, and both are created here.
        setupRecyclerView();
        fetchWalletHistory();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    private void fetchWalletHistory() {
        // The dialog cannot be cancelled by the user; it is dismissed in onFailure or after a
        // response passes validation.
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
            // The body is filled before the URL lookup so the nested callbacks capture a complete,
            // effectively final request object.
            JSONObject walletParam = new JSONObject();
            try {
                walletParam.put("token", preferenceHelper.getSessionToken());
                walletParam.put("user_id", preferenceHelper.getUserId());
                walletParam.put("type", 10);

                // The request is sent only after the base URL has been delivered to this callback.
                ApiUrlProvider.getInstance().loadBaseUrl(WalletHistoryActivity.this, new ApiUrlProvider.UrlCallback() {
                    @Override
                    public void onUrl(String baseUrl) {
                        ApiClient.getRetrofit().create(ApiService.class)
                                .getWalletHistory(ApiClient.toJsonBody(walletParam))
                                .enqueue(new Callback<WalletHistoryResponse>() {
                                    @Override
                                    public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                                        // When the inherited parser rejects the response, the
                                        // handler returns before dismissing the dialog or touching
                                        // the list.
                                        if (!WalletHistoryActivity.this.responseParser.isValidResponse(response)) {
                                            return;
                                        }
                                        AppUtils.dismissProgressDialog();
                                        // A null body is ignored; an unsuccessful body shows its
                                        // error code as a toast instead of changing the list.
                                        if (response.body() != null) {
                                            if (response.body().isSuccess()) {
                                                // Appends rather than replaces, so a repeated fetch
                                                // would add entries after the existing ones.
                                                WalletHistoryActivity.this.walletHistoryList.addAll(response.body().getWalletHistory());
                                                walletAdapter.notifyDataSetChanged();
                                            } else {
                                                AppUtils.showErrorToast(response.body().getErrorCode(), WalletHistoryActivity.this);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                                        AppUtils.dismissProgressDialog();
                                        // Network or conversion failures are only logged as
                                        // warnings, and the list keeps its current contents.
                                        Logger.w(WalletHistoryActivity.class.getSimpleName(), t);
                                    }
                                });
                    }
                });
            } catch (JSONException e) {
                // Only logged; no request is sent when the body cannot be built.
                Logger.e(TAG, e);
            }
    }

    private void setupRecyclerView() {
        walletHistoryList = new ArrayList<>();
        walletRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        walletAdapter = new WalletHistoryAdapter(this, walletHistoryList);
        walletRecyclerView.setAdapter(walletAdapter);
        // A tap position indexes walletHistoryList directly, which works because the adapter shows
        // that same list in order; long presses do nothing.
        walletRecyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(this, walletRecyclerView,
                        new RecyclerItemListener() {
                            @Override
                            public void onItemTap(View childView, int position) {
                                openWalletDetail(walletHistoryList.get(position));
                            }

                            @Override
                            public void onItemLongPress(View childView, int position) {

                            }
                        }
                )
        );
    }

    private void openWalletDetail(WalletHistory walletHistory) {
        Intent walletDetailIntent = new Intent(this, WalletDetailActivity.class);
        // The WalletHistory goes in as a Parcelable under "BUNDLE", the key WalletDetailActivity
        // reads back.
        walletDetailIntent.putExtra("BUNDLE", walletHistory);
        startActivity(walletDetailIntent);
        // Slides in from the right; the detail screen's back handler plays the opposite pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


}

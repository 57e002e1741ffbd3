/*
 * Shows the chat for the trip named by the trip_id extra. onCreate reads that id and loads the
 * trip's driver to show the car and enable calling. While the screen is visible, poll reloads the
 * messages every POLL_MILLIS through a Runnable that reposts itself on the main looper. A sent
 * message, whether typed or taken from a hint, uses the same onMessages callback, which replaces
 * the whole list with the server's reply. tripRequest builds every request body from the stored
 * user id and session token.
 */
package com.jalnoria.eber.Chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.Call.CallActivity;
import com.jalnoria.eber.Call.CallerInfo;
import com.jalnoria.eber.adapter.ChatMessageAdapter;
import com.jalnoria.eber.components.CustomCircularProgressView;
import com.jalnoria.eber.components.dialog.MessageDialog;
import com.jalnoria.eber.components.dialog.PhoneCallDialog;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.models.datamodels.ChatMessage;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.CarModelHelper;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripChatActivity extends Activity {

    /**
     * Static, so it is shared by every instance. onStart sets it and onStop clears it, and poll
     * checks it before each request and each repost.
     */
    private static boolean sIsVisible = false;

    /** The chat is reloaded this often while it shows, as the trip screen polls its trip. */
    private static final long POLL_MILLIS = 5000;

    private View progressLayout;

    private RecyclerView messagesList;
    private View hintPanel;
    private TextView hintItem1;
    private TextView hintItem2;
    private TextView hintItem3;
    private TextView carModel;
    private TextView carNumber;
    private View inputPanel;
    private EditText messageInput;
    private View sendButton;
    private View callButton;
    private View closeButton;

    private String tripId;
    private Provider provider;
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks in onStart find and drop a pending repost,
     * so only one polling chain runs at a time.
     */
    private final Runnable poller = this::poll;

    /** Once loaded, and after each sent message, the list shows the chat and the hints and input show. */
    private final Callback<DataResponse<List<ChatMessage>>> onMessages = new Callback<DataResponse<List<ChatMessage>>>() {
        @Override
        public void onResponse(Call<DataResponse<List<ChatMessage>>> call, Response<DataResponse<List<ChatMessage>>> response) {
            // A response that fails validation, reports no success, or arrives while the activity
            // is finishing leaves the list and panels unchanged.
            if (ResponseValidator.getInstance().isValidResponse(response) && response.body().isSuccess() && !isFinishing()) {
                messages.clear();
                messages.addAll(response.body().getData());
                messagesList.getAdapter().notifyDataSetChanged();
                // Jumps to the newest message: with 12 messages this scrolls to position 11.
                messagesList.scrollToPosition(messages.size() - 1);
                progressLayout.setVisibility(View.GONE);
                hintPanel.setVisibility(View.VISIBLE);
                inputPanel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<DataResponse<List<ChatMessage>>> call, Throwable t) {
            // Failures are only logged, and the next poll tries again.
            Logger.w(TripChatActivity.class.getSimpleName(), t);
        }
    };

    private void loadTripId() {
        // Null when the extra is missing, which onCreate treats the same as an empty id.
        this.tripId = this.getIntent().getStringExtra("trip_id");
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    /** The rider's user_id and token with this chat's trip_id, and the message when one is sent. */
    private RequestBody tripRequest(String message) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(this);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferences.getUserId()).put("token", preferences.getSessionToken())
                    .put("trip_id", this.tripId).put("message", message);
        } catch (JSONException e) {
            Logger.e(TripChatActivity.class.getSimpleName(), e);
        }
        return ApiClient.toJsonBody(object);
    }

    /** The trip's driver: the car's model and plate show, and the call button calls the driver. */
    private void loadTrip() {
        ApiClient.getRetrofit().create(ApiService.class).getTripDetail(tripRequest(null))
                .enqueue(new Callback<TripHistoryDetailResponse>() {
                    @Override
                    public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                        if (ResponseValidator.getInstance().isValidResponse(response) && response.body().isSuccess()
                                && response.body().getProvider() != null && !isFinishing()) {
                            provider = response.body().getProvider();
                            carModel.setText(CarModelHelper.getCarModel(provider));
                            carNumber.setText(provider.getCarNumber());
                            // The call button gets no listener from this class until a driver has
                            // loaded, so onCallClick always finds provider set.
                            callButton.setOnClickListener(TripChatActivity.this::onCallClick);
                        }
                    }

                    @Override
                    public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                        Logger.w(TripChatActivity.class.getSimpleName(), t);
                    }
                });
    }

    /** While the chat shows, its messages are reloaded every POLL_MILLIS. */
    private void poll() {
        // Once sIsVisible is false, poll neither sends a request nor reposts, so the chain ends at
        // that run.
        if (sIsVisible) {
            ApiClient.getRetrofit().create(ApiService.class).getTripMessages(tripRequest(null)).enqueue(this.onMessages);
            // The next poll is timed from when this request is sent, not from when it is answered.
            this.handler.postDelayed(this.poller, POLL_MILLIS);
        }
    }

    /** A hint's text or the typed text goes to the chat; an empty text is not sent. */
    private void sendMessage(String text) {
        // Text made only of spaces is not sent.
        if (!text.trim().isEmpty()) {
            ApiClient.getRetrofit().create(ApiService.class).sendTripMessage(tripRequest(text)).enqueue(this.onMessages);
        }
    }

    private void onHintClick(View v) {
        sendMessage(((TextView) v).getText().toString());
    }

    private void onSendClick(View v) {
        String text = this.messageInput.getText().toString();
        // The field is cleared before the send and whatever its outcome, including when the text
        // is blank.
        this.messageInput.setText("");
        sendMessage(text);
    }

    /** As on the trip screen: the driver's phone number, or a call in the app. */
    private void onCallClick(View v) {
        new PhoneCallDialog(this) {
            @Override
            public void onPhoneSelected() {
                dismiss();
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + provider.getCountryPhoneCode() + provider.getPhone())));
            }

            @Override
            public void onTwilioSelected() {
                dismiss();
                // CallerInfo goes under its class name as the key, and the profile image comes
                // from the CurrentTrip singleton, not from the loaded provider.
                startActivity(new Intent(TripChatActivity.this, CallActivity.class).putExtra(CallerInfo.class.getName(),
                        new CallerInfo(provider.getId(), provider.getFirstName(), provider.getLastName(),
                                CurrentTrip.getInstance().getProviderProfileImage())));
            }
        }.show();
    }

    /**
     * Hides the spinner, and closing the dialog leaves the screen through onBackPressed.
     */
    public void showErrorDialog(String title, String text) {
        if (this.isFinishing()) {
            return;
        }
        this.progressLayout.setVisibility(View.GONE);
        MessageDialog messageDialog = new MessageDialog(this, title, text, getString(R.string.text_ok)) {
            @Override
            public void onCloseClicked() {
                TripChatActivity.this.onBackPressed();
            }
        };
        messageDialog.show();
    }

    @Override
    public void onBackPressed() {
        if (this.isFinishing()) {
            return;
        }
        try {
            if (this.isTaskRoot()) {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.finishAndRemoveTask();
                    return;
                }
                this.finishAffinity();
                System.exit(0);
                return;
            }
            super.onBackPressed();
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.new_activity_chat);

        this.messagesList = findViewById(R.id.messagesRecyclerView);
        this.hintPanel = findViewById(R.id.hintPanel);
        this.hintItem1 = findViewById(R.id.hintItem1);
        this.hintItem2 = findViewById(R.id.hintItem2);
        this.hintItem3 = findViewById(R.id.hintItem3);

        this.inputPanel = findViewById(R.id.inputPanel);
        this.messageInput = findViewById(R.id.tvChatMessage);
        this.sendButton = findViewById(R.id.ivChatBtn);

        this.closeButton = findViewById(R.id.ivClose);

        this.carModel = findViewById(R.id.tvCarModel);
        this.carNumber = findViewById(R.id.tvCarNumber);
        this.callButton = findViewById(R.id.ivCallBtn);

        this.progressLayout = findViewById(R.id.llProgress);

        CustomCircularProgressView progressView =
                findViewById(R.id.ivProgressBarTwo);
        progressView.startAnimating();

        this.closeButton.setOnClickListener((View v) -> this.onCloseClick(v));
        this.hintItem1.setOnClickListener(this::onHintClick);
        this.hintItem2.setOnClickListener(this::onHintClick);
        this.hintItem3.setOnClickListener(this::onHintClick);
        this.sendButton.setOnClickListener(this::onSendClick);
        // The adapter shares the messages list, so clear and addAll followed by
        // notifyDataSetChanged is enough to redraw it.
        this.messagesList.setAdapter(new ChatMessageAdapter(this, this.messages));

        // Hints and input stay hidden until the first successful message load.
        this.hintPanel.setVisibility(View.GONE);
        this.inputPanel.setVisibility(View.GONE);

        this.loadTripId();
        // With no trip id, the driver is not loaded, but onStart still starts polling.
        if ((this.tripId == null) || (this.tripId.isEmpty())) {
            this.showErrorDialog("bad intent params", "tripId is empty");
        } else {
            this.loadTrip();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        sIsVisible = true;
        // Dropping a pending repost before polling again keeps restarts from starting a second
        // chain.
        this.handler.removeCallbacks(this.poller);
        this.poll();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The pending repost is not removed here; it runs once more, finds the flag false and
        // stops.
        sIsVisible = false;
    }
}

package com.jalnoria.eber.Chat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.components.CustomCircularProgressView;
import com.jalnoria.eber.components.dialog.MessageDialog;
import com.queencar.users.R;

public class TripChatActivity extends Activity {

    /**
     * Shared by all instances. It is true only between onStart and onStop.
     */
    private static boolean sIsVisible = false;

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

    private void loadTripId() {
        this.tripId = this.getIntent().getStringExtra("trip_id");
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    /**
     * Nothing is shown once finishing. Closing the dialog leaves the screen through onBackPressed.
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

    /**
     * The guard stops a second close when both the dialog and the back key fire. As task root, the
     * whole task is closed. Below API 21 the process is also ended after finishAffinity. Errors
     * while finishing are logged, not thrown.
     */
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
            String msg = ex.getMessage();
            Log.e(this.getClass().getName(), msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.new_activity_chat);

        this.messagesList = findViewById(R.id.messagesRecyclerView);
        this.hintPanel = findViewById(R.id.hintPanel);
        this.hintItem1 = (TextView) findViewById(R.id.hintItem1);
        this.hintItem2 = (TextView) findViewById(R.id.hintItem2);
        this.hintItem3 = (TextView) findViewById(R.id.hintItem3);

        this.inputPanel = findViewById(R.id.inputPanel);
        this.messageInput = findViewById(R.id.tvChatMessage);
        this.sendButton = findViewById(R.id.ivChatBtn);

        this.closeButton = findViewById(R.id.ivClose);

        this.carModel = findViewById(R.id.tvCarModel);
        this.carNumber = findViewById(R.id.tvCarNumber);
        this.callButton = findViewById(R.id.ivCallBtn);

        this.progressLayout = findViewById(R.id.llProgress);

        CustomCircularProgressView progressView = (CustomCircularProgressView)
                findViewById(R.id.ivProgressBarTwo);
        progressView.startAnimating();

        this.closeButton.setOnClickListener((View v) -> this.onCloseClick(v));

        // Hints and input stay hidden until there is something to show.
        this.hintPanel.setVisibility(View.GONE);
        this.inputPanel.setVisibility(View.GONE);

        this.loadTripId();
        String mTripId = this.tripId;
        // A missing or empty trip_id extra opens an error dialog, and closing it leaves the
        // screen.
        if ((mTripId == null) || (mTripId.isEmpty())) {
            this.showErrorDialog("bad intent params", "tripId is empty");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        sIsVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        sIsVisible = false;
    }
}

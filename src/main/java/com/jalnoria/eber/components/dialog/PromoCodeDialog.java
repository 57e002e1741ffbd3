/*
 * A full-screen dialog for entering a promo code for the current trip. Submit checks the trimmed
 * input locally. It then sends the code with the session's user id, token and trip id through
 * ApiClient, once ApiUrlProvider has loaded the base URL. On success, submit is swapped for an
 * accepted icon and onPromoApplied is called. On failure, the input is marked invalid. A keyboard
 * listener registered in onStart slides the input block up while the keyboard is open. onStop
 * removes that listener, hides the keyboard and calls onSkipClicked.
 */
package com.jalnoria.eber.components.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoria.eber.ContactUsActivity;
import com.jalnoria.eber.eta.TripFragment;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoCodeDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to open ContactUsActivity, to host the progress dialog and to observe and hide the
     * keyboard.
     */
    private Activity ownerActivity;
    private LinearLayout invalidReferralLayout;
    private EditText codeInput;
    private View referralCodeLayout;
    private TextView addPromoLabel;
    private View acceptedIcon;
    private View submitButton;
    /**
     * A fresh registration is made in each onStart and released in onStop.
     */
    private Unregistrar keyboardWatcher;
    /**
     * Supplies the user id, session token and trip id sent with the code.
     */
    private PreferenceHelper session;

    /**
     * Set on the first submit tap and never cleared afterwards.
     */
    private boolean submitted = false;

    public PromoCodeDialog(Activity context, PreferenceHelper session) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        ownerActivity = context;
        this.session = session;

        if (getWindow() != null) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.windowAnimations = R.style.SlideDialogAnimation;
            getWindow().setAttributes(wmlp);
        }
    }

    private void openContactUs() {
        Intent intent = new Intent(ownerActivity, ContactUsActivity.class);
        ownerActivity.startActivity(intent);
        ownerActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Any editor action first hides the invalid marker; Done then acts like tapping submit while
     * submit is shown.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        showInvalid(false);
        if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.getVisibility() == View.VISIBLE) {
            submitButton.callOnClick();
        }

        // Returning false leaves the action unconsumed, so the editor's default handling for it
        // still runs.
        return false;
    }

    /**
     * Keyboard up: the code block slides 200 px up over 300 ms and the label is hidden. Keyboard
     * down: the block slides back over 100 ms and the label returns.
     */
    private void animateInputFocus(boolean animateUp) {
        if (animateUp) {
            referralCodeLayout.clearAnimation();

            referralCodeLayout.animate()
                    .setDuration(300)
                    .translationY(-200);

            addPromoLabel.setVisibility(View.INVISIBLE);
            codeInput.setBackground(getContext().getResources().
                    getDrawable(R.drawable.bg_edit_text_locations_normal));
        } else {
            referralCodeLayout.clearAnimation();
            referralCodeLayout.animate()
                    .setDuration(100)
                    .translationY(0);

            addPromoLabel.setVisibility(View.VISIBLE);

            // Before the first submit, the input keeps the normal background it got on the way up.
            // After that, hiding the keyboard switches it to the red-bordered one.
            if (!submitted) {
                return;
            }

            codeInput.setBackground(getContext().getResources().
                    getDrawable(R.drawable.bg_edit_text_locations_normal_dark_red_border));
        }
    }

    private void applyPromoCode(final String promoCode) {
        // The progress dialog is dismissed on every path below: any response, a network failure
        // and a JSON error.
        AppUtils.showProgressDialogSafe(ownerActivity, getContext().getResources()
                .getString(R.string.msg_waiting_for_apply_promo), false, null);

        JSONObject object = new JSONObject();
        try {
            // JSONObject.put throws only for invalid values such as NaN. In that case, no request
            // is sent.
            object.put("promocode", promoCode);
            object.put("user_id", session.getUserId());
            object.put("token", session.getSessionToken());
            object.put("trip_id", session.getTripId());

            // The request is built only inside this callback, after the base URL has loaded.
            ApiUrlProvider.getInstance().loadBaseUrl(getContext(), baseUrl -> {
                ApiClient.getRetrofit().create(ApiService.class)
                        .applyPromoCode(ApiClient.toJsonBody(object))
                        .enqueue(new Callback<IsSuccessResponse>() {

                            @Override
                            public void onResponse(Call<IsSuccessResponse> apiCall, Response<IsSuccessResponse> response) {
                                // An invalid response or an empty body leaves the form unchanged
                                // and only removes the progress dialog.
                                if (ResponseValidator.getInstance().isValidResponse(response)) {
                                    if (response.body() != null) {
                                        if (response.body().isSuccess()) {
                                            addPromoLabel.setText(getContext().getString(R.string.promo_code_activated));
                                            acceptedIcon.setVisibility(View.VISIBLE);
                                            submitButton.setVisibility(View.GONE);
                                            showInvalid(false);
                                            AppUtils.showToast(response.body().getMessage(), getContext());

                                            // Called after the form shows the accepted state. The
                                            // dialog stays open.
                                            onPromoApplied();
                                        } else {
                                            // The message shown comes from the response's error
                                            // code.
                                            showInvalid(true);
                                            AppUtils.showErrorToast(response.body().getErrorCode(), getContext());
                                        }
                                    }
                                }
                                AppUtils.dismissProgressDialog();
                            }

                            @Override
                            public void onFailure(Call<IsSuccessResponse> apiCall, Throwable t) {
                                Logger.w(TripFragment.class.getSimpleName(), t);
                                AppUtils.dismissProgressDialog();
                            }
                        });
            });
        } catch (JSONException e) {
            AppUtils.dismissProgressDialog();
            Logger.e("tripFragment", e);
        }
    }

    /**
     * Toggles both the invalid-code row and the input's border together.
     */
    private void showInvalid(boolean show) {
        if (show) {
            invalidReferralLayout.setVisibility(View.VISIBLE);
            codeInput.setBackground(getContext().getResources().getDrawable(R.drawable.bg_edit_text_locations_normal_dark_red_border));
        } else {
            invalidReferralLayout.setVisibility(View.GONE);
            codeInput.setBackground(getContext().getResources().getDrawable(R.drawable.bg_edit_text_locations_normal));
        }
    }

    public abstract void onSkipClicked();

    public abstract void onPromoApplied();

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReferralSubmit: {
                submitted = true;
                // Whitespace-only input is marked invalid with no request sent. For example, " ABC
                // " is sent as "ABC".
                if (codeInput.getText().toString().trim().isEmpty()) {
                    showInvalid(true);
                } else {
                    applyPromoCode(codeInput.getText().toString().trim());
                }

                break;
            }

            case R.id.btnReferralSkip: {
                onSkipClicked();
                // This dismiss also triggers onStop, which calls onSkipClicked.
                dismiss();
                break;
            }

            case R.id.btnContactUs: {
                openContactUs();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Content is set before the lookups, because each findViewById depends on it.
        setContentView(R.layout.new_dialog_promo_enter);

        invalidReferralLayout = findViewById(R.id.llInvalidReferral);
        codeInput = findViewById(R.id.etReferralCode);
        acceptedIcon = findViewById(R.id.ivPromoAccepted);
        referralCodeLayout = findViewById(R.id.llReferralCode);
        addPromoLabel = findViewById(R.id.tvAddPromo);

        View contactUs = findViewById(R.id.btnContactUs);

        codeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        View skipButton = findViewById(R.id.btnReferralSkip);
        submitButton = findViewById(R.id.btnReferralSubmit);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contactUs.setOnClickListener(this);

        // Starts with the invalid row hidden and the normal input background.
        showInvalid(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on the owner activity, so the animation follows that activity's keyboard
        // state while the dialog is started.
        keyboardWatcher = KeyboardVisibilityEvent.registerEventListener(ownerActivity, (visible) -> {
            animateInputFocus(visible);
        });

        codeInput.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (keyboardWatcher != null) {
            keyboardWatcher.unregister();
        }

        // Because the keyboard was found visible, the toggle closes it.
        if (KeyboardVisibilityEvent.isKeyboardVisible(ownerActivity)) {
            InputMethodManager imm = (InputMethodManager) ownerActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }

        // Runs on every stop, whatever way the dialog was closed.
        onSkipClicked();
    }

}

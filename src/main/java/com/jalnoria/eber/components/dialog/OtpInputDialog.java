/*
 * Collects a 4-digit numeric SMS code and reports it through OtpListener as soon as four digits
 * are typed. The positive button shows a mm:ss countdown and turns into a resend button when the
 * time runs out. Callers use showCodeSent first, which shows the dialog, clears the listener and
 * disables the button. Then startCountdown installs the listener and the timer. dismiss cancels
 * any countdown still running.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.queencar.users.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpInputDialog extends BaseDialog {
	TextView labelView;
	TextView messageView;
	Button closeButton;
	Button positiveButton;
	EditText inputField;

	/**
	 * Null between showCodeSent and startCountdown, so a code typed in that gap is not reported.
	 */
	private OtpListener listener;

	/**
	 * Non-null only while a countdown runs; it is cleared when the countdown finishes and on
	 * dismiss.
	 */
	private CountDownTimer timer;

	private void onCloseClicked(View view) {
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	/**
	 * showCodeSent disables this button, and showResendButton enables it again when the countdown
	 * ends.
	 */
	private void onPositiveClicked(View view) {
		if (listener != null) {
			listener.onResend();
		}
	}

	public OtpInputDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.new_dialog_text_input;
	}

	@Override
	protected void initViews() {
		labelView = (TextView) findViewById(R.id.tvDialogLabel);
		messageView = (TextView) findViewById(R.id.tvDialogMessage);
		closeButton = (Button) findViewById(R.id.btnClose);
		positiveButton = (Button) findViewById(R.id.btnPositive);
		inputField = (EditText) findViewById(R.id.etInputValue);
		InputFilter[] filters = new InputFilter[1];
		// Caps input at 4 characters, matching the length that afterTextChanged checks.
		filters[0] = new InputFilter.LengthFilter(4);
		inputField.setFilters(filters);
		inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputField.setPadding(0, 0, 0, 20);
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires whenever the trimmed text reaches exactly 4 characters, so editing one
				// digit of a full code reports the code again.
				if (s.toString().trim().length() == 4) {
					if (listener != null) {
						listener.onCodeEntered(s.toString().trim());
					}
				}
			}
		});
		labelView.setText(getContext().getString(R.string.auth_hint_otp_code));
		closeButton.setText(getContext().getString(R.string.text_cancel));
		closeButton.setOnClickListener(view -> onCloseClicked(view));
		positiveButton.setOnClickListener(view -> onPositiveClicked(view));
	}


	@Override
	public void dismiss() {
		super.dismiss();

		// Cancelling stops further onTick calls from writing to the button after the dialog has
		// closed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void updateTimer(long millis) {
		// Shows the minutes within the hour and the seconds within the minute. Example: 125000 ms
		// gives 2 minutes and 125 − 120 = 5 seconds, so the button reads "02:05". Locale.US keeps
		// the digits ASCII.
		positiveButton.setText(String.format(Locale.US, "%1$02d:%2$02d",
				TimeUnit.MILLISECONDS.toMinutes(millis) -
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
	}

	void showResendButton() {
		inputField.setError(null);
		positiveButton.setTextColor(getContext().getResources().getColor(R.color.color_text_contrast));
		positiveButton.setEnabled(true);
		positiveButton.setText(getContext().getString(R.string.msg_resend_code));
	}

	public void showError(String error) {
		inputField.setText("");
		inputField.setError(error);
	}

	public void showCodeSent(String phone) {
		super.show();
		// Dropping the listener means startCountdown must be called afterwards for codes and
		// resend taps to be reported.
		listener = null;
		positiveButton.setTextColor(getContext().getResources().getColor(R.color.color_text_grey));
		inputField.setError(null);
		inputField.setText("");
		inputField.requestFocus();
		positiveButton.setEnabled(false);
		messageView.setText(String.format("Sms was sent to your phone: \n%s", phone));
	}

	public void startCountdown(OtpListener listener, int seconds) {
		this.listener = listener;

		// The total is seconds × 1000 ms with a tick every 1000 ms. Example: seconds 60 counts
		// down from about "00:59" and then calls onFinish.
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millis) {
				updateTimer(millis);
			}

			@Override
			public void onFinish() {
				// Turns the positive button into an enabled resend button, which the button's
				// click handler passes to onResend.
				showResendButton();
				timer = null;
			}
		}.start();
	}

	public interface OtpListener {
		void onCodeEntered(String code);

		void onResend();

		void onCancel();
	}

}

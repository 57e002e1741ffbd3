/*
 * Collects a reason for cancelling a trip, either from three preset radio choices or from free
 * text, and passes it to a CancelListener; with no listener set, the dialog dismisses itself. It
 * can also show a cancellation charge and how many cancellations are left. The charge and
 * allowance setters store their values and redraw only once the dialog is created. initViews ends
 * by calling updateViews, so values set before creation still appear.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnoria.eber.util.AppUtils;
import com.queencar.users.R;

public class CancelTripReasonDialog extends BaseDialog {

	protected View limitContainer;
	protected LinearLayout cancelChargeContainer;
	protected EditText otherReasonInput;
	protected RadioButton reasonOneButton;
	protected RadioButton reasonTwoButton;
	protected RadioButton reasonThreeButton;
	protected RadioButton reasonOtherButton;
	protected RadioGroup reasonGroup;
	protected TextView cancelChargeView;
	protected TextView allowedCountView;

	/**
	 * Stays empty until a preset is checked, and confirming with an empty reason is rejected.
	 */
	protected String reason = "";
	/**
	 * Only type 4 makes updateViews show a charge.
	 */
	protected int chargeType = 1;
	protected double chargeAmount = 0d;
	protected String currency = "";
	protected int allowedCancellations = 0;
	protected int cancellationsUsed = 0;
	protected CancelListener listener;

	private void onConfirmClicked(View view) {
			// With Other checked, the typed text replaces any preset chosen earlier, so the last
			// radio choice decides which reason is sent.
			if (reasonOtherButton.isChecked()) {
				reason = otherReasonInput.getText().toString();
			}
			// An empty reason means no preset was chosen, or Other was chosen and its field was
			// left blank. In both cases the error is put on the text field and a toast is shown.
			if (!reason.isEmpty()) {
				notifyConfirm(reason);
			} else {
				otherReasonInput.setError(getContext().getString(R.string.msg_plz_give_valid_reason));
				otherReasonInput.requestFocus();
				AppUtils.showToast(getContext().getString(R.string.msg_plz_give_valid_reason), getContext());
			}
	}

	private void onCancelClicked(View view) {
			notifyCancel();
	}

	public CancelTripReasonDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.new_dialog_cancle_trip_reason;
	}

	@Override
	protected void initViews() {
		limitContainer = findViewById(R.id.llCancellationLimitContainer);
		cancelChargeContainer = (LinearLayout) findViewById(R.id.llCancelCharge);
		otherReasonInput = (EditText) findViewById(R.id.etOtherReason);
		reasonOneButton = (RadioButton) findViewById(R.id.rbReasonOne);
		reasonTwoButton = (RadioButton) findViewById(R.id.rbReasonTwo);
		reasonThreeButton = (RadioButton) findViewById(R.id.rbReasonThree);
		reasonOtherButton = (RadioButton) findViewById(R.id.rbReasonOther);
		reasonGroup = (RadioGroup) findViewById(R.id.dialogRadioGroup);
		cancelChargeView = (TextView) findViewById(R.id.tvCancelCharge);
		allowedCountView = (TextView) findViewById(R.id.tvAllowedCancellationsCount);
		findViewById(R.id.btnIamSure).setOnClickListener(view -> onConfirmClicked(view));
		findViewById(R.id.btnCancel).setOnClickListener(view -> onCancelClicked(view));
		// The second argument is the id of the newly checked radio button.
		reasonGroup.setOnCheckedChangeListener((radioGroup, i) -> {
			switch (i) {
				case R.id.rbReasonOne:
					reason = reasonOneButton.getText().toString();
					otherReasonInput.setVisibility(View.GONE);
					break;
				case R.id.rbReasonTwo:
					reason = reasonTwoButton.getText().toString();
					otherReasonInput.setVisibility(View.GONE);
					break;
				case R.id.rbReasonThree:
					reason = reasonThreeButton.getText().toString();
					otherReasonInput.setVisibility(View.GONE);
					break;
				// Other only reveals the text field; its text is read at confirm time in
				// onConfirmClicked.
				case R.id.rbReasonOther:
					otherReasonInput.setVisibility(View.VISIBLE);
					break;
			}
		});
		updateViews();
	}

	/**
	 * When a listener is set, closing the dialog is left to the listener.
	 */
	private void notifyCancel() {
		if (listener != null) {
			listener.onCancel();
		} else {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	private void notifyConfirm(String reason) {
		if (listener != null) {
			listener.onConfirm(reason);
		} else {
			if (isShowing()) {
				dismiss();
			}
		}
	}

	public CancelTripReasonDialog setListener(CancelListener listener) {
		this.listener = listener;
		return this;
	}

	public CancelTripReasonDialog setCharge(int chargeType, double amount, String currency) {
		this.chargeType = chargeType;
		this.chargeAmount = amount;
		this.currency = currency;
		// Before creation the views are not yet found, so the values are only stored and initViews
		// draws them.
		if (isCreated()) {
			updateViews();
		}
		return this;
	}

	public CancelTripReasonDialog setAllowedCancellations(int allowed, int used) {
		this.allowedCancellations = allowed;
		this.cancellationsUsed = used;
		if (isCreated()) {
			updateViews();
		}
		return this;
	}

	protected void updateViews() {
		// Example: type 4, amount 5.0 and currency "$" show "$5.0", because %s prints the double
		// as-is. Any other type, or an amount of zero, hides the charge row.
		if (chargeAmount > 0 && chargeType == 4) {
			cancelChargeView.setText(String.format("%s%s", currency, chargeAmount));
			cancelChargeContainer.setVisibility(View.VISIBLE);
		} else {
			cancelChargeContainer.setVisibility(View.GONE);
		}

		// An allowance of zero or less hides the counter. Example: allowed 3 and used 2 show 1 in
		// red because 1 is below 2, while used 1 shows 2 in the contrast colour.
		if (allowedCancellations > 0) {
			int actualAllowed = allowedCancellations - cancellationsUsed;
			limitContainer.setVisibility(View.VISIBLE);
			allowedCountView.setText(String.valueOf(actualAllowed));
			allowedCountView.setTextColor(getContext().getResources().getColor(actualAllowed < 2
					? R.color.color_red
					: R.color.color_text_contrast));
		} else {
			limitContainer.setVisibility(View.GONE);
		}
	}

	public interface CancelListener {
		void onCancel();

		void onConfirm(String reason);
	}

}

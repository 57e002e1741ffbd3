/*
 * Shows one wallet transaction that the launching screen passes under the "BUNDLE" extra. onCreate
 * inflates the layout and finds every view, then bindWalletData reads the parcelable into the
 * walletHistory field. From that field it sets the toolbar title from the comment id, colours and
 * signs the amount by status, and fills the id, date, time, description and exchange-rate rows.
 * The admin, connectivity and GPS callbacks only hand off to inherited handlers or open and close
 * inherited dialogs.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.Logger;
import com.queencar.users.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

public class WalletDetailActivity extends BaseActivity {
    private MyAppTitleFontTextView totalWalletAmountView, amountView, currentRateView;
    private WalletHistory walletHistory;
    private MyFontTextView withdrawalIdView, transactionDateView, transactionTimeView;
    private MyFontTextView currentRateTagView, descriptionView, amountTagView;

    @Override
    public void onAdminApproved() {
        goWithAdminApproved();

    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();

    }

    /**
     * A lost connection opens the inherited internet dialog and a restored one closes it.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    /**
     * Same pattern for location: disabling GPS opens the inherited GPS dialog and enabling it
     * closes it.
     */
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
        // Runs after super and plays the reverse of the slide pair WalletHistoryActivity uses when
        // it opens this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        initToolBar();
        totalWalletAmountView = findViewById(R.id.tvTotalWalletAmount);
        amountView = findViewById(R.id.tvAmount);
        withdrawalIdView = findViewById(R.id.tvWithdrawalID);
        transactionDateView = findViewById(R.id.tvTransactionDate);
        transactionTimeView = findViewById(R.id.tvTransactionTime);
        currentRateView = findViewById(R.id.tvCurrentRate);
        descriptionView = findViewById(R.id.tvDescription);
        currentRateTagView = findViewById(R.id.tvTagCurrentRate);
        amountTagView = findViewById(R.id.tvAmountTag);
        // Must come after every findViewById above, because binding writes into each of these
        // views.
        bindWalletData();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }


    private void bindWalletData() {
        // With no extras nothing is bound, and every view keeps its layout text.
        if (getIntent().getExtras() != null) {
            // The key must match the one WalletHistoryActivity uses when it puts the WalletHistory
            // into the Intent.
            walletHistory = getIntent().getExtras().getParcelable("BUNDLE");
            setToolbarTitle(getCommentText(walletHistory.getWalletCommentId()));
            // Runs after the field is assigned, because bindAmountForStatus reads the amounts and
            // currency codes from walletHistory rather than from its argument.
            bindAmountForStatus(walletHistory.getWalletStatus());
            withdrawalIdView.setText(getResources().getString(R.string.text_id) + " " + walletHistory.getUniqueId());
            // A parse failure is only logged; date and time keep their layout text, while the
            // description and rate below are still bound.
            try {
                // createdAt is read as a UTC timestamp with the shared UTC format.
                Date dateServer = ResponseValidator.getInstance().utcDateFormat.parse(walletHistory.getCreatedAt());
                // Both the date and the time come from the same parsed Date, so they describe one
                // instant.
                transactionDateView.setText(ResponseValidator.getInstance().dateFormat.format(dateServer));
                transactionTimeView.setText(ResponseValidator.getInstance().timeFormat.format(dateServer));
            } catch (ParseException e) {
                Logger.e(WalletDetailActivity.class.getName(), e);
            }
            descriptionView.setText(walletHistory.getWalletDescription());

            // A rate of 1 means no conversion, so the rate tag and value are hidden; any other
            // rate shows both.
            if (walletHistory.getCurrentRate() == 1) {
                currentRateTagView.setVisibility(View.GONE);
                currentRateView.setVisibility(View.GONE);
            } else {
                // Four fixed decimals: a rate of 0.5 from AAA to BBB renders as "1AAA
                // (0.5000BBB)".
                DecimalFormat parser = new DecimalFormat("0.0000");
                currentRateTagView.setVisibility(View.VISIBLE);
                currentRateView.setVisibility(View.VISIBLE);
                currentRateView.setText("1" + walletHistory.getFromCurrencyCode() + " (" + parser.format(walletHistory.getCurrentRate()) + walletHistory.getToCurrencyCode() + ")");
            }
        }
    }

    /**
     * Picks the string resource named for an admin, card, referral or in-trip entry for ids 1 to
     * 4; any other id, including 0, yields the literal "NA".
     */
    private String getCommentText(int walletCommentId) {
        String commentText;
        switch (walletCommentId) {
            case 1:
                commentText = getResources().getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 2:
                commentText = getResources().getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                commentText = getResources().getString(R.string.text_wallet_status_added_by_referral);
                break;
            case 4:
                commentText = getString(R.string.text_wallet_status_amount_used_in_trip);
                break;
            default:
                commentText = "NA";
                break;
        }
        return commentText;
    }

    /**
     * Status 1 is shown as a credit with the accent colour, a "+" sign and amounts in the
     * to-currency. Status 2 is shown as a debit in red, with a "-" sign and amounts in the
     * from-currency. For example, status 2 with addedWallet 25 and from-code AAA gives "-" plus
     * the price-formatted 25 plus " AAA". Any other status leaves the amount, tag and total views
     * unchanged.
     */
    private void bindAmountForStatus(int walletStatus) {
        switch (walletStatus) {
            case 1:
                amountView.setTextColor(ResourcesCompat.getColor
                        (getResources(), R.color.color_primary_accent, null));
                amountTagView.setText(getResources().getString(R.string.text_added_amount));
                amountView.setText("+" + responseParser.priceFormat.format
                        (walletHistory.getAddedWallet()) + " " + walletHistory.getToCurrencyCode());
                totalWalletAmountView.setText(responseParser.priceFormat.format
                        (walletHistory.getTotalWalletAmount()) + " " + walletHistory.getToCurrencyCode());
                break;
            case 2:
                amountView.setTextColor(ResourcesCompat.getColor
                        (getResources(), R.color.color_red, null));
                amountTagView.setText(getResources().getString(R.string.text_deducted_amount));
                amountView.setText("-" + responseParser.priceFormat.format
                        (walletHistory.getAddedWallet()) + " " + walletHistory.getFromCurrencyCode());

                totalWalletAmountView.setText(responseParser.priceFormat.format
                        (walletHistory.getTotalWalletAmount()) + " " + walletHistory.getFromCurrencyCode());
                break;
        }
    }
}

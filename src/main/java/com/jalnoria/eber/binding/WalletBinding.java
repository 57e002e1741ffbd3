/*
 * Holds the view handles and the view model for a wallet screen layout, and leaves the binding
 * code to a subclass. The subclass constructor passes every located view in one call. setViewModel
 * stores the ScratchCardViewModel in the protected field, and the subclass reads that field when
 * it binds and when it forwards clicks and typing to the model.
 */
package com.jalnoria.eber.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.wallet.ScratchCardViewModel;

public abstract class WalletBinding extends ViewDataBinding {

  @NonNull
  public final Button btnGoToPaymentHistory;

  @NonNull
  public final MyFontButton btnSkipPayment;

  @NonNull
  public final EditText etWalletAmount;

  @NonNull
  public final MyFontButton btnAddWallet;

  @NonNull
  public final MyFontTextView tvWalletBalance;

  @NonNull
  public final MyFontTextView tvWalletLabel;

  @NonNull
  public final MyFontTextView tvPaymentMethodValue;

  /**
   * Null until setViewModel is called; the subclass checks it for null before each use.
   */
  protected ScratchCardViewModel viewModel;

  /**
   * Several parameters are stored under other names: editText becomes etWalletAmount,
   * tvWalletLabel12 becomes tvWalletLabel, tvWalletAmount becomes tvWalletBalance,
   * tvWalletAmountBonus becomes tvBonusAmount, tvPaymentMethodValue4 becomes tvPaymentMethodValue
   * and view becomes viewDivider.
   */
  protected WalletBinding(Object bindingComponent, View root, int resourceId, Button btnGoToPaymentHistory,
      MyFontButton btnSkipPayment, MyFontButton btnAddWallet, MyFontTextView tvPaymentHeader,
      MyFontTextView tvBalanceLabel, MyFontTextView tvDateLabel, EditText
      editText, MyFontTextView tvWalletLabel12, View scretchCardView, View sectionMethod,
      Switch switchWalletUsed,
      MyFontTextView tvBonusEndDate, MyFontTextView tvPaymentMethodValue4,
      MyFontTextView tvValidUntil, MyFontTextView tvWalletAmount,
      MyFontTextView tvWalletAmountBonus, MyFontTextView tvWalletCurrency,
      MyFontTextView tvWalletCurrencyBonus, View view, View viewBonus) {
    super(bindingComponent, root, resourceId);
    this.btnGoToPaymentHistory = btnGoToPaymentHistory;
    this.btnSkipPayment = btnSkipPayment;
    this.btnAddWallet = btnAddWallet;
    this.tvPaymentHeader = tvPaymentHeader;
    this.tvBalanceLabel = tvBalanceLabel;
    this.tvDateLabel = tvDateLabel;
    this.etWalletAmount = editText;
    this.tvWalletLabel = tvWalletLabel12;
    this.scratchCardView = scretchCardView;
    this.sectionMethod = sectionMethod;
    this.switchWalletUsed = switchWalletUsed;
    this.tvBonusEndDate = tvBonusEndDate;
    this.tvPaymentMethodValue = tvPaymentMethodValue4;
    this.tvValidUntil = tvValidUntil;
    this.tvWalletBalance = tvWalletAmount;
    this.tvBonusAmount = tvWalletAmountBonus;
    this.tvWalletCurrency = tvWalletCurrency;
    this.tvWalletCurrencyBonus = tvWalletCurrencyBonus;
    this.viewDivider = view;
    this.viewBonus = viewBonus;
  }

  /**
   * Accepts null, which the subclass binds as empty texts, a disabled add button and color 0.
   */
  public abstract void setViewModel(@Nullable ScratchCardViewModel viewModel);

  /**
   * These final fields are declared after the constructor but are still assigned by it, since Java
   * allows fields in any order.
   */
  @NonNull
  public final MyFontTextView tvPaymentHeader;

  @NonNull
  public final MyFontTextView tvBalanceLabel;

  @NonNull
  public final MyFontTextView tvDateLabel;

  @NonNull
  public final Switch switchWalletUsed;

  @NonNull
  public final MyFontTextView tvBonusEndDate;

  @NonNull
  public final MyFontTextView tvValidUntil;

  @NonNull
  public final MyFontTextView tvBonusAmount;

  @NonNull
  public final MyFontTextView tvWalletCurrency;

  @NonNull
  public final MyFontTextView tvWalletCurrencyBonus;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewBonus;

  @NonNull
  public final View scratchCardView;

  @NonNull
  public final View sectionMethod;
}

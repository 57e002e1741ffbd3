/*
 * Declares the view handles and text holders for a purchase screen layout whose bindings a
 * subclass fills in. A subclass constructor hands the already located views to this constructor
 * once. The four abstract setters then store a string into the matching protected field, which
 * that subclass's binding pass reads to update the views.
 */
package com.jalnoria.eber.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.jalnoria.eber.components.MyFontTextView;

public abstract class AbstractBuyBinding extends ViewDataBinding {

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final EditText inputEdit;

  @NonNull
  public final EditText amountEdit;

  @NonNull
  public final MyFontTextView labelView;

  @NonNull
  public final MyFontTextView titleView;


  protected String hintText;

  protected String inputText;

  protected String labelText;

  protected String amountText;

  /**
   * Several parameters arrive under other names than the fields they fill: the fourth and fifth
   * become inputEdit and amountEdit, and the last two become labelView and titleView.
   */
  protected AbstractBuyBinding(Object bindingComponent, View view, int resourceId,
      Button btnConfirm, ImageView btnBack, ConstraintLayout layoutRoot,
      EditText editTextPhoneNumber,
      EditText editTextAmount, MyFontTextView tvToolbarTitle, MyFontTextView tvToolbarTitle4) {
    super(bindingComponent, view, resourceId);
    this.btnConfirm = btnConfirm;
    this.btnBack = btnBack;
    this.layoutRoot = layoutRoot;
    this.inputEdit = editTextPhoneNumber;
    this.amountEdit = editTextAmount;
    this.labelView = tvToolbarTitle;
    this.titleView = tvToolbarTitle4;
  }

  public abstract void setInputText(@Nullable String inputText);

  public abstract void setHintText(@Nullable String hintText);

  public abstract void setAmountText(@Nullable String amountText);

  public abstract void setLabelText(@Nullable String labelText);
}

/*
 * Implements the purchase screen binding by keeping one dirty bit per text value and writing only
 * changed values into the views. Each setter stores its string, marks its bit under the instance
 * lock, notifies its variable id and asks for a rebind. The framework later runs executeBindings,
 * which takes and clears the bits in one step and writes the texts. invalidateAll, called by the
 * constructor, marks a full refresh, so every view is written on the first pass.
 */
package com.jalnoria.eber.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.jalnoria.eber.components.MyFontTextView;
import com.queencar.users.R;

public class BuyBindingImpl extends AbstractBuyBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps layout ids of views that have no bound values to their slots in the array from
   * mapBindings; slots 0 to 3 hold the root and the three bound views.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.constraintLayout2, 4);
    sViewsWithIds.put(R.id.btnWhatToBuyBackArrow, 5);
    sViewsWithIds.put(R.id.tvToolbarTitle, 6);
    sViewsWithIds.put(R.id.btnConfirmBuy, 7);
  }

  // views
  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public BuyBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private BuyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields are passed here, which is why onFieldChange has nothing to handle and
    // returns false.
    super(bindingComponent, root, 0,
        (Button) bindings[7],
        (ImageView) bindings[5],
        (ConstraintLayout) bindings[4],
        (EditText) bindings[2],
        (EditText) bindings[3],
        (MyFontTextView) bindings[1],
        (MyFontTextView) bindings[6]);
    // The tags of the bound views are cleared once they are mapped; setRootTag then ties this
    // binding to the root view.
    this.inputEdit.setTag(null);
    this.amountEdit.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.labelView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setInputText(@Nullable String inputText) {
    this.inputText = inputText;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setHintText(@Nullable String hintText) {
    this.hintText = hintText;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setAmountText(@Nullable String amountText) {
    this.amountText = amountText;
    synchronized (this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public void setLabelText(@Nullable String labelText) {
    this.labelText = labelText;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * The variable ids are those the setters notify: 2 input, 3 hint, 4 amount, 5 label.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    switch (variableId) {
      case 2:
        setInputText((String) variable);
        return true;
      case 3:
        setHintText((String) variable);
        return true;
      case 4:
        setAmountText((String) variable);
        return true;
      case 5:
        setLabelText((String) variable);
        return true;
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    // The flags are read and zeroed together under the lock, so a setter running meanwhile marks a
    // bit for the next pass instead of being lost.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String hintText = this.hintText;
    java.lang.String inputText = this.inputText;
    java.lang.String amountText = this.amountText;
    java.lang.String labelText = this.labelText;

    // Each mask joins one value's bit with the full refresh bit 0x10. After setLabelText only 0x4
    // is set, so only the 0x14 test passes and only labelView is written; after invalidateAll
    // every test passes.
    long flag1 = dirtyFlags & 0x11L;
    long flag2 = dirtyFlags & 0x14L;
    long flag3 = dirtyFlags & 0x18L;

    if ((dirtyFlags & 0x12L) != 0) {
      TextViewBindingAdapter.setText(this.inputEdit, inputText);
    }
    if (flag1 != 0) {
      // The hint string goes to amountEdit, not to inputEdit.
      this.amountEdit.setHint(hintText);
    }
    if (flag3 != 0) {
      TextViewBindingAdapter.setText(this.amountEdit, amountText);
    }
    if (flag2 != 0) {
      TextViewBindingAdapter.setText(this.labelView, labelText);
    }
  }

}

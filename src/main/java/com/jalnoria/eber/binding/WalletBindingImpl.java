/*
 * Binds a ScratchCardViewModel to the wallet screen. Six LiveData values drive the add button's
 * enabled state, the amount field's text and cursor, and the label's text and color. The amount
 * field and the add button send typing, keyboard actions and clicks back to the model.
 * setViewModel, invalidateAll and the LiveData handlers behind onFieldChange set dirty bits under
 * the instance lock, and executeBindings then re-reads and re-subscribes only the LiveData whose
 * bits are set and writes only the affected views. The listener objects are built once in the
 * constructor and attached on a full rebind.
 */
package com.jalnoria.eber.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalnoria.eber.listeners.IndexedClickListener;
import com.jalnoria.eber.listeners.IndexedTextWatcher;
import com.jalnoria.eber.listeners.IndexedWalletListener;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.wallet.EditorActionListener;
import com.jalnoria.eber.wallet.ScratchCardViewModel;
import com.jalnoria.eber.wallet.TextViewUtilsKt;
import com.queencar.users.R;

/**
 * Dirty bits: 0x1 to 0x20 are the six LiveData sources in onFieldChange, 0x80 is the view model
 * and 0x100 a full rebind. Every mask in executeBindings includes 0x180, so a new model or a full
 * rebind refreshes everything.
 */
public class WalletBindingImpl extends WalletBinding implements
    IndexedWalletListener.AmountChangeHandler,
    IndexedClickListener.ItemClickHandler,
    IndexedTextWatcher.TextChangeHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 5 to 20 of the bindings array hold views with ids but no bound values; slots 0 to 4
     * are the root and the four bound views.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.switchWalletUsed, 5);
        sViewsWithIds.put(R.id.myFontTextView5, 6);
        sViewsWithIds.put(R.id.view, 7);
        sViewsWithIds.put(R.id.tvWalletCurrency, 8);
        sViewsWithIds.put(R.id.myFontTextView6, 9);
        sViewsWithIds.put(R.id.tvValidUntil, 10);
        sViewsWithIds.put(R.id.tvBonusEndDate, 11);
        sViewsWithIds.put(R.id.viewBonus, 12);
        sViewsWithIds.put(R.id.tvWalletAmountBonus, 13);
        sViewsWithIds.put(R.id.tvWalletCurrencyBonus, 14);
        sViewsWithIds.put(R.id.myFontTextView10, 15);
        sViewsWithIds.put(R.id.tvPaymentMethodValue, 16);
        sViewsWithIds.put(R.id.section_method, 17);
        sViewsWithIds.put(R.id.scretch_card_view, 18);
        sViewsWithIds.put(R.id.btnGoToPaymentHistory, 19);
        sViewsWithIds.put(R.id.btnSkipPayment, 20);
    }

    // views
    private final ConstraintLayout mboundView0;
    // listeners
    private final EditorActionListener mEditorActionListener;
    private final View.OnClickListener mClickListener;
    private final TextViewBindingAdapter.OnTextChanged mTextChangedListener;

    /**
     * Starts as all ones; the constructor's invalidateAll replaces it with 0x100 before any
     * binding runs.
     */
    private long mDirtyFlags = -1L;

    public WalletBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 21 is the size of the bindings array: five bound slots plus sixteen views found by id.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private WalletBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observed LiveData fields, matching local ids 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6,
                (Button) bindings[19],
                (MyFontButton) bindings[20],
                (MyFontButton) bindings[4],
                (MyFontTextView) bindings[15],
                (MyFontTextView) bindings[6],
                (MyFontTextView) bindings[9],
                (EditText) bindings[3],
                (MyFontTextView) bindings[2],
                (View) bindings[18],
                (View) bindings[17],
                (Switch) bindings[5],
                (MyFontTextView) bindings[11],
                (MyFontTextView) bindings[16],
                (MyFontTextView) bindings[10],
                (MyFontTextView) bindings[1],
                (MyFontTextView) bindings[13],
                (MyFontTextView) bindings[8],
                (MyFontTextView) bindings[14],
                (View) bindings[7],
                (View) bindings[12]
        );
        // The tags of the bound views are cleared once mapBindings has placed them; setRootTag
        // then ties this binding to the root.
        this.btnAddWallet.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.etWalletAmount.setTag(null);
        this.tvWalletLabel.setTag(null);
        this.tvWalletBalance.setTag(null);
        setRootTag(root);
        // listeners
        mEditorActionListener = new IndexedWalletListener(this, 2);
        // Each listener is created once with a fixed index and this binding as handler. The
        // handlers below do not read the index, and they read this.viewModel only when an event
        // arrives, so a later setViewModel needs no new listeners.
        mClickListener = new IndexedClickListener(this, 3);
        mTextChangedListener = new IndexedTextWatcher(this, 1);
        // Called last so that the listener fields exist before the first full rebind attaches
        // them.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot given to updateLiveDataRegistration in executeBindings;
        // each handler sets only its own dirty bit.
        switch (localFieldId) {
            case 0:
                return onAddEnabledChanged((MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onInputTextChanged((MutableLiveData<String>) object, fieldId);
            case 2:
                return onLabelColorChanged((MediatorLiveData<Integer>) object, fieldId);
            case 3:
                return onMessageTextChanged((MediatorLiveData<String>) object, fieldId);
            case 4:
                return onCursorPositionChanged((MutableLiveData<Integer>) object, fieldId);
            case 5:
                return onBalanceTextChanged((MutableLiveData<String>) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only fieldId 0 sets the bit and returns true; any other id leaves the flags unchanged and
     * returns false, so that change is not treated as handled.
     */
    private boolean onAddEnabledChanged(MutableLiveData<Boolean> addEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x10 makes executeBindings re-read the cursor position and move the amount field's
     * cursor.
     */
    private boolean onCursorPositionChanged(MutableLiveData<Integer> cursorPosition,
            int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x4 refreshes only the label's text color.
     */
    private boolean onLabelColorChanged(MediatorLiveData<Integer> mLabelColor,
            int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x8 refreshes only the label's text.
     */
    private boolean onMessageTextChanged(MediatorLiveData<String> mMessageText,
            int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x2 refreshes the amount field's text, which comes from the model's getMessageText.
     */
    private boolean onInputTextChanged(MutableLiveData<String> mInputText,
            int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x20 refreshes only the balance text.
     */
    private boolean onBalanceTextChanged(MutableLiveData<String> mBalanceText,
            int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x80 makes every group in executeBindings fetch its LiveData from the new model and
     * re-register that slot, which replaces the old model's subscriptions; passing null
     * unregisters all six slots.
     */
    @Override
    public void setViewModel(@Nullable ScratchCardViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Replaces the pending bits rather than adding to them, since 0x100 alone already selects
     * every branch.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100L;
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
     * 6 is the view model's variable id, the one setViewModel notifies.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 6) {
            setViewModel((ScratchCardViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Forwards each edit of the amount field to formatCardNumber with the changed range; with no
     * model the edit is left as typed.
     */
    @Override
    public final void onTextChanged2(int sourceId, CharSequence text, int start,
            int before, int count) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ScratchCardViewModel viewModel = this.viewModel;

        // The field is read once into a local, so the null check and the call both use the same
        // model.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.formatCardNumber(text, start, before, count);
        }
    }

    /**
     * Runs when the add button is clicked; without a model the click does nothing.
     */
    @Override
    public final void onItemClick(int sourceId, View callbackArg) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ScratchCardViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.redeemScratchCard();
        }
    }

    /**
     * The keyboard action and the add button both call redeemScratchCard.
     */
    @Override
    public final void onEditorAction(int sourceId, int actionId) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ScratchCardViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.redeemScratchCard();
        }
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags in one locked step means a setter or LiveData change during
        // this pass sets a bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ScratchCardViewModel viewModel = this.viewModel;
        String walletAmountText;
        String messageText;
        String walletBalanceText;
        int messageColor;
        boolean addEnabled;
        int cursorPosition;

        // 0x1bf covers every bit this class sets, so the else branch runs only when nothing is
        // pending, and then each view update below is skipped as well.
        if ((dirtyFlags & 0x1bfL) != 0) {
            if ((dirtyFlags & 0x181L) != 0) {
                // For example, after setViewModel only 0x80 is set; 0x80 & 0x181 is nonzero, so
                // this group and every other one fetch their LiveData from the new model.
                LiveData<Boolean> addEnabledData = (viewModel != null) ? viewModel.getRedeemable() : null;
                // updateLiveDataRegistration subscribes the binding to this LiveData, or
                // unsubscribes when it is null, so later changes reach onFieldChange.
                updateLiveDataRegistration(0, addEnabledData);
                // A null LiveData or value becomes false; safeUnbox below turns null into 0.
                addEnabled = ViewDataBinding.safeUnbox(addEnabledData != null ? addEnabledData.getValue() : null);
            } else {
                // This placeholder is never shown, because the view update that reads it tests the
                // same mask as this group.
                addEnabled = false;
            }
            if ((dirtyFlags & 0x182L) != 0) {
                LiveData<String> walletAmountData = (viewModel != null) ? viewModel.getMessageText() : null;
                updateLiveDataRegistration(1, walletAmountData);
                walletAmountText = walletAmountData != null ? walletAmountData.getValue() : null;
            } else {
                walletAmountText = null;
            }
            if ((dirtyFlags & 0x184L) != 0) {
                LiveData<Integer> messageColorData = (viewModel != null) ? viewModel.getColorLiveData() : null;
                updateLiveDataRegistration(2, messageColorData);
                messageColor = ViewDataBinding.safeUnbox(messageColorData != null ? messageColorData.getValue() : null);
            } else {
                messageColor = 0;
            }
            if ((dirtyFlags & 0x188L) != 0) {
                LiveData<String> messageTextData = (viewModel != null) ? viewModel.getMessageLiveData() : null;
                updateLiveDataRegistration(3, messageTextData);
                messageText = messageTextData != null ? messageTextData.getValue() : null;
            } else {
                messageText = null;
            }
            if ((dirtyFlags & 0x190L) != 0) {
                LiveData<Integer> cursorPositionData = (viewModel != null) ? viewModel.getCursorPosition() : null;
                updateLiveDataRegistration(4, cursorPositionData);
                cursorPosition = ViewDataBinding.safeUnbox(cursorPositionData != null ? cursorPositionData.getValue() : null);
            } else {
                cursorPosition = 0;
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                LiveData<String> walletBalanceData = (viewModel != null) ? viewModel.getWalletAmountText() : null;
                updateLiveDataRegistration(5, walletBalanceData);
                walletBalanceText = walletBalanceData != null ? walletBalanceData.getValue() : null;
            } else {
                walletBalanceText = null;
            }
        } else {
            walletBalanceText = null;
            walletAmountText = null;
            messageText = null;
            cursorPosition = 0;
            addEnabled = false;
            messageColor = 0;
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.btnAddWallet.setEnabled(addEnabled);
        }
        // Listeners are attached only on a full rebind, since they read the model at event time
        // and stay valid across setViewModel.
        if ((dirtyFlags & 0x100L) != 0) {
            this.btnAddWallet.setOnClickListener(mClickListener);
            TextViewUtilsKt.setEditorActionListener(this.etWalletAmount, mEditorActionListener);
            // Only the on-text-changed slot of the watcher is set; the before and after callbacks
            // are passed as null.
            TextViewBindingAdapter.setTextWatcher(this.etWalletAmount, null, mTextChangedListener, null, null);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The text is written before the cursor is placed, so when both change in one pass the
            // cursor position applies to the new text.
            TextViewBindingAdapter.setText(this.etWalletAmount, walletAmountText);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewUtilsKt.setCursorPosition(this.etWalletAmount, cursorPosition);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.tvWalletLabel, messageText);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // With no model or no value the color is 0, which as an ARGB int is fully transparent.
            this.tvWalletLabel.setTextColor(messageColor);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.tvWalletBalance, walletBalanceText);
        }
    }

}

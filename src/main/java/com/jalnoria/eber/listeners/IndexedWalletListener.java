package com.jalnoria.eber.listeners;

import com.jalnoria.eber.wallet.EditorActionListener;

/**
 * Passes an entered amount along with the row position it was created for, so a reused row needs a
 * new listener.
 */
public final class IndexedWalletListener implements EditorActionListener {

    final AmountChangeHandler handler;
    final int position;

    public interface AmountChangeHandler {
        void onAmountChanged(int position, int amount);
    }

    public IndexedWalletListener(AmountChangeHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onEditorAction(int amount) {
        // The amount arrives as an int, so only whole values reach the handler.
        handler.onAmountChanged(position, amount);
    }
}

package com.jalnoria.eber.listeners;

import com.jalnoria.eber.wallet.EditorActionListener;

/**
 * Passes an editor action id along with the row position it was created for, so a reused row needs a
 * new listener.
 */
public final class IndexedWalletListener implements EditorActionListener {

    final AmountChangeHandler handler;
    final int position;

    public interface AmountChangeHandler {
        void onEditorAction(int position, int actionId);
    }

    public IndexedWalletListener(AmountChangeHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onEditorAction(int actionId) {
        handler.onEditorAction(position, actionId);
    }
}

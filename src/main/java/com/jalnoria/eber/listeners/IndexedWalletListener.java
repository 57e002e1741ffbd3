package com.jalnoria.eber.listeners;

import com.jalnoria.eber.wallet.EditorActionListener;

/**
 * Passes an editor action id along with the row position it was created for, so a reused row needs a
 * new listener.
 */
public final class IndexedWalletListener implements EditorActionListener {

    final EditorActionHandler handler;
    final int position;

    public interface EditorActionHandler {
        void onEditorAction(int position, int actionId);
    }

    public IndexedWalletListener(EditorActionHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onEditorAction(int actionId) {
        handler.onEditorAction(position, actionId);
    }
}

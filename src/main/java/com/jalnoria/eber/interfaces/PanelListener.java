/*
 * Pair of callbacks, one for when a panel opens and one for when it closes.
 */
package com.jalnoria.eber.interfaces;

public interface PanelListener {

    void onOpen();

    void onClose();

}

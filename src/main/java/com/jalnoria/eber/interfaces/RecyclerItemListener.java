/*
 * Callbacks for a tap or long press on a list item, with its position.
 */
package com.jalnoria.eber.interfaces;

import android.view.View;

public interface RecyclerItemListener {
    void onItemTap(View view,int position);
    void onItemLongPress(View view,int position);
}

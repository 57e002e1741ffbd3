/*
 * Default menu actions for NewDropdownMenu: delete closes the menu for the chosen item, a plain
 * item tap leaves editing mode, and edit enters editing mode before it closes the menu. Open and
 * close notifications are ignored.
 */
package com.jalnoria.eber.components;

import android.view.View;

class DropdownMenuCallbacks implements NewDropdownMenu.MenuActionListener {
    @Override
    public void onDelete(View selectedItem, NewDropdownMenu menu) {
        menu.closeMenu(selectedItem);
    }

    @Override
    public void onItemClick(View item, NewDropdownMenu menu) {
        menu.exitEditingMode();
    }

    @Override
    public void onEdit(View selectedItem, NewDropdownMenu menu) {
        menu.enterEditingMode();
        menu.closeMenu(selectedItem);
    }

    @Override
    public void onMenuOpened(View selectedItem, NewDropdownMenu menu) {

    }

    @Override
    public void onMenuClosed(View selectedItem, NewDropdownMenu menu) {

    }
}

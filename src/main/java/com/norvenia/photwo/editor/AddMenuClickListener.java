/*
 * Forwards a click on any add-popup item to the controller's shared click listener, then dismisses
 * that popup, so each choice closes the menu.
 */
package com.norvenia.photwo.editor;

import android.view.View;
import android.widget.PopupWindow;

class AddMenuClickListener implements View.OnClickListener {
    final EditorMenuController controller;
    final PopupWindow window;

    AddMenuClickListener(EditorMenuController controller, PopupWindow window) {
        this.controller = controller;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        controller.clickListener.onClick(view);
        window.dismiss();
    }
}

/*
 * Shows whatever popup controller.opacityPopup holds when it runs, at the window bottom raised by
 * the button's height. Any exception, including an empty slot, is printed and not rethrown.
 */
package com.norvenia.photwo.editor;

import android.view.Gravity;
import android.widget.ImageView;

class ShowOpacityPopupRunnable implements Runnable {
    final EditorMenuController controller;
    final ImageView view;

    ShowOpacityPopupRunnable(EditorMenuController controller, ImageView view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            controller.opacityPopup.showAtLocation(view,
                    Gravity.BOTTOM, 0, view.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

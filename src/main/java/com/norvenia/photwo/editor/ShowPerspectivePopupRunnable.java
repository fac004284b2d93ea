/*
 * Same placement as the opacity runnable: it reads controller.opacityPopup at run time and anchors
 * it at the bottom. Failures are printed, not thrown.
 */
package com.norvenia.photwo.editor;

import android.view.Gravity;
import android.widget.ImageView;

class ShowPerspectivePopupRunnable implements Runnable {
    final EditorMenuController controller;
    final ImageView view;

    ShowPerspectivePopupRunnable(EditorMenuController controller, ImageView view) {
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

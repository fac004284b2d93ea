/*
 * Calls showAddPopup when run; the controller posts it to reopen a saved add menu.
 */
package com.norvenia.photwo.editor;

class ShowAddPopupRunnable implements Runnable {
    final EditorMenuController controller;

    ShowAddPopupRunnable(EditorMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.showAddPopup();
    }
}

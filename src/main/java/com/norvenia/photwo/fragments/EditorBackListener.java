/*
 * While EditorFragment has an active mode, a back press reloads the editor and is consumed.
 * Otherwise onBackPressed returns false and does not handle the press.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.BackInterceptor;

class EditorBackListener implements BackInterceptor {
    final EditorFragment owner;

    EditorBackListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onBackPressed() {
        if (owner.hasActiveMode()) {
            owner.reloadEditor();
            return true;
        } else {
            return false;
        }
    }
}

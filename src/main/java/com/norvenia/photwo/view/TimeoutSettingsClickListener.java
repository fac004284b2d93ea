/*
 * On every click, whatever view was clicked, calls cycleTimeout on its TimeoutSettingsButton to
 * advance the timeout setting.
 */
package com.norvenia.photwo.view;

import android.view.View;

class TimeoutSettingsClickListener implements View.OnClickListener {

    final TimeoutSettingsButton timeoutSettingsButton;

    TimeoutSettingsClickListener(TimeoutSettingsButton timeoutSettingsButton) {
        this.timeoutSettingsButton = timeoutSettingsButton;
    }

    @Override
    public void onClick(View v) {
        timeoutSettingsButton.cycleTimeout();
    }
}

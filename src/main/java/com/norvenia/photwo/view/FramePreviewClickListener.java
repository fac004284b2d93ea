/*
 * On click, sends a frames_preview_show analytics event and then calls switchIndicator(true) on
 * the frame switcher. Any Throwable while sending the event is caught and printed, so an analytics
 * failure never stops the indicator switch.
 */
package com.norvenia.photwo.view;

import android.view.View;

import com.norvenia.photwo.utils.AnalyticsHelper;

class FramePreviewClickListener implements View.OnClickListener {

    final FrameSwitcherView frameSwitcher;

    FramePreviewClickListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public void onClick(View v) {
        try {
            AnalyticsHelper
                    .getTracker(frameSwitcher.getContext())
                    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("frames_preview_show")
                            .build());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        frameSwitcher.switchIndicator(true);
    }
}

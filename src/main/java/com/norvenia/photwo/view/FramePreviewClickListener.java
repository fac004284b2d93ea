package com.norvenia.photwo.view;

import android.view.View;

import com.norvenia.photwo.utils.AnalyticsHelper;

/**
 * Opens the frame preview indicator and logs a UI analytics event first.
 */
class FramePreviewClickListener implements View.OnClickListener {

    final FrameSwitcherView frameSwitcher;

    FramePreviewClickListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public void onClick(View v) {
        // A tracking failure is logged and swallowed so the preview still opens.
        try {
            AnalyticsHelper
                    .getTracker(frameSwitcher.getContext())
                    .a(new com.google.android.gms.analytics.m()
                            .a("ui_action")
                            .b("frames_preview_show")
                            .a());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        frameSwitcher.switchIndicator(true);
    }
}

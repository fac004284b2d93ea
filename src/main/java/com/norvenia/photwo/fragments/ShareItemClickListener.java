/*
 * Handles a tap in the share grid. The Facebook item triggers the dialog's direct share. Any other
 * position builds an intent from the share list, passes it to the host and closes the dialog.
 * Every in-range tap is then counted as a share action for the rate prompt and sent to analytics
 * with the chosen network name.
 */
package com.norvenia.photwo.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.norvenia.photwo.model.ShareTargetAdapter;
import com.norvenia.photwo.model.ShareTargetItem;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.RateUsHelper;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
    final ShareDialog dialog;
    final ShareTargetAdapter adapter;

    ShareItemClickListener(ShareDialog dialog, ShareTargetAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
        // Positions at or beyond the adapter's count are ignored.
        if (adapter != null && adapter.getCount() > position) {
            String packageName = "Unknown";

            if (adapter.getItem(position) instanceof ShareTargetItem) {
                dialog.share();
                packageName = "Facebook Api";
            } else {
                Intent targetIntent = adapter.getShareList().createIntent(adapter.getTarget(position));
                if (targetIntent != null) {
                    dialog.deliverResult(targetIntent);
                    dialog.dismiss();

                    // An intent without a component reports a null network. A null intent keeps
                    // "Unknown" and leaves the dialog open.
                    packageName = targetIntent.getComponent() == null ? null : targetIntent.getComponent().getPackageName();
                }
            }

            RateUsHelper.registerAction(dialog.getActivity(), RateUsHelper.Action.SHARE);
            AnalyticsHelper.getTracker(dialog.getActivity())
                .send(new com.google.android.gms.analytics.HitBuilders.SocialBuilder().setNetwork(packageName).setAction("share_click").build());
        }
    }
}

/*
 * Shows a three-button prompt to rate the app and handles each answer. "Later" only closes it.
 * "Decline" and "rate" both mark it as never to be shown again, and "rate" first opens the store
 * page for this package. Creating the dialog records a showing with RateUsHelper, and each click
 * is sent to analytics. Any dismissal finishes the host activity, so the dialog works as that
 * activity's last screen.
 */
package com.norvenia.photwo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.MarketConfig;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.RateUsHelper;

import java.util.List;

import settings.Market;

public class RateUsDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Commits while allowing state loss, so calling this after the activity has saved its state
     * does not throw, though the dialog may be lost when state is restored.
     */
    public static void show(FragmentActivity fragmentActivity) {
        RateUsDialog dialog = new RateUsDialog();
        fragmentActivity
            .getSupportFragmentManager()
            .beginTransaction()
            .add(dialog, "RateUsDialog")
            .commitAllowingStateLoss();
    }

    /**
     * Returns true when at least one activity matches the intent under default-category
     * resolution. The click handler uses this to choose between the store app scheme and the web
     * address.
     */
    public static boolean canHandleIntent(Context ctx, Intent intent) {
        PackageManager manager = ctx.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final FragmentActivity activity = getActivity();
        // An analytics failure is caught and printed, so it never blocks the button handling
        // below. Every button other than positive is labelled skip.
        try {
            AnalyticsHelper.getTracker(activity)
                    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("please_rate")
                            .setLabel(which == DialogInterface.BUTTON_POSITIVE ? "accept" : "skip")
                            .build());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                dismissAllowingStateLoss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                RateUsHelper.setDontShowAgain(activity, true);
                dismissAllowingStateLoss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                String prefix = "";
                String fallBackPrefix = "";

                // Only Play and Amazon set prefixes. For any other market both stay empty, so the
                // uri is just the package name.
                if (MarketConfig.market == Market.Play) {
                    prefix = "market://details?id=";
                    fallBackPrefix = "http://play.google.com/store/apps/details?id=";
                } else if (MarketConfig.market == Market.Amazon) {
                    prefix = "amzn://apps/android?p=";
                    fallBackPrefix = "http://www.amazon.com/gp/mas/dl/android?p=";
                }
                Uri uri = Uri.parse(prefix + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // If no app handles the store scheme, the web address is used instead. If that
                // also has no handler, the exception is printed and the dialog still closes.
                try {
                    if (!canHandleIntent(activity, goToMarket)) {
                        uri = Uri.parse(fallBackPrefix + activity.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // The prompt is marked as done even when no store page could be opened.
                RateUsHelper.setDontShowAgain(activity, true);
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RateUsHelper.onDialogShown(getActivity());

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.rate_us_title)
            .setMessage(R.string.rate_us_text)
            .setPositiveButton(R.string.rate_button, this)
            .setNeutralButton(R.string.later_button, this)
            .setNegativeButton(R.string.decline_button, this)
            .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, so finish is skipped then.
        if (activity != null) {
            activity.finish();
        }
    }
}

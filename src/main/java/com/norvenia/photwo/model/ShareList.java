/*
 * getInstance keeps one list per history file name for the process, and the first call's context
 * and singleImage hold for that name until reset clears the map. Each list loads its counts once
 * when built. setQueryIntent fills and sorts the targets, and createIntent raises and saves the
 * chosen target's count, so createIntent returns null until setQueryIntent has run.
 */
package com.norvenia.photwo.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The activities that take the query intent, most chosen first. How often each was chosen is kept
 * in the history file (an XML properties file in the app's files dir). One list per history file;
 * observers hear when the targets change.
 */
public class ShareList extends DataSetObservable {

    private static final HashMap<String, ShareList> instances = new HashMap<String, ShareList>();

    private final Context context;

    private final File historyFile;

    private final boolean singleImage;

    private final Properties history = new Properties();

    private final ArrayList<ResolveInfo> targets = new ArrayList<ResolveInfo>();

    private Intent queryIntent;

    private ShareList(Context context, String historyFile, boolean singleImage) {
        this.context = context;
        this.historyFile = new File(context.getFilesDir(), historyFile);
        this.singleImage = singleImage;
        readHistory();
    }

    public static synchronized ShareList getInstance(Context context, String historyFile, boolean singleImage) {
        ShareList list = instances.get(historyFile);
        if (list == null) {
            // The application context is stored because the list lives on in the static map beyond
            // the calling activity.
            list = new ShareList(context.getApplicationContext(), historyFile, singleImage);
            instances.put(historyFile, list);
        }
        return list;
    }

    public static synchronized void reset() {
        instances.clear();
    }

    public boolean isSingleImage() {
        return singleImage;
    }

    /**
     * Lists the activities that handle the intent, sorted by how often each was chosen.
     */
    public void setQueryIntent(Intent intent) {
        queryIntent = intent;
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        targets.clear();
        targets.addAll(found);
        Collections.sort(targets, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                // Sorts by descending count: counts 3 and 1 give 1 - 3 = -2, so the target with 3
                // goes first. Equal counts keep the package manager's order, since
                // Collections.sort is stable.
                return getCount(b) - getCount(a);
            }
        });
        // Tells registered observers, such as ShareTargetAdapter's, that the targets changed.
        notifyChanged();
    }

    public int getTargetCount() {
        return targets.size();
    }

    public ResolveInfo getTarget(int index) {
        return targets.get(index);
    }

    /**
     * The query intent aimed at the target's activity. The choice is counted in the history file.
     */
    public Intent createIntent(ResolveInfo target) {
        // Without a prior setQueryIntent there is nothing to aim, so null is returned and nothing
        // is counted.
        if (queryIntent == null || target == null) {
            return null;
        }
        ActivityInfo info = target.activityInfo;
        ComponentName component = new ComponentName(info.packageName, info.name);

        String key = component.flattenToString();
        // Counts are stored as decimal strings, so a target never chosen reads 0 and becomes 1.
        // The whole history is rewritten on each choice, on the calling thread.
        history.setProperty(key, Integer.toString(getCount(target) + 1));
        writeHistory();

        Intent intent = new Intent(queryIntent);
        intent.setComponent(component);
        return intent;
    }

    private int getCount(ResolveInfo target) {
        String key = new ComponentName(target.activityInfo.packageName, target.activityInfo.name).flattenToString();
        // The key is the flattened component name, the same one createIntent writes. A stored
        // value that is not an integer throws NumberFormatException.
        return Integer.parseInt(history.getProperty(key, "0"));
    }

    private void readHistory() {
        // With no file yet the history is empty, so every target starts at 0.
        if (!historyFile.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(historyFile);
            try {
                history.loadFromXML(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeHistory() {
        try {
            // FileOutputStream truncates the file, so each write replaces it with the full
            // in-memory history.
            OutputStream out = new FileOutputStream(historyFile);
            try {
                history.storeToXML(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs a subclass query on a background thread and hands the resulting cursor to the loader's
 * client, keeping the last cursor for redelivery. loadCursor queries through queryCursor and
 * registers a ForceLoadContentObserver, so a content change forces a new load. deliverResult
 * routes into swapCursor, which delivers the new cursor and closes the one it replaces. Cursors
 * that arrive after a reset or come from a cancelled load are closed rather than kept.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ObserverCursorLoader<T> extends AsyncTaskLoader<Cursor> {

    protected final T source;
    protected Cursor cursor;
    protected final ForceLoadContentObserver observer;

    public ObserverCursorLoader(Context context, T source) {
        super(context);

        this.source = source;

        observer = new ForceLoadContentObserver();
    }

    public void swapCursor(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.unregisterContentObserver(observer);
                data.close();
            }
            return;
        }

        // The previous cursor is closed only after the new one is delivered, and not when
        // onStartLoading redelivers the same cursor.
        Cursor previous = this.cursor;

        this.cursor = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (previous != null && previous != data) {
            if (!previous.isClosed()) {
                previous.unregisterContentObserver(observer);
                previous.close();
            }
        }

    }

    abstract public Cursor queryCursor(T source);

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(this.observer);
    }

    public void releaseCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.unregisterContentObserver(observer);
            cursor.close();
        }
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled load's cursor never reaches the client, so it is closed here.
        releaseCursor(cursor);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Cursor data) {
        swapCursor(data);
    }

    public Cursor loadCursor() {
        Cursor cursor = queryCursor(source);

        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            registerObserver(cursor, observer);
        }

        return cursor;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.unregisterContentObserver(observer);
            cursor.close();
        }

        cursor = null;
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached cursor, then reloads if content changed while stopped or nothing
        // is cached yet.
        if (cursor != null) {
            swapCursor(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}

/*
 * Presents an array of cursors as one cursor, mapping each position to a child cursor and
 * forwarding column reads to whichever child holds that row. getCount counts only the first
 * cursor, so AbstractCursor's moveToPosition rejects positions past its rows and stepping through
 * this cursor visits only cursors[0]. The second cursor serves as a lookup table for resolveImage,
 * which scans it for a matching result_uri. Close, deactivate, requery and observer calls go to
 * every non-null child, and a PositionResetObserver on each child resets this cursor's position
 * when any of them changes.
 */
package com.norvenia.photwo.database;

import android.annotation.TargetApi;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;

import com.norvenia.photwo.model.TwoImage;

public class MergeCursor extends AbstractCursor {
    /**
     * May hold null entries, which every loop skips; it must have at least one element because the
     * constructor reads index 0.
     */
    private Cursor[] cursors;
    private Cursor current;
    /**
     * One observer instance is registered on every child, so a change in any child resets the
     * merged position.
     */
    private DataSetObserver observer;

    public MergeCursor(Cursor[] cursors) {
        observer = new PositionResetObserver(this);

        this.cursors = cursors;
        // Starts at the first child, which may be null; getColumnNames guards that case and onMove
        // replaces it on every move.
        this.current = this.cursors[0];

        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] != null) {
                this.cursors[i].registerDataSetObserver(observer);
            }
        }
    }

    /** Invalidates the current position; called by {@link PositionResetObserver}. */
    void resetPosition() {
        // mPos is AbstractCursor's position field; -1 means before the first row, so the next move
        // is computed from scratch.
        mPos = -1;
    }

    public TwoImage resolveImage(TwoImage image) {
        if (cursors.length < 2 || cursors[1] == null) return image;
        if (image == null || image.getUri() == null ||
                image.getCachedPath() == null)
            return image;

        Cursor cursor = cursors[1];
        String uri = image.getUri().toString();
        //noinspection ConstantConditions
        if (cursor == null || !cursor.moveToFirst()) return image;
        do {
            String imageUri = cursor.getString(cursor.getColumnIndex("result_uri"));
            if (!TextUtils.isEmpty(imageUri) && uri.endsWith(imageUri)) {
                image = CollageStore.readImage(cursor);
                break;
            }
        } while (cursor.moveToNext());
        return image;
    }

    /**
     * Rewinds the second cursor, which resolveImage leaves at a match or past the end.
     */
    public void moveSecondaryToFirst() {
        Cursor cursor = cursors[1];
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    @Override
    public void close() {
        // Each non-null child is closed before the base close marks this cursor closed.
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].close();
            }
        }
        super.close();
    }

    @Override
    public void deactivate() {
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].deactivate();
            }
        }
        super.deactivate();
    }

    @Override
    public byte[] getBlob(int i) {
        return current.getBlob(i);
    }

    @Override
    public String[] getColumnNames() {
        return current != null ? current.getColumnNames() : new String[0];
    }

    @Override
    public int getCount() {
        // Only the first cursor counts, so rows of later cursors are never reachable by position.
        int count = 0;
        if (cursors[0] != null) {
            count += cursors[0].getCount();
        }
        return count;
    }

    @Override
    public double getDouble(int i) {
        return current.getDouble(i);
    }

    @Override
    public float getFloat(int i) {
        return current.getFloat(i);
    }

    @Override
    public int getInt(int i) {
        return current.getInt(i);
    }

    @Override
    public long getLong(int i) {
        return current.getLong(i);
    }

    @Override
    public short getShort(int i) {
        return current.getShort(i);
    }

    @Override
    public String getString(int i) {
        return current.getString(i);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public int getType(int column) {
        // Below API 11 this reports Cursor.FIELD_TYPE_NULL.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? current.getType(column) : Cursor.FIELD_TYPE_NULL;
    }

    @Override
    public boolean isNull(int i) {
        return current.isNull(i);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Walks the non-null children, adding up their counts until one covers newPosition, then
        // moves that child to the local offset. Example: counts 3 and 5 with newPosition 4 give
        // the second child at local row 1.
        current = null;
        int position = 0;

        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                if (newPosition < (position + cursors[i].getCount())) {
                    current = cursors[i];
                    break;
                } else {
                    position += cursors[i].getCount();
                }
            }
        }

        // Returns false when no child covers the position, leaving current null.
        return (current != null
                ? current.moveToPosition(newPosition - position)
                : false);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Content observers go to the children, not to the base class, so notifications come
        // straight from the child cursors.
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].registerContentObserver(observer);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].registerDataSetObserver(observer);
            }
        }
    }

    @Override
    public boolean requery() {
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                // Stops at the first child that fails, so later children are not requeried.
                if (!cursors[i].requery()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].unregisterContentObserver(observer);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        for (int i = 0, e = cursors.length; i < e; i++) {
            if (cursors[i] != null) {
                cursors[i].unregisterDataSetObserver(observer);
            }
        }
    }
}

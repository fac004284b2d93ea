/*
 * Cursor-backed adapter base that tracks a multi-selection and loads palette-tinted thumbnails
 * with Picasso. The selection is kept in three parallel pieces of state: a map from positions to
 * flags, a list of the selected rows' image paths, and a count. setItemSelected keeps these in
 * step by moving the cursor to each changed position. The selected rows can be read back as
 * TwoImage objects, or deleted on a background thread through SelectionDeleteTask, which uses the
 * data source and context held here.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.ImageTransform;
import com.norvenia.photwo.utils.PaletteCache;

import java.util.ArrayList;

abstract public class SelectableCursorAdapter extends CursorAdapter {
    /**
     * Read directly by SelectionDeleteTask for batch deletes.
     */
    CollageStore dataSource;
    /**
     * Maps cursor positions to selected flags. False entries remain after deselection, so size()
     * counts entries, not selected items.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray(0);
    private ArrayList<String> selectedPaths = new ArrayList<String>(0);
    private int selectedCount = 0;

    protected final Context context;

    public SelectableCursorAdapter(CollageStore dataSource, Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.dataSource = dataSource;
        // Holds the application context rather than the given one, so the adapter does not keep an
        // activity alive. The delete task also uses it for the content resolver.
        this.context = context.getApplicationContext();
    }

    /**
     * Tries the cached palette first; only when none is applied is an ImageTransform built for the
     * uri and added to the request. Any earlier request on the view is cancelled, so a recycled
     * view does not receive an old image. The load is scaled down to fit width by width,
     * center-cropped, and shows errorResId on failure.
     */
    public static void loadImage(Context context, ImageView view, Uri uri, int errorResId, int width) {
        ImageTransform transformation = null;

        if (!PaletteCache.applyPalette(uri, view)) {
            transformation = new ImageTransform(context.getApplicationContext(), uri);
        }

        Picasso picasso = Picasso.with(context);
        picasso.cancelRequest(view);

        // A null uri clears the view instead of starting a load.
        if (uri == null) {
            view.setImageBitmap(null);
        } else {
            RequestCreator creator = picasso.load(uri)
                .resize(width, width)
                .onlyScaleDown()
                .error(errorResId)
                .centerCrop();

            if (transformation != null) {
                creator.transform(transformation);
            }

            // On success, PaletteLoadCallback applies the palette for this uri to the view.
            creator
                .into(view, new PaletteLoadCallback(uri, view));
        }
    }

    /**
     * Only FrameLayouts get the selected frame or the plain selector as foreground; other views
     * are left unchanged.
     */
    public static void setSelectedFrame(View view, boolean selected) {
        if (view != null && view instanceof FrameLayout) {
            ((FrameLayout) view).setForeground(view.getResources().getDrawable(selected ? R.drawable.frame_photo_selected : R.drawable.grid_selector));
        }
    }

    /**
     * Calls are ignored when the flag would not change or there is no cursor, which keeps the
     * count and path list in step. For example, selecting position 3 twice adds its path and
     * increments the count only once.
     */
    public void setItemSelected(int position, boolean selected) {

        if (selected != selectedPositions.get(position, false) && getCursor() != null) {
            selectedPositions.put(position, selected);

            Cursor c = getCursor();
            c.moveToPosition(position);

            String imagePath = CollageStore.getImagePath(c);
            if (selected == true) {
                selectedPaths.add(imagePath);
                selectedCount++;
            } else {
                // ArrayList.remove removes the first matching path, so duplicate paths from
                // different rows are removed one at a time.
                selectedPaths.remove(imagePath);
                selectedCount--;
            }
        }
    }

    /**
     * Replaces only the position map; the paths and count must be set separately to match it.
     */
    public void setSelectedPositions(SparseBooleanArray positions) {
        this.selectedPositions = positions;
    }

    public void setItemsSelected(ArrayList<Integer> positions) {
        if (getCursor() != null) {
            boolean select;

            // select all unless every given position is already selected
            outer:
            {
                for (Integer position : positions) {
                    if (!selectedPositions.get(position, false)) {
                        select = true;
                        // Leaving the labelled block skips the select = false assignment below.
                        break outer;
                    }
                }
                select = false;
            }

            // For example, positions 1 and 2 with only 1 selected give select = true, so 1 is
            // unchanged and 2 is added. An empty list gives false and changes nothing.
            for (Integer position : positions) {
                setItemSelected(position, select);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the state after toggling. With no cursor the flag is not changed, but the inverted
     * value is still returned.
     */
    public boolean toggleItem(int position) {
        boolean newValue = !selectedPositions.get(position, false);
        setItemSelected(position, newValue);

        return newValue;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void releaseResources() {
    }

    /**
     * Empties the current map and list in place, so the objects returned by the getters or passed
     * to the setters are emptied too.
     */
    public void clearSelection() {
        this.selectedCount = 0;
        this.selectedPositions.clear();
        this.selectedPaths.clear();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Returns at once only when the map has no entries. The images are read from the cursor here
     * on the calling thread; only the delete runs on the new thread.
     */
    public void deleteSelected() {
        if (selectedPositions.size() == 0)
            return;

        ArrayList<TwoImage> images = getSelectedImages();

        Thread deleteThread = new Thread(new SelectionDeleteTask(this, images));
        deleteThread.start();
    }

    /**
     * Returns null rather than an empty list when the map is empty or there is no cursor. Rows
     * come back in ascending position order because SparseBooleanArray keeps its keys sorted.
     */
    public ArrayList<TwoImage> getSelectedImages() {
        if (selectedPositions.size() == 0 || getCursor() == null) {
            return null;
        }

        ArrayList<TwoImage> images = new ArrayList<TwoImage>(0);

        for (int j = 0; j < selectedPositions.size(); j++) {

            if (selectedPositions.valueAt(j)) {
                int position = selectedPositions.keyAt(j);
                Cursor c = getCursor();
                c.moveToPosition(position);

                TwoImage image = CollageStore.toImage(c);

                images.add(image);
            }
        }

        return images;
    }

    public ArrayList<TwoImage> getSelectedImagesForDetails() {
        if (selectedPositions.size() == 0 || getCursor() == null) {
            return null;
        }

        // With more than one item selected, only the cached path is filled in. A single selected
        // item gets the full row conversion.
        boolean needPath = getSelectedCount() > 1;

        ArrayList<TwoImage> images = new ArrayList<TwoImage>(0);

        for (int j = 0; j < selectedPositions.size(); j++) {

            if (selectedPositions.valueAt(j)) {
                int position = selectedPositions.keyAt(j);
                Cursor c = getCursor();
                c.moveToPosition(position);

                TwoImage image;
                if (needPath) {
                    image = new TwoImage();
                    image.setCachedPath(CollageStore.getImagePath(c));
                }
                else {
                    image = CollageStore.toImage(c);
                }
                images.add(image);
            }
        }

        return images;
    }

    /**
     * Compares the counter with the cursor's row count, so the result depends on selectedCount
     * being in step.
     */
    public boolean isAllSelected() {
        return getCursor() != null && getSelectedCount() == getCursor().getCount();
    }

    public void toggleSelectAll() {

        if (getCursor() != null) {

            // Clears first, then selects every row from 0 to count-1 if not everything was
            // selected. If everything was selected, the selection ends up empty.
            boolean select = !isAllSelected();

            clearSelection();

            if (select) {
                for (int i = 0; i < getCursor().getCount(); i++) {
                    setItemSelected(i, true);
                }
            }

            notifyDataSetChanged();
        }
    }

    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }
}

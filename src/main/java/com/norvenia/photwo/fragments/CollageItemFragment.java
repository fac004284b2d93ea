/*
 * Shows one collage item inside a TwoImageStickersView and keeps that view fed as the item
 * changes. refreshImage decides whether the item can be drawn at once or first needs its sticker
 * rows. If it needs them, a TwoImageRowsLoader reads them from the StickerStore, and
 * onCursorLoaded turns them into bundles before display. Image requests from the view go through
 * StickerImageLoader, whose Picasso targets are kept in pendingTargets and dropped by
 * cancelPendingLoads on destroy or when a new item is set. Tilt readings reach the view through
 * HeadTrackingListener while the fragment is resumed, and a missing or failed image switches on
 * the error stub.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.TwoImageRowsLoader;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.sensor.TiltListener;
import com.norvenia.photwo.sensor.TiltSensor;
import com.norvenia.photwo.view.TwoImageStickersView;
import com.norvenia.stickers.controls.StickerTouchHandler;
import com.norvenia.stickers.gesture.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class CollageItemFragment extends TwoImageFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Id under which the sticker-row loader is restarted; onCreateLoader does not look at the id
     * and always builds the same loader type.
     */
    private static final int LOADER_TWOIMAGE_ROW = 1006;
    TwoImageStickersView stickersView;
    private StickerStore stickerStore;
    private TiltSensor tiltSensor;
    /**
     * Registered with tiltSensor in onResume and unregistered in onPause.
     */
    private TiltListener headTrackingListener = new HeadTrackingListener(this);
    StickerTouchHandler stickerListener = new StickerGestureListener(this);
    View rootView = null;
    ImageLoader imageLoader = new StickerImageLoader(this);
    /**
     * Picasso targets still in flight. Each target checks that it is still listed before touching
     * the view, so clearing this list silences late callbacks; each target removes itself when its
     * callback ends.
     */
    ArrayList<Target> pendingTargets = new ArrayList<Target>();

    /**
     * Set by showNoImageError and cleared by hideNoImageError; each change invalidates the options
     * menu, and isNoImageError exposes it.
     */
    private boolean noImageError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gallery_item, container, false);
        stickersView = (TwoImageStickersView) rootView.findViewById(R.id.twoImageView);
        stickersView.setStickersEnabled(false);
        stickersView.setClipImageBounds(false);
        stickersView.setOnStickerStateChangeListener(stickerListener);

        stickerStore = new StickerStore(getActivity());

        // Runs after stickerStore is set, because refreshImage may restart the loader whose
        // onCreateLoader uses it.
        refreshImage(savedInstanceState);
        return rootView;
    }

    private void refreshImage(Bundle savedInstanceState) {
        if (stickersView != null) {
            // Only acts when the view holds no item, or one that differs from twoImage by equals
            // or by source, so repeated calls with the same item do nothing.
            if (stickersView.getTwoImage() == null || !stickersView.getTwoImage().equals(twoImage)
                    || !stickersView.getTwoImage().isSameSource(twoImage)) {
                // On restore the view keeps its state; only a fresh creation has it skip the restore.
                if (savedInstanceState == null) stickersView.skipStateRestore();
                // No item, an item with no cached path, or one whose bundles are already set, is
                // shown at once without a database load.
                if (twoImage == null || !twoImage.hasCachedPath() || twoImage.hasBundles()) {
                    displayImage();
                } else if (savedInstanceState == null && !twoImage.needsBundle()) {
                    Bundle args = new Bundle();
                    args.putParcelable("EXTRA_TWO_IMAGE", twoImage);
                    getLoaderManager().restartLoader(LOADER_TWOIMAGE_ROW, args, this);
                } else {
                    displayImage();
                }
            }
        }

    }

    /**
     * Cancels each tracked request with Picasso and empties the list through the iterator, so
     * targets that still fire find themselves unlisted and return early.
     */
    private void cancelPendingLoads() {
        Picasso picasso = Picasso.with(getActivity());
        for (Iterator<Target> iter = pendingTargets.iterator(); iter.hasNext(); ) {
            Target target = iter.next();
            picasso.cancelRequest(target);
            iter.remove();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingLoads();
    }

    /**
     * With no item, or neither a bundle need nor a path, there is nothing to draw, so the error
     * stub is shown instead.
     */
    private void displayImage() {
        if (twoImage != null && (twoImage.needsBundle() || twoImage.hasPath())) {
            stickersView.setTwoImage(twoImage, imageLoader, null, null);
        } else {
            showNoImageError();
        }
    }

    /**
     * Called by this fragment and by the load targets when an image fails; it needs rootView,
     * which is set in onCreateView.
     */
    final void showNoImageError() {
        rootView.findViewById(R.id.stub).setVisibility(View.VISIBLE);
        TextView text = (TextView) rootView.findViewById(R.id.stub).findViewById(android.R.id.text1);
        text.setText(R.string.error_no_image);
        noImageError = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * No-op unless the stub is showing, so the menu is only invalidated on a real change.
     */
    private void hideNoImageError() {
        if (noImageError) {
            rootView.findViewById(R.id.stub).setVisibility(View.GONE);
            noImageError = false;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public TwoImage getTwoImage() {
        return twoImage;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void setSwipeOffset(float swipeOffset, int offsetPixels) {
        if (stickersView != null) stickersView.setSwipeOffset(swipeOffset, offsetPixels);
    }

    /**
     * Ignored if the view is gone or no item is set. A null cursor still displays the item without
     * stickers; a cursor whose stickers cannot be read shows the error stub.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        if (stickersView != null && twoImage != null) {
            try {
                if (data != null) {
                    // The bundles are stored on the item before displayImage, so the view receives
                    // the item with its stickers attached.
                    Bundle[] bundles = StickerStore.readStickers(getActivity(), data);
                    twoImage.setBundles(bundles);
                    displayImage();
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    displayImage();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                showNoImageError();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the sensor cannot be created the error is only logged and tiltSensor stays null,
        // which makes onResume and onPause skip it.
        try {
            tiltSensor = TiltSensor.create(getActivity());

        } catch (Throwable e) {
            Log.e("CollageItemFragment", "No HeadTrackingManager is available for this application", e);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new TwoImageRowsLoader(getActivity(), stickerStore,
                args.getParcelable("EXTRA_TWO_IMAGE"));
    }

    /**
     * Old requests are cancelled and the stub hidden before the new item is stored.
     * refreshImage(null) then treats the change like a fresh creation, so the view skips state
     * restore and the loader may run.
     */
    public void setTwoImage(TwoImage twoImage) {
        cancelPendingLoads();
        hideNoImageError();
        this.twoImage = twoImage;
        refreshImage(null);
    }

    public boolean isNoImageError() {
        return noImageError;
    }

    /**
     * Only acts when zoomed: zoom support is switched off and back on.
     */
    public void resetZoom() {
        if (stickersView != null && stickersView.isZoomed()) {
            stickersView.setSupportZoom(false);
            stickersView.setSupportZoom(true);
        }
    }

    @Override
    public void onPause() {
        // The sensor is stopped before super.onPause, and any failure is only logged, so pausing
        // continues.
        if (tiltSensor != null) {
            try {
                tiltSensor.stop(headTrackingListener);
            } catch (Throwable e) {
                Log.e("CollageItemFragment", "HeadTrackingManager unregisterListener failed", e);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started after super.onResume, mirroring onPause; a failed start is logged and the view
        // then gets no tilt data.
        if (tiltSensor != null) {
            try {
                tiltSensor.start(headTrackingListener);
            } catch (Throwable e) {
                Log.e("CollageItemFragment", "HeadTrackingManager registerListener failed", e);
            }
        }
    }
}

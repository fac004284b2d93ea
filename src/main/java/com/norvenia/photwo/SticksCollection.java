/*
 * Sticker picker that shows sticker strips, can replace them with one group's grid, and returns
 * the chosen Uri with RESULT_OK. A chosen remote sticker that isn't on disk needs the network.
 * loadImages can run a StickerGroupLoader under id 1003, and a horizontal progress dialog follows
 * the LoadProgressEvents from EventBus. The loader args and dialog progress are saved, so a
 * recreated activity reconnects to the load and shows its progress again.
 */
package com.norvenia.photwo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.events.LoadProgressEvent;
import com.norvenia.photwo.fragments.SticksStripsFragment;
import com.norvenia.photwo.fragments.StickersCollectionFragment;
import com.norvenia.photwo.loaders.ReplaceImageLoader;
import com.norvenia.photwo.loaders.StickerGroupLoader;
import com.norvenia.photwo.loaders.StickerGroupResult;
import com.norvenia.photwo.model.StickItem;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.photwo.utils.UriUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SticksCollection extends ActionBarActivity implements LoaderManager.LoaderCallbacks<StickerGroupResult> {
    private ProgressDialog progressDialog;
    /**
     * Non-null only from loadImages until a result or reset arrives, and it is saved so onCreate
     * can reconnect.
     */
    Bundle loaderArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stickers_screen);
        setBackground();
        // The strips fragment is only added when none exists. After recreation the FragmentManager
        // restores the existing one, and adding another would stack two.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            SticksStripsFragment fragment = new SticksStripsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "GridFragment").commit();
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_STICKER_LOADER_BUNDLE")) {
            loaderArgs = savedInstanceState.getBundle("EXTRA_STICKER_LOADER_BUNDLE");
            // initLoader reuses loader 1003 if the LoaderManager kept it, or creates one from the
            // saved args. Its result then arrives in onLoadFinished.
            getSupportLoaderManager().initLoader(1003, loaderArgs, this);
        }

        if(savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PROGRESS_CURRENT")) {
            showProgress(savedInstanceState.getInt("EXTRA_PROGRESS_MAX",100), savedInstanceState.getInt("EXTRA_PROGRESS_CURRENT",0));
        }
    }

    /**
     * The dialog is created lazily, and max is set only then, so a later call with another max
     * keeps the first. With max 100, progress 40 shows 40, and progress 100 dismisses the dialog.
     */
    private void showProgress(int max, int progress) {
        if(UiUtils.isActivityDestroyed(this)) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(max);
            progressDialog.setOnKeyListener(new SticksCollectionKeyListener(this));
        }
        if (progress >= max) {
            dismissProgress();
        } else {
            progressDialog.setProgress(progress);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * The caller receives the Uri as the data of its activity result, and this activity finishes.
     */
    private void returnUri(Uri uri) {
        Intent resultIntent = new Intent();
        resultIntent.setData(uri);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void setBackground() {
        // The color extra, or the default when there is no intent, serves as the blur tint and as
        // the fallback background.
        final int bgColor = getIntent() != null ? getIntent().getIntExtra("EXTRA_BG_COLOR", 0xff30373f) : 0xff30373f;

        Drawable backgroundDrawable = null;

        // Any exception while decoding the bytes or building the background is caught, and the
        // plain color is used instead.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_BG_BITMAP")) {
            try {
                byte[] bytes = getIntent().getByteArrayExtra("EXTRA_BG_BITMAP");
                if (bytes != null) {
                    final Bitmap sourceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    Point windowSize = UiUtils.getScreenSize((WindowManager) getSystemService(WINDOW_SERVICE));
                    Bitmap bgBitmap = BitmapLoader.createBackground(bgColor, sourceBitmap, windowSize.x, windowSize.y, 3);

                    sourceBitmap.recycle();
                    backgroundDrawable = new BitmapDrawable(getResources(), bgBitmap);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (backgroundDrawable == null) {
            backgroundDrawable = new ColorDrawable(bgColor);
        }

        getWindow().setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clearing the field lets the next showProgress build a fresh dialog with the new max.
     */
    final void dismissProgress() {
        if(!UiUtils.isActivityDestroyed(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread. Because onStart uses registerSticky, a sticky event
     * posted while this activity was stopped arrives on the next start.
     */
    public void onEventMainThread(LoadProgressEvent event){
        // A LoadProgressEvent is taken out of the bus before it is handled, so it is not delivered
        // again when the activity re-registers.
        EventBus.getDefault().removeStickyEvent(LoadProgressEvent.class);

        if(!UiUtils.isActivityDestroyed(this)) {
            showProgress(event.max, event.progress);
        }
    }


    /**
     * Only a remote sticker with no file on disk and no network shows the no_connection toast and
     * keeps the screen open. Every other choice returns the Uri at once.
     */
    public void onUriChosen(Uri selectedUri, StickItem stickItem) {
        if(!stickItem.local && !UriUtils.getStickerFile(this, selectedUri).exists() && !UiUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.string.no_connection, Toast.LENGTH_LONG);
        } else {
            returnUri(selectedUri);
        }
    }

    /**
     * The grid replaces the strips and goes on the back stack, so Back returns to the strips. The
     * uid reaches the fragment as EXTRA_UID.
     */
    public void showGrid(StickItem stickItem) {
        StickersCollectionFragment fragment = new StickersCollectionFragment();
        Bundle args = new Bundle();
        args.putString(Intent.EXTRA_UID, stickItem.uid);
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "GridFragment").addToBackStack("grid").commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (loaderArgs != null) {
            outState.putBundle("EXTRA_STICKER_LOADER_BUNDLE", loaderArgs);
        }
        // Max is saved with current, so onCreate's defaults of 100 and 0 only apply if a key is
        // missing.
        if(progressDialog != null) {
            outState.putInt("EXTRA_PROGRESS_MAX", progressDialog.getMax());
            outState.putInt("EXTRA_PROGRESS_CURRENT", progressDialog.getProgress());
        }
    }

    @Override
    public Loader<StickerGroupResult> onCreateLoader(int id, Bundle args) {
        return new StickerGroupLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<StickerGroupResult> loader, StickerGroupResult result) {
        onLoadResult(loader, result);
    }

    /**
     * Any result arriving while the activity is alive dismisses progress and clears loaderArgs
     * first. An InterruptedException ends silently. An error maps to a toast, and a result with no
     * error and no Uri leaves the screen open.
     */
    public void onLoadResult(Loader<StickerGroupResult> loader, StickerGroupResult result) {
        if (UiUtils.isActivityDestroyed(this) || result == null) {
            return;
        }
        dismissProgress();
        loaderArgs = null;
        if (result.error instanceof InterruptedException) {
            return;
        } else if (result.error != null) {
            // Error choice, worked through: an unsupported format gives wrong_image_format, and no
            // internet gives no_connection. Any other error gives no_free_space when free space is
            // under 2000000, otherwise error_no_image.
            final boolean noSpace = ImageFileUtils.getFreeSpace() < 2000000L;
            int msgId = result.error instanceof ReplaceImageLoader.UnsupportedFormatException ?
                    R.string.wrong_image_format
                    : result.error instanceof ReplaceImageLoader.NoInternetException ?
                    R.string.no_connection
                    : noSpace ? R.string.no_free_space : R.string.error_no_image;
            UiUtils.showToast(this, msgId, Toast.LENGTH_LONG);
            return;
        } else if (result.selectedUri != null) {
            returnUri(result.selectedUri);
        }
    }

    /**
     * restartLoader drops any running load 1003 and starts again. load_uris and selected_uri are
     * the keys StickerGroupLoader receives in its args.
     */
    public void loadImages(ArrayList<Uri> uris, Uri selectedUri) {
        loaderArgs = new Bundle();
        loaderArgs.putParcelableArrayList("load_uris", uris);
        loaderArgs.putParcelable("selected_uri", selectedUri);

        getSupportLoaderManager().restartLoader(1003, loaderArgs, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.startTracking(this);
        // Events are only handled between onStart and onStop.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        AnalyticsHelper.stopTracking(this);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onLoaderReset(Loader<StickerGroupResult> loader) {
        dismissProgress();
        loaderArgs = null;
    }
}

/*
 * Base activity that holds one TwoImage result and saves it through the ResultProcessor service.
 * It shares that result through the Uploader service or a direct share intent. Both services
 * report back through sticky EventBus events, which the onEventMainThread handlers consume and
 * remove while the activity is registered between onStart and onStop. savingPath marks the single
 * save in flight and filters processing events by path, while shareList filters share events by
 * image set. Progress is one ResultProgressFragment found by tag and updated in place, and save
 * and share state survives recreation through onSaveInstanceState and onCreate.
 */
package com.norvenia.photwo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvenia.photwo.events.ErrorEvent;
import com.norvenia.photwo.events.PostedEvent;
import com.norvenia.photwo.events.PostingEvent;
import com.norvenia.photwo.events.ProcessingDoneEvent;
import com.norvenia.photwo.events.ProcessingExceptionEvent;
import com.norvenia.photwo.events.ProcessingProgressEvent;
import com.norvenia.photwo.events.ProgressEvent;
import com.norvenia.photwo.events.ShareCompleteEvent;
import com.norvenia.photwo.events.ShareFailedEvent;
import com.norvenia.photwo.events.ShareStartEvent;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.fragments.EditorFragment;
import com.norvenia.photwo.fragments.ImageDetailsDialogFragment;
import com.norvenia.photwo.fragments.ResultProgressFragment;
import com.norvenia.photwo.fragments.ShareDialog;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ContentObserverService;
import com.norvenia.photwo.service.ResultProcessor;
import com.norvenia.photwo.service.Uploader;
import com.norvenia.photwo.share.ShareUtils;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.SystemBarTintHelper;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.gesture.ScreenMetrics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Subclasses may override the empty hooks onTwoImageChanged and onShareSucceeded; onShareSucceeded
 * runs after a PostedEvent or after a returned link is shared.
 */
public abstract class AbsResultActivity extends ActionBarActivity {

    /**
     * The image shown; setTwoImage never replaces it with null, and ProcessingDoneEvent updates
     * this same instance in place.
     */
    TwoImage twoImage;
    private SystemBarTintHelper systemBarTint;

    /**
     * Target chosen in performShare for an upload; ShareCompleteEvent later sends the returned
     * link to it, and prepareShare clears it.
     */
    private Intent shareIntent;
    /**
     * Images of the current share; share events whose images are not all in this list are ignored.
     */
    private ArrayList<ShareImage> shareList;
    /**
     * Images from earlier upload attempts; prepareShare swaps in these instances for equal paths
     * so their remote URLs are reused.
     */
    private ArrayList<ShareImage> shareCache;

    /**
     * Output path of the save in flight, or null when none; saveResult refuses to start while it
     * is set, and processing events are matched against it.
     */
    private String savingPath = null;
    /**
     * Horizontal dialog for ProgressEvent, created on the first event and set back to null once
     * progress reaches the maximum.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to ContentObserverService in onStart and unbound in onStop.
     */
    private ServiceConnection serviceConnection = new ResultServiceConnection(this);

    private void showErrorDialog(int resource, boolean finishActivity) {
        showAlertDialog(getString(resource), finishActivity);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void shareFile(Context context, Intent shareIntent, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            UiUtils.showToast(context, R.string.share_error, Toast.LENGTH_LONG);
        } else {
            Uri uri;
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_server_caption));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
            if ((shareIntent.getComponent() != null) && ShareUtils.isInstagram(shareIntent.getComponent().getPackageName())) {
                ShareUtils.shareImage(context, shareIntent, Uri.parse("file://" + fileName));
            } else {
                if ((shareIntent.getComponent() != null) && "com.android.mms".equals(shareIntent.getComponent().getPackageName())) {
                    uri = Uri.fromFile(new File(fileName));
                } else {
                    uri = UiUtils.getFileUri(context, new File(fileName));
                    UiUtils.grantUriPermissions(context, shareIntent, uri);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(shareIntent);
            }
        }
    }

    /**
     * Sends the link as caption text, using its own caption string for the com.twitter.android
     * package, then removes the progress fragment. Only a null url, or an empty url with no
     * intent, shows the error toast; an empty url with an intent is still shared.
     */
    private void shareText(final Intent shareIntent, String url) {
        if ((url == null || (url.length() == 0 && shareIntent == null))) {
            UiUtils.showToast(this, R.string.share_error, Toast.LENGTH_LONG);
        } else {
            if ((shareIntent.getComponent() != null) && (shareIntent.getComponent().getPackageName() != null) && "com.twitter.android".equals(shareIntent.getComponent().getPackageName())) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_share_caption, url));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_caption, url));
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            startActivity(shareIntent);
            dismissProgressFragment();
        }
    }

    private void showProgressStatus(String textStatus, int intStatus) {
        showProgressFragment(textStatus, intStatus, false, null);
    }

    /**
     * Updates the tagged fragment if it is already added; otherwise creates one whose arguments
     * carry the status text and number. The interruptible flag and service class only take effect
     * on a new fragment; an existing one just gets the new status.
     */
    private void showProgressFragment(String textStatus, int intStatus, boolean interruptible, Class serviceClassToInterrupt) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ResultProgressFragment");
        if (fragment != null && fragment instanceof ResultProgressFragment && fragment.isAdded()) {
            ((ResultProgressFragment) fragment).setStatus(textStatus, intStatus);
        } else {
            fragment = new ResultProgressFragment();
            Bundle args = new Bundle();
            args.putString("textStatus", textStatus);
            args.putInt("intStatus", intStatus);
            fragment.setArguments(args);
            ((ResultProgressFragment) fragment).setInterruptible(interruptible, serviceClassToInterrupt);
            ((DialogFragment) fragment).show(getSupportFragmentManager(), "ResultProgressFragment");
        }
    }

    private void showAlertDialog(String message, boolean finishActivity) {
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setNegativeButton(android.R.string.ok, new AbsResultFinishClick(this, finishActivity))
                .setCancelable(false)
                .show();
    }

    /**
     * Dismisses progress first, then shows the resource text as a non-cancelable dialog;
     * finishActivity is passed on to the OK button handler.
     */
    private void showFailure(Throwable exception, int resource, boolean finishActivity) {
        dismissProgressFragment();
        showErrorDialog(resource, finishActivity);
    }

    /**
     * The first call copies the whole list as is; later calls add only non-null images that have
     * remote URLs and are not already present by equals. Example: cache [a] and input [a, b] with
     * b uploaded give [a, b].
     */
    private void addToShareCache(ArrayList<ShareImage> cache) {
        if (shareCache == null) {
            shareCache = new ArrayList(cache);
        } else {
            for (ShareImage image : cache) {
                if (image != null && image.hasRemoteUrls() && !shareCache.contains(image)) {
                    shareCache.add(image);
                }
            }
        }
    }

    /**
     * Pending transactions run first so that a fragment whose show transaction has not yet
     * executed is still found by tag and removed.
     */
    private void dismissProgressFragment() {
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ResultProgressFragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    protected void onTwoImageChanged(TwoImage image) {
    }

    public void setTwoImage(TwoImage twoImage) {
        if (twoImage != null) {
            this.twoImage = twoImage;
        }
    }

    public void showProgressDialog(String message, boolean interruptible, Class serviceClassToInterrupt) {
        showProgressFragment(message, -1, interruptible, serviceClassToInterrupt);
    }

    /**
     * Records a screen view, ignoring any analytics failure, then rebuilds shareList from the
     * paths and opens ShareDialog with it. shareIntent is cleared so that a link returned later is
     * not sent to a target chosen for an earlier share.
     */
    public void prepareShare(ArrayList<String> paths) {
        try {
            Tracker tracker = AnalyticsHelper.getTracker(this);
            tracker.setScreenName("Share Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
        shareIntent = null;
        shareList = new ArrayList(paths.size());
        for (String path : paths) {
            ShareImage image = new ShareImage(path);

            // Example: paths [a, b] with a cached from an earlier upload give [cached a, new b].
            if (shareCache != null && shareCache.contains(image)) {
                image = shareCache.get(shareCache.indexOf(image));
            }

            shareList.add(image);
        }
        try {
            DialogFragment dialogFragment = new ShareDialog();
            Bundle extra = new Bundle();
            extra.putParcelableArrayList("EXTRA_SHARE_LIST", shareList);
            dialogFragment.setArguments(extra);
            dialogFragment.show(getSupportFragmentManager(), ShareDialog.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a screen view, then opens the details dialog with the images as a parcelable array;
     * a failure to show it is printed, not rethrown.
     */
    public void showDetails(TwoImage... images) {
        try {
            Tracker tracker = AnalyticsHelper.getTracker(this);
            tracker.setScreenName("Details Screen");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
        try {
            DialogFragment dialogFragment = new ImageDetailsDialogFragment();
            Bundle extra = new Bundle();
            extra.putParcelableArray("EXTRA_TWO_IMAGE", images);
            dialogFragment.setArguments(extra);
            dialogFragment.show(getSupportFragmentManager(), "details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True means the event does not belong to the current share and is ignored: the event list or
     * shareList is null or empty, or the event holds an image missing from shareList. Example:
     * shareList [a, b] with event [a] gives false, so the event is handled; event [c] gives true.
     */
    public boolean hasNewShareImages(ArrayList<ShareImage> paths) {
        return paths == null || paths.size() == 0 || shareList == null || shareList.size() == 0 || !shareList.containsAll(paths);
    }

    /**
     * Chooses among four paths. A missing image or intent shows a toast, and a target that
     * ShareUtils.isInstagramOrPinterest accepts gets only the first image's local file. A single
     * image that already has a web URL is shared as a link without uploading. Anything else starts
     * Uploader with shareList, keeps the intent in shareIntent for ShareCompleteEvent, and waits
     * for share events.
     */
    public void performShare(Intent intent) {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("share");

        if (dialog != null) dialog.dismiss();

        if (shareList == null || shareList.size() == 0 || intent == null || shareList.get(0) == null) {
            UiUtils.showToast(this, R.string.image_not_found, Toast.LENGTH_SHORT);
        } else if ((intent.getComponent() != null) && ShareUtils.isInstagramOrPinterest(intent.getComponent().getPackageName())) {
            shareFile(this, intent, shareList.get(0).getLocal());
        } else if (shareList.size() == 1 && shareList.get(0) != null && shareList.get(0).getRemoteWeb() != null) {
            shareText(intent, shareList.get(0).getRemoteWeb());
        } else {
            showProgressDialog(getString(R.string.share_start), true, Uploader.class);
            shareIntent = intent;
            Intent uploadIntent = new Intent(this, Uploader.class);
            uploadIntent.putExtra("com.norvenia.photwo.NewResultActivity.content", shareList);
            startService(uploadIntent);
        }
    }

    /**
     * Starts ResultProcessor for the current image unless a save is already pending or there is no
     * image, which is only logged. The output path is the launching intent's output extra when
     * present, else a new image file. It is stored in savingPath before the service starts, so
     * ProcessingDoneEvent and ProcessingProgressEvent can match it; image travels as the REPLACING
     * extra and is null from saveCurrentResult.
     */
    public void saveResult(TwoImage image) {
        if (savingPath != null || twoImage == null) {
            Log.e("NewResultActivity", "Save start failed: " + this.twoImage + "; savingResultPath=" + this.savingPath);
        } else {
            showProgressDialog(getString(R.string.progress_unknown), false, null);
            Intent intent = new Intent(this, ResultProcessor.class);
            if (getIntent() == null || !getIntent().hasExtra("output")) {
                savingPath = ImageFileUtils.createImageFile().getAbsolutePath();
            } else {
                savingPath = getIntent().getStringExtra("output");
            }
            intent.putExtra("com.norvenia.photwo.NewResultActivity.path", savingPath);
            intent.putExtra("com.norvenia.photwo.NewResultActivity.content", twoImage);
            intent.putExtra("android.intent.extra.REPLACING", image);
            startService(intent);
        }
    }

    public SystemBarTintHelper getSystemBarTint() {
        if (this.systemBarTint == null) {
            this.systemBarTint = new SystemBarTintHelper(this);
        }

        return systemBarTint;
    }

    /**
     * Only null checks: it does not compare image with twoImage.
     */
    public boolean isImageMissing(TwoImage image) {
        return image == null || twoImage == null;
    }

    public TwoImage getTwoImage() {
        return twoImage;
    }

    public void confirmDelete() {
        if (twoImage != null) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ask_to_delete)
                    .setPositiveButton(android.R.string.yes, new AbsResultDeleteClick(this))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    public void deleteCurrentImage() {
        if (twoImage != null) {
            new AbsResultDeleteTask(this).execute(twoImage);
        }
    }

    public void onShareSucceeded() {
    }

    public void saveCurrentResult() {
        saveResult(null);
    }

    /**
     * True only when no save is pending, an image exists, and that image has no cached path yet;
     * ProcessingDoneEvent sets the cached path, so this turns false after a successful save.
     */
    public boolean canSave() {
        if (savingPath == null && twoImage != null && twoImage.getCachedPath() == null) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishingOrDestroyed() {
        return UiUtils.isActivityDestroyed(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareDialog dialog;
        // Results for this request code belong to the share dialog
        if (requestCode != 64206) {
            return;
        }
        // Forwards the result to the share dialog only while it is attached; otherwise the result
        // is dropped.
        dialog = (ShareDialog) getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        if (dialog != null) dialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saved state wins over the launch intent; from the intent, a path extra can preset savingPath
     * so processing events for that path are matched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenMetrics.updateScreenSize(this);

        if (savedInstanceState != null) {
            twoImage = savedInstanceState.getParcelable("EXTRA_TWO_IMAGE");
            savingPath = savedInstanceState.getString("EXTRA_SAVING_PATH");
            shareIntent = savedInstanceState.getParcelable("EXTRA_SHARE_INTENT");
            shareList = savedInstanceState.getParcelableArrayList("EXTRA_SHARE_LIST");
            shareCache = savedInstanceState.getParcelableArrayList("EXTRA_SHARE_CACHE");
        } else if (getIntent() != null && getIntent().hasExtra("EXTRA_TWO_IMAGE")) {
            twoImage = getIntent().getParcelableExtra("EXTRA_TWO_IMAGE");
            savingPath = getIntent().getStringExtra("com.norvenia.photwo.NewResultActivity.path");
        }
    }

    public void onEventMainThread(ProgressEvent event) {
        // Removed by class so a later registerSticky does not replay an old progress value.
        EventBus.getDefault().removeStickyEvent(ProgressEvent.class);
        // Every handler does nothing once the activity is finishing or destroyed.
        if (!isFinishingOrDestroyed()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum comes from the first event only; later events reuse the existing
                // dialog.
                progressDialog.setMax(event.max);
            }

            // Example: with max 100, progress 100 dismisses the dialog, and progress -30 shows 30.
            if (event.progress >= event.max) {
                progressDialog.dismiss();
                progressDialog = null;
            } else {
                progressDialog.setProgress(Math.abs(event.progress) % event.max);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }
    }

    public void onEventMainThread(ProcessingExceptionEvent event) {
        // Clears savingPath so saveResult can start again; unlike the done event, this one is not
        // matched by path.
        EventBus.getDefault().removeStickyEvent(event);
        if (!isFinishingOrDestroyed() && !isImageMissing(event.image)) {
            showFailure(event.error, R.string.error_saving, false);
            savingPath = null;
        }
    }

    public void onEventMainThread(ProcessingDoneEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A finished save also drops any stale exception event, so it is not replayed on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(ProcessingExceptionEvent.class);

        if (isFinishingOrDestroyed()) return;

        String filePath = event.path;
        // Only the save this activity started is applied; results for any other path are ignored
        // and leave savingPath set.
        if (filePath != null && filePath.equals(savingPath)) {
            // Copies the saved file's path, URI and location into the existing twoImage instance
            // rather than replacing it, then hands it to the editor in content_frame.
            twoImage.setCachedPath(filePath);
            twoImage.setUri(event.image.getUri());
            twoImage.setLatitude(event.image.getLatitude());
            twoImage.setLongitude(event.image.getLongitude());

            EditorFragment editor = (EditorFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (editor != null) {
                editor.setOriginalImage(twoImage);
            }

            dismissProgressFragment();
            if (this instanceof CollageGallery) {
                ((CollageGallery) this).onResultSaved();
            }
            savingPath = null;
        }
    }

    public void onEventMainThread(ProcessingProgressEvent event) {
        EventBus.getDefault().removeStickyEvent(ProcessingProgressEvent.class);
        if (!isFinishingOrDestroyed() && !isImageMissing(event.image)) {
            String path = event.path;
            // Status updates for other saves are ignored.
            if (path != null && path.equals(savingPath)) {
                showProgressStatus(event.status, event.progress);
            }
        }
    }

    public void onEventMainThread(ShareFailedEvent event) {
        EventBus.getDefault().removeStickyEvent(ShareFailedEvent.class);
        // PostingEvent is cleared too, so a stale posting status does not reappear after the
        // failure.
        EventBus.getDefault().removeStickyEvent(PostingEvent.class);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            showAlertDialog(event.message, false);
            dismissProgressFragment();
        }
    }

    public void onEventMainThread(PostingEvent event) {
        EventBus.getDefault().removeStickyEvent(PostingEvent.class);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            showProgressStatus(getString(R.string.banner_posting), event.progress);
        }
    }

    public void onEventMainThread(PostedEvent event) {
        // All three share-status events are cleared, so none replays after success.
        EventBus.getDefault().removeStickyEvent(PostedEvent.class);
        EventBus.getDefault().removeStickyEvent(ShareFailedEvent.class);
        EventBus.getDefault().removeStickyEvent(PostingEvent.class);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            onShareSucceeded();
            dismissProgressFragment();
            UiUtils.showToast(this, R.string.banner_successfully_posted, Toast.LENGTH_LONG);
        }
    }

    public void onEventMainThread(ErrorEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            // Images that got remote URLs before the error are kept for reuse by the next
            // prepareShare.
            addToShareCache(event.images);
            // An UnknownHostException shows the no-connection text; any other error shows the
            // generic share error.
            showFailure(event.error, event.error instanceof UnknownHostException ? R.string.no_connection : R.string.share_error, false);
        }
    }

    public void onEventMainThread(ShareCompleteEvent event) {
        EventBus.getDefault().removeStickyEvent(ShareCompleteEvent.class);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            addToShareCache(event.images);
            String url = event.link;
            // The link needs the target saved by performShare; if either is missing, the share
            // ends with an error dialog.
            if (url != null && shareIntent != null) {
                shareText(shareIntent, url);
                onShareSucceeded();
            } else {
                showFailure(new IllegalStateException(), R.string.share_error, false);
            }
        }
    }

    public void onEventMainThread(ShareStartEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!isFinishingOrDestroyed() && !hasNewShareImages(event.images)) {
            showProgressStatus(getString(R.string.share_start), event.progress);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Always lets the menu open.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the platform and the app home ids go back; the item is still passed to super.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // twoImage is always written and the rest only when set, matching what onCreate reads
        // back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_TWO_IMAGE", twoImage);
        if (savingPath != null) {
            outState.putString("EXTRA_SAVING_PATH", savingPath);
        }
        if (shareIntent != null) {
            outState.putParcelable("EXTRA_SHARE_INTENT", shareIntent);
        }
        if (shareList != null) {
            outState.putParcelableArrayList("EXTRA_SHARE_LIST", shareList);
        }
        if (shareCache != null) {
            outState.putParcelableArrayList("EXTRA_SHARE_CACHE", shareCache);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.startTracking(this);
        // Sticky registration delivers the latest events posted while the activity was stopped,
        // which is why each handler removes what it consumes.
        EventBus.getDefault().registerSticky(this);
        bindService(new Intent(this, ContentObserverService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        AnalyticsHelper.stopTracking(this);
        // Reverses onStart so that events and the service connection do not outlive the started
        // activity.
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        super.onStop();
    }
}

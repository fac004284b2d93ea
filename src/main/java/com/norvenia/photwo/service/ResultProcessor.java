/*
 * Renders an edited collage to a result file on the worker thread, then records the result.
 * processResult may move the output next to the source image through saveResult. It builds
 * stickers from the content's bundles, runs ImageProcessor with a progress callback, bumps the
 * content version, registers the file in MediaStore, and saves the collage and its stickers. It
 * then deletes the pre-edit collage. Progress, completion and failure go out as sticky EventBus
 * events. Paths collected in temporaryFiles are deleted at the end unless the run got far enough
 * to clear them.
 */
package com.norvenia.photwo.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.events.ProcessingDoneEvent;
import com.norvenia.photwo.events.ProcessingExceptionEvent;
import com.norvenia.photwo.events.ProcessingProgressEvent;
import com.norvenia.photwo.export.ImageProcessor;
import com.norvenia.photwo.model.ImageFile;
import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.RateUsHelper;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.StickerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class ResultProcessor extends InterruptibleIntentService {

    public ResultProcessor() {
        super("ResultProcessor");
    }

    /**
     * Copies the cached render into an app-directory copy file and points the content's path at
     * that copy. If the source folder may be used and a file can be created there, it returns a
     * path in that folder with the result's file name. For example, "/x/out.jpg" with cached path
     * "/dcim/a.jpg" gives "/dcim/out.jpg"; otherwise resultPath comes back unchanged. New paths go
     * into temporaryFiles. Errors post an exception event and are not thrown.
     */
    private String saveResult(TwoImage content, String resultPath, Set<String> temporaryFiles) {
        File copyFile;
        String originalFolderResultPath = content.getCachedPath();
        boolean saveToSourceFolder = ImageFileUtils.shouldSaveToSourceFolder(originalFolderResultPath);

        String fileName = ImageFileUtils.getFileName(originalFolderResultPath);
        File source = null;

        copyFile = UiUtils.getFileInDir(this, ImageFileUtils.getCopyFileName(fileName));
        try {
            source = new File(originalFolderResultPath);

            // Check original folder and use it as a destination dir
            File originalDir = source.getParentFile();
            if (originalDir != null && saveToSourceFolder) {
                File tempOriginal = new File(originalDir, new File(resultPath).getName());
                if (originalDir != null && UiUtils.canCreateFile(getApplicationContext(), tempOriginal, originalDir)){
                    resultPath = tempOriginal.getAbsolutePath();
                    temporaryFiles.add(resultPath);
                    Log.d("ResultProcessor", "Use source location for saving: " + source);
                }
            }
            // copyStreamToFile closes this stream.
            InputStream sourceStream = new FileInputStream(source);
            UiUtils.copyStreamToFile(sourceStream, copyFile);

            // ImageProcessor later reads content.getPath(), so from here on it reads the copy.
            content.setPath(copyFile.getAbsolutePath());
            temporaryFiles.add(copyFile.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
            postExceptionEvent(content, e);
        }
        return resultPath;
    }

    /**
     * A null array gives an empty list. Every sticker shares one loader sized by memoryClass,
     * which may be -1, and has its focus border turned off.
     */
    private ArrayList<StickerItem> createStickers(Bundle[] data, int memoryClass) {
        ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
        ResultImageLoader imageLoader = new ResultImageLoader(this, memoryClass);
        if (data != null) {
            for (int i = 0; i < data.length; ++i) {
                StickerItem sticker = StickerItem.fromBundle(getApplicationContext(), data[i], imageLoader);
                sticker.setFocusBorder(false);
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    final void postProgressEvent(TwoImage content, int progress, String status, String resFilePath) {
        // Sticky, so a screen that subscribes mid-run still gets the latest progress.
        EventBus.getDefault().postSticky(new ProcessingProgressEvent(content, progress, status, resFilePath));
    }

    private void postDoneEvent(TwoImage content, String resFilePath) {
        EventBus.getDefault().removeStickyEvent(ProcessingProgressEvent.class);

        EventBus.getDefault().postSticky(new ProcessingDoneEvent(content, resFilePath));
    }

    private void postExceptionEvent(TwoImage content, Throwable e) {
        // content may be null here, when onHandleIntent rejects an intent without it.
        EventBus.getDefault().postSticky(new ProcessingExceptionEvent(content, e));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.wtf("ResultProcessor", "intent is null");
            return;
        } else {
            TwoImage content = intent.getParcelableExtra("com.norvenia.photwo.NewResultActivity.content");
            String resultPath = intent.getStringExtra("com.norvenia.photwo.NewResultActivity.path");
            // An empty path counts as missing; the failure is still posted, so listeners hear
            // about it.
            if (content == null || resultPath == null || resultPath.length() <= 0) {
                Log.e("ResultProcessor", "Process failed: " + content + "; path=" + resultPath);
                postExceptionEvent(content, new IllegalStateException("Can't find two images object"));
                return;
            }

            // Optional previous version of the collage, deleted once the new one is saved.
            TwoImage prevCollageVersion = intent.getParcelableExtra(Intent.EXTRA_REPLACING);

            processResult(content, resultPath, prevCollageVersion);
        }
    }

    void processResult(TwoImage content, String resultPath, TwoImage twoImageCollageBeforeEdit) {
        Set<String> temporaryFiles = new HashSet<String>(3);
        CollageStore store;

        // Events are reported against originalResult, the requested path, even when the output
        // moves to the source folder.
        String originalResult = resultPath;
        if (content.isCacheValid()) {
            resultPath = this.saveResult(content, resultPath, temporaryFiles);
            // When the output path did not move, the pre-edit collage is dropped from the flow:
            // nothing gets deleted and store.save receives true.
            if (resultPath.equals(originalResult)) {
                twoImageCollageBeforeEdit = null;
            }
        }

        // The InterruptedException that ends a cancelled run comes from inside this block. It is
        // swallowed below, and temporary files are still removed.
        try {
            ResultCallback progressCallback = new ResultCallback(this, content, originalResult);

            int memoryClass;
            try {
                // The value is the per-app heap class in megabytes; any failure gives -1, which
                // the loader and processor receive.
                memoryClass = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            }
            catch (Exception e){
                memoryClass = -1;
            }

            ArrayList<StickerItem> stickers = createStickers(content.getBundles(), memoryClass);
            // Tracked so that a failed or interrupted render deletes its partial output; the path
            // is removed from the set once MediaStore knows the file.
            temporaryFiles.add(resultPath);
            FrameUtils.onProcessingStarted();

            long startTime = System.currentTimeMillis();

            ImageFile imageFile = ImageProcessor.processImage(memoryClass, resultPath, content.getPath(), progressCallback, stickers, content.getCropRect(), content.getBackgroundRotation());

            try {
                Size size = BitmapLoader.getImageSize(resultPath);
                // The size is in pixels. For example, 3000 by 4000 gives 12,000,000, labelled
                // "12.0 MP". Locale.US keeps the decimal point a dot.
                int resultMp = size.height * size.width;
                String resultResolution = String.format(Locale.US, "%.1f MP", (float) resultMp / 1E6f);

                AnalyticsHelper.getTracker(getApplicationContext()).send(
                    new HitBuilders.TimingBuilder().setCategory("config_action")
                        .setValue(System.currentTimeMillis() - startTime)
                        .setVariable("processing_time")
                        .setLabel(resultResolution)
                        .build()
                );
            }
            catch (Exception e) {

            }

            //change version of current file
            content.setCachedPath(resultPath);
            // A positive version is incremented; zero or a negative one is replaced by the current
            // time in milliseconds.
            if (content.getVersion() > 0){
                content.incrementVersion();
            }
            else {
                content.setVersion(System.currentTimeMillis());
            }
            // The file is registered under the version just set.
            ImageFileUtils.registerInMediaStore(getContentResolver(), new File(resultPath), content.getVersion(), imageFile, content);
            temporaryFiles.remove(resultPath);

            store = new CollageStore(this.getApplicationContext());
            store.save(content, twoImageCollageBeforeEdit == null);
            new StickerStore(this).replaceStickers(content);

            // Clearing the set keeps the copy file, which content's path now names and the store
            // has saved.
            temporaryFiles.clear();

            if (twoImageCollageBeforeEdit != null) {
                // If the new result landed on the old collage's file, its cached path and uri are
                // cleared, so delete never gets the paths that now belong to the new result.
                if (resultPath.equals(twoImageCollageBeforeEdit.getCachedPath()))
                {
                    twoImageCollageBeforeEdit.setCachedPath(null);
                    twoImageCollageBeforeEdit.setUri(null);
                }
                store.delete(getContentResolver(), twoImageCollageBeforeEdit);
            }
            RateUsHelper.registerAction(getApplicationContext(), RateUsHelper.Action.CREATE_COLLAGE);
            // Posts a ProcessingDoneEvent after removing any sticky ProcessingProgressEvent.
            postDoneEvent(content, originalResult);

        } catch (InterruptedException ignored) {
            // processing was interrupted
        } catch (Throwable e) {
            e.printStackTrace();
            this.postExceptionEvent(content, e);
        } finally {
            // Runs on every exit; after a successful run the set is empty.
            for (String f : temporaryFiles) {
                new File(f).delete();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

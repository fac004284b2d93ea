/*
 * Hosts the collage editor fragment and sends the image back as the activity result, under the
 * same extra key CollageGallery reads. onCreate builds the fragment with two images: the stored
 * original, with its stickers, and a separate copy of the current image. Back presses first go to
 * an optional interceptor. Any change of the current image ends the activity with that image as
 * the result.
 */
package com.norvenia.photwo;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.fragments.EditorFragment;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.TutorialPrefs;
import com.norvenia.photwo.view.TutorialView;
import com.norvenia.photwo.view.TutorialView.TutorialScreen;

public class EditorActivity extends AbsResultActivity {

    /**
     * Set by a collaborator through setBackInterceptor. When its onBackPressed returns true, the
     * press is consumed and the editor stays open.
     */
    private BackInterceptor backInterceptor;

    private boolean fromCamera;

    /**
     * The result carries the current image, so a change made in the editor reaches the gallery's
     * onActivityResult.
     */
    private void returnResult() {
        Intent data = new Intent(this, CollageGallery.class);
        data.putExtra("EXTRA_TWO_IMAGE", getTwoImage());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the pinch tutorial when it has not been recorded as shown, or always when the caller
     * forces it. A given point repositions the tutorial's movable views.
     */
    public void showPinchTutorial(Point redDotPosition, boolean overridePreviousTutorialShows) {
        boolean shows = overridePreviousTutorialShows || !TutorialPrefs.isTutorialShown(getApplicationContext(), TutorialScreen.PINCH);
        if (shows) {
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            TutorialView view = new TutorialView(this, TutorialScreen.PINCH);
            if (redDotPosition != null) {
                view.layoutMoveViews(redDotPosition);
            }
            root.addView(view);
        }
    }

    public void setBackInterceptor(BackInterceptor interceptor) {
        this.backInterceptor = interceptor;
    }

    /**
     * Any change of the current image ends editing and returns that image.
     */
    @Override
    protected void onTwoImageChanged(TwoImage image) {
        returnResult();
    }

    @Override
    public void finish() {
        super.finish();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        // After finishing, the editor fragment is told to restore the original image.
        if (fragment != null && fragment instanceof EditorFragment) {
            ((EditorFragment) fragment).restoreOriginal();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissing a tutorial does not consume the press; back continues to the interceptor.
        TutorialView.dismissIfTutorial(findViewById(R.id.tutorial_view));

        // An interceptor that takes the back press keeps the activity open.
        if (backInterceptor == null || !backInterceptor.onBackPressed()) {
            returnResult();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        this.setContentView(R.layout.result_screen);

        fromCamera = CameraActivity.isImageCaptureIntent(getIntent());

        if (canSave()) {
            saveCurrentResult();
        }

        // The fragment is created only when none exists, since after recreation the fragment
        // manager brings it back.
        if (this.getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            EditorFragment fragment = new EditorFragment();
            Bundle args = new Bundle();
            if (getTwoImage() != null) {
                // The original starts as a copy of the current image. If its URI matches a stored
                // record, that record with its stickers is used instead, and a failure reading the
                // stickers ends the activity.
                TwoImage originalImage = getTwoImage().copyImage();
                if (originalImage.getUri() != null) {
                    CollageStore imageStore = new CollageStore(getApplicationContext());
                    TwoImage source = imageStore.findByUri(originalImage.getUri());
                    if (source != null) {
                        originalImage = source;
                        try {
                            StickerStore stickerStore = new StickerStore(getApplicationContext());
                            originalImage.setBundles(StickerStore.readStickers(getApplicationContext(), stickerStore.queryStickers(originalImage)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                }
                args.putParcelable("EXTRA_ORIGINAL_TWO_IMAGE", originalImage);
                // A second, separate copy, so the fragment gets a distinct object for each of its
                // two arguments.
                args.putParcelable("EXTRA_TWO_IMAGE", getTwoImage().copyImage());
            }
            fragment.setArguments(args);

            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, fragment, "EditorFragment")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

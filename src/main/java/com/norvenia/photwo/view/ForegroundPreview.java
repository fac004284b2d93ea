/*
 * An editable sticker view that holds one frame sticker: a CroppedImageSticker built from a
 * TwoImage's cropped bundle and placed in a frame view. addFrameSticker creates and selects the
 * sticker, and removeFrameSticker writes its state back into the same bundle. setFrame,
 * setAspectRatio and setParentRotation forward to the sticker. storeCroppedSticker copies a
 * cropped sticker into the image's last layer bundle.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.controls.CroppedImageSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickersImageView;
import com.norvenia.stickers.frames.Frame;

import java.util.Iterator;

public class ForegroundPreview extends StickersImageView {

    CroppedImageSticker frameSticker;
    private Bundle frameBundle;

    private TwoImage image;

    /**
     * Rotation of the parent layout, which setParentRotation also copies onto the frame sticker.
     */
    int parentRotation = 0;
    private FrameScrollListener frameScrollListener = new ForegroundFrameScrollListener(this);

    public ForegroundPreview(Context context) {
        super(context);
        initStickerListener();
    }

    public ForegroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStickerListener();
    }

    public ForegroundPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStickerListener();
    }

    private void initStickerListener()
    {
        setOnStickerStateChangeListener(new ForegroundStickersListener(this));
    }

    private float getSwipeFactor() {
        return 1.1f * getWidth();
    }

    public void storeCroppedSticker()
    {
        // Without an image given through setTwoImage, there is nowhere to store the sticker.
        if (image == null)
        {
            return;
        }

        // Searches from the end of the sticker list and stops at the first cropped sticker it
        // finds.
        Iterator<StickerItem> iterator = getStickers().descendingIterator();
        while (iterator.hasNext())
        {
            StickerItem item = iterator.next();
            if (item instanceof CroppedImageSticker)
            {
                Bundle croppedBundle = item.toBundle();
                // The copy points at the image's local file with a full crop, 0 to 1 on both axes,
                // so the saved layer uses the whole file rather than the sticker's earlier crop.
                RectF cropRect = new RectF(0, 0, 1, 1);
                croppedBundle.putParcelable("image_uri", Uri.parse("file://" + image.getLocalPath()));
                croppedBundle.putParcelable("crop", cropRect);
                Bundle[] bundles = image.getBundles();
                if (bundles != null && bundles.length > 0)
                {
                    // Overwrites the last entry of the image's own bundle array; when there are no
                    // bundles, nothing is stored.
                    bundles[bundles.length - 1] = croppedBundle;
                }
                break;
            }
        }
    }

    public void addFrameSticker(View frameView, TwoImage twoImage)
    {
        if (twoImage == null)
        {
            return;
        }
        
        Bundle frameStickerBundle = twoImage.getCroppedBundle();
        // Creates the cropped bundle on first use, so the sticker always has one to start from.
        if (frameStickerBundle == null)
        {
            twoImage.ensureCroppedBundle(getContext());
            frameStickerBundle = twoImage.getCroppedBundle();
        }

        // Kept so that removeFrameSticker writes into the same bundle object the sticker was built
        // from.
        frameBundle = frameStickerBundle;
        frameSticker = new CroppedImageSticker(getContext(), frameStickerBundle);
        frameSticker.setFrameView(frameView);
        // Drawn without a focus border and selected at once, so it can be moved straight away.
        frameSticker.setFocusBorder(false);
        addSticker(frameSticker);
        selectSticker(frameSticker);
    }

    /**
     * Takes the focus off the frame sticker once a shot is taken, which hands its place and frame
     * back to the image through removeFrameSticker.
     */
    public void clear() {
        if (clearFocusedSticker()) {
            invalidate();
        }
    }

    /**
     * Called when the frame sticker leaves the user's hands: its place, size, rotation and frame
     * are written into the cropped bundle it was made from, which keeps its image uri and crop.
     */
    void removeFrameSticker(CroppedImageSticker sticker) {
        if (frameBundle != null) {
            frameBundle.putAll(sticker.toBundle());
        }
    }

    public Frame getFrame() {
        return frameSticker == null ? null : frameSticker.getFrame();
    }

    public FrameScrollListener getFrameScrollListener() {
        return frameScrollListener;
    }

    public void setAspectRatio(float aspectRatio)
    {
        // Must follow addFrameSticker, since frameSticker is used here without a check;
        // setParentRotation has the same requirement.
        frameSticker.setAspectRatio(aspectRatio);
    }

    public void setFrame(Frame frame) {
        if (frameSticker != null) {
            frameSticker.setFrame(getContext(), frame);
        }
    }

    public void setParentRotation(int parentRotation) {
        this.parentRotation = parentRotation;
        frameSticker.parentRotation = parentRotation;
    }

    public void setTwoImage(TwoImage image) {
        // Read only by storeCroppedSticker.
        this.image = image;
    }
}

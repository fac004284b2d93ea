package com.norvenia.photwo;

import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;

/**
 * A captured photo with its camera side and whether it is the foreground shot. fileName and size
 * can be set later.
 */
class PhotoData {
    public final boolean isFrontCamera;
    public final byte[] data;
    public String fileName;
    public final boolean isForeground;
    public final TwoImage image;
    public Size size;

    PhotoData(boolean isFrontCamera, byte[] data, String fileName, boolean isForeground, TwoImage image) {
        this.isFrontCamera = isFrontCamera;
        this.data = data;
        this.fileName = fileName;
        this.isForeground = isForeground;
        this.image = image;
    }
}

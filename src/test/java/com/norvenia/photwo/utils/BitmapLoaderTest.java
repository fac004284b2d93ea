/*
 * Writes a real 40×30 JPEG, tags it with the EXIF orientation for a 90-degree turn, then checks
 * that BitmapLoader reports the stored pixel size and the rotation separately.
 */
package com.norvenia.photwo.utils;

import static org.junit.Assert.assertEquals;

import android.media.ExifInterface;

import com.norvenia.photwo.model.Size;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsSizeAndExifRotationOfJpeg() throws Exception {
        File jpeg = folder.newFile("shot.jpg");
        // ImageIO makes an actual JPEG file that ExifInterface can then rewrite in place.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Size size = BitmapLoader.getImageSize(jpeg.getAbsolutePath());
        // The size stays 40 by 30 despite the orientation tag, so the loader does not swap width
        // and height.
        assertEquals(40, size.width);
        assertEquals(30, size.height);
        assertEquals(90, BitmapLoader.getExifRotation(jpeg.getAbsolutePath()));
    }
}

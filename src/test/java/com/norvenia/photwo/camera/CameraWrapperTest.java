/*
 * Checks CameraWrapper's size choice against the CameraShadow camera, using a 1920x1080 view for
 * both cameras. The back camera must get 1920x1080 for both its picture and preview sizes, and the
 * front camera must get 1280x960 for both. Only the Parameters object filled by
 * configureCameraSize is inspected, so releasing each camera before the asserts is fine.
 */
package com.norvenia.photwo.camera;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.device.CameraShadow;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CameraShadow.class)
public class CameraWrapperTest {

    @Test
    public void backPictureFollowsTheViewRatioAndFrontPreviewEqualsItsPicture() {
        Camera back = CameraWrapper.openCamera(false);
        Camera.Parameters parameters = back.getParameters();
        CameraWrapper.configureCameraSize(false, false, parameters, 1920, 1080);
        back.release();
        assertEquals("1920x1080", parameters.get("picture-size"));
        assertEquals("1920x1080", parameters.get("preview-size"));

        Camera front = CameraWrapper.openCamera(true);
        parameters = front.getParameters();
        // The second argument is true here, matching the front camera opened above.
        CameraWrapper.configureCameraSize(false, true, parameters, 1920, 1080);
        front.release();
        assertEquals("1280x960", parameters.get("picture-size"));
        assertEquals("1280x960", parameters.get("preview-size"));
    }
}

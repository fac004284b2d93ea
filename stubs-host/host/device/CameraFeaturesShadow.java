// Stand-in for the device's feature list (PackageManager.hasSystemFeature) under Robolectric, for tests and the start only: the device has the back camera with autofocus and flash, and the front camera, that CameraShadow provides.
package host.device;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Every other feature is answered by Robolectric's package manager.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class CameraFeaturesShadow extends ShadowApplicationPackageManager {

    private static final List<String> CAMERA_FEATURES = Arrays.asList(
            PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
            PackageManager.FEATURE_CAMERA_AUTOFOCUS, PackageManager.FEATURE_CAMERA_FLASH,
            PackageManager.FEATURE_CAMERA_FRONT);

    @Override
    @Implementation
    protected boolean hasSystemFeature(String name) {
        // Listed camera features are present whatever else the package manager holds.
        return CAMERA_FEATURES.contains(name) || super.hasSystemFeature(name);
    }

    @Override
    @Implementation
    protected boolean hasSystemFeature(String name, int version) {
        // The version is ignored for camera features, so any version asked about answers true.
        // Both overloads are needed because callers may use either.
        return CAMERA_FEATURES.contains(name) || super.hasSystemFeature(name, version);
    }
}

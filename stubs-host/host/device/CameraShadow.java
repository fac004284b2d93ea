// Stand-in for the camera device (android.hardware.Camera) under Robolectric, for tests and the start only: a back and a front camera, each with its own sizes and modes, that focus at once and hand takePicture a real JPEG of the asked picture size.
package host.device;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Camera 0 faces back (sensor turned 90 degrees, autofocus with areas, flash, zoom); camera 1
 * faces front (sensor turned 270 degrees, fixed focus). Every open starts from the device's own
 * parameters. Callbacks arrive on the looper of the thread that opened the camera, or on the main
 * looper when that thread has none, as on a device. A camera that is open and not released is busy
 * for a second open within the same application.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    static final int BACK = 0;
    static final int FRONT = 1;

    private static final Map<Integer, Camera> openCameras = new HashMap<Integer, Camera>();
    private static Application openedIn;

    private Camera camera;
    private int cameraId;
    private Handler events;
    private Camera.AutoFocusMoveCallback moveCallback;

    @Implementation
    protected static int getNumberOfCameras() {
        registerCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        registerCameras();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Unknown camera ID");
        }
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    /**
     * Opens the first back-facing camera.
     */
    @Implementation
    protected static Camera open() {
        return open(BACK);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        registerCameras();
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Unknown camera ID");
        }
        synchronized (openCameras) {
            Application application = RuntimeEnvironment.getApplication();
            if (openedIn != application) {
                openCameras.clear();
                openedIn = application;
            }
            Camera held = openCameras.get(cameraId);
            if (held != null && !((ShadowCamera) Shadow.extract(held)).isReleased()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera camera = ShadowCamera.open(cameraId);
            CameraShadow shadow = (CameraShadow) Shadow.extract(camera);
            shadow.camera = camera;
            shadow.cameraId = cameraId;
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            shadow.events = new Handler(looper);
            camera.getParameters().unflatten(DeviceParameters.forCamera(cameraId));
            openCameras.put(cameraId, camera);
            return camera;
        }
    }

    private static void registerCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            addCameraInfo(BACK, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
            addCameraInfo(FRONT, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        }
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Implementation
    protected void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback callback) {
        moveCallback = callback;
    }

    /**
     * Autofocus always succeeds at once; a cancel before delivery drops the result.
     */
    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        events.post(new FocusDone(this));
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        sweepContinuousFocus();
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        sweepContinuousFocus();
    }

    /**
     * In continuous-picture mode a running preview moves the lens once and reports the start and
     * the end of the move.
     */
    private void sweepContinuousFocus() {
        Camera.Parameters parameters = getParameters();
        if (moveCallback != null && isPreviewing()
                && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) {
            events.post(new FocusMove(this, moveCallback, true));
            events.post(new FocusMove(this, moveCallback, false));
        }
    }

    /**
     * The picture is made at the picture size of the current parameters, turned by their rotation
     * the way a sensor turned against the scene sees it, and marked with that rotation in its EXIF
     * data. The preview stops, and the callbacks follow in the device's order: shutter, raw and
     * postview (no data), jpeg.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPictureSize();
        String rotation = parameters.get("rotation");
        byte[] data = PictureSource.takeJpeg(size.width, size.height,
                rotation == null ? 0 : Integer.parseInt(rotation), cameraId == FRONT);
        stopPreview();
        events.post(new PictureDelivery(this, shutter, raw, postview, jpeg, data));
    }

    static class FocusDone implements Runnable {
        final CameraShadow shadow;

        FocusDone(CameraShadow shadow) {
            this.shadow = shadow;
        }

        @Override
        public void run() {
            if (!shadow.isReleased() && shadow.hasRequestedAutoFocus()) {
                shadow.invokeAutoFocusCallback(true, shadow.camera);
            }
        }
    }

    static class FocusMove implements Runnable {
        final CameraShadow shadow;
        final Camera.AutoFocusMoveCallback callback;
        final boolean start;

        FocusMove(CameraShadow shadow, Camera.AutoFocusMoveCallback callback, boolean start) {
            this.shadow = shadow;
            this.callback = callback;
            this.start = start;
        }

        @Override
        public void run() {
            if (!shadow.isReleased()) {
                callback.onAutoFocusMoving(start, shadow.camera);
            }
        }
    }

    static class PictureDelivery implements Runnable {
        final CameraShadow shadow;
        final Camera.ShutterCallback shutter;
        final Camera.PictureCallback raw;
        final Camera.PictureCallback postview;
        final Camera.PictureCallback jpeg;
        final byte[] data;

        PictureDelivery(CameraShadow shadow, Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                        Camera.PictureCallback postview, Camera.PictureCallback jpeg, byte[] data) {
            this.shadow = shadow;
            this.shutter = shutter;
            this.raw = raw;
            this.postview = postview;
            this.jpeg = jpeg;
            this.data = data;
        }

        @Override
        public void run() {
            if (shadow.isReleased()) {
                return;
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, shadow.camera);
            }
            if (postview != null) {
                postview.onPictureTaken(null, shadow.camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, shadow.camera);
            }
        }
    }
}

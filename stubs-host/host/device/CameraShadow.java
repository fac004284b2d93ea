// Stand-in for the camera device (android.hardware.Camera) under Robolectric, for tests and the start only: a back and a front camera, each with its own sizes and modes, that focus at once and hand takePicture a real JPEG of the asked picture size, with the orientation and GPS of its parameters in the EXIF.
package host.device;

import android.app.Application;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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

    /**
     * Holds the last camera opened per id, so a second open can tell whether it is still held.
     */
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
            // A new Application means a new test. Cameras recorded under an earlier one are
            // forgotten, so one left open there does not make this open fail.
            if (openedIn != application) {
                openCameras.clear();
                openedIn = application;
            }
            Camera held = openCameras.get(cameraId);
            // A released camera can be opened again. A held one fails, as on a device.
            if (held != null && !((ShadowCamera) Shadow.extract(held)).isReleased()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera camera = ShadowCamera.open(cameraId);
            CameraShadow shadow = (CameraShadow) Shadow.extract(camera);
            shadow.camera = camera;
            shadow.cameraId = cameraId;
            // Callbacks are posted to the opener's looper. A thread without one, such as a plain
            // test thread, gets the main looper.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            shadow.events = new Handler(looper);
            // This writes into the object getParameters returns. The device defaults last only
            // while that object is the camera's own parameters, and each open overwrites any
            // earlier changes.
            camera.getParameters().unflatten(DeviceParameters.forCamera(cameraId));
            openCameras.put(cameraId, camera);
            return camera;
        }
    }

    private static void registerCameras() {
        // Registers on the first use by any entry point, and again whenever the count reads 0, so
        // ids 0 and 1 always exist before they are checked.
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
        // super records the request. FocusDone later checks it, so a cancelAutoFocus before the
        // post runs drops the result.
        super.autoFocus(callback);
        events.post(new FocusDone(this));
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        // Switching into continuous-picture while previewing starts a sweep, just as starting the
        // preview in that mode does.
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
            // Posted in this order, so the callback always sees start (true) before end (false).
            events.post(new FocusMove(this, moveCallback, true));
            events.post(new FocusMove(this, moveCallback, false));
        }
    }

    /**
     * The picture is made at the picture size of the current parameters, turned by their rotation
     * the way a sensor turned against the scene sees it, and marked with that rotation in its EXIF
     * data, with the GPS tags of the parameters when they hold a location. The preview stops, and the callbacks follow in the device's order: shutter, raw and
     * postview (no data), jpeg.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = getParameters();
        Camera.Size size = parameters.getPictureSize();
        // No rotation parameter means 0. A value that is not an integer throws
        // NumberFormatException here.
        String rotation = parameters.get("rotation");
        byte[] data = PictureSource.takeJpeg(size.width, size.height,
                rotation == null ? 0 : Integer.parseInt(rotation), cameraId == FRONT);
        // Both latitude and longitude must be set. Altitude, time and method are each optional.
        if (parameters.get("gps-latitude") != null && parameters.get("gps-longitude") != null) {
            data = withGps(data, parameters);
        }
        // The preview is stopped before any callback runs, so the app must restart it to take
        // another shot.
        stopPreview();
        events.post(new PictureDelivery(this, shutter, raw, postview, jpeg, data));
    }

    /**
     * Writes the GPS parameters into the JPEG's EXIF as a device's camera does: latitude and
     * longitude as degrees, minutes and seconds with their hemisphere, the altitude with its sign,
     * the fix time in UTC and the processing method.
     */
    private static byte[] withGps(byte[] jpeg, Camera.Parameters parameters) {
        File file = null;
        try {
            file = File.createTempFile("shot", ".jpg");
            Files.write(file.toPath(), jpeg);
            // This ExifInterface works on a file path, hence the temporary file. It is deleted in
            // the finally even when writing fails.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            double latitude = Double.parseDouble(parameters.get("gps-latitude"));
            double longitude = Double.parseDouble(parameters.get("gps-longitude"));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
            String altitude = parameters.get("gps-altitude");
            if (altitude != null) {
                double meters = Double.parseDouble(altitude);
                // Example: an altitude of -12.3456 m becomes "12346/1000" with ref "1" (below sea
                // level).
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(meters) * 1000) + "/1000");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, meters < 0 ? "1" : "0");
            }
            String timestamp = parameters.get("gps-timestamp");
            if (timestamp != null) {
                // gps-timestamp is in seconds since the epoch, and Date takes milliseconds.
                Date time = new Date(Long.parseLong(timestamp) * 1000);
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, utc("yyyy:MM:dd", time));
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, utc("HH:mm:ss", time));
            }
            String method = parameters.get("gps-processing-method");
            if (method != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, method);
            }
            exif.saveAttributes();
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException("camera: the GPS data cannot be written", e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private static String degrees(double value) {
        // The sign is dropped here because the hemisphere goes in the matching REF tag. Example:
        // 48.8584 gives 48 degrees, then 0.8584 × 60 = 51.504 gives 51 minutes, then 0.504 × 60 =
        // 30.24 seconds, which is "48/1,51/1,302400/10000".
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        long seconds = Math.round((value - minutes) * 60 * 10000);
        return degrees + "/1," + minutes + "/1," + seconds + "/10000";
    }

    private static String utc(String pattern, Date time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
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
        /**
         * The callback is captured when the event is posted, so replacing it later does not
         * redirect moves already queued.
         */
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
            // A camera released before delivery gets no callbacks at all.
            if (shadow.isReleased()) {
                return;
            }
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                // Raw and postview are always handed null data. Only jpeg receives the picture.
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

/*
 * Static helpers for camera setup. They open a camera and read its orientation through the cache
 * and orientation classes, choose a preview view class by API level, fit a size into view bounds,
 * and choose matching preview and picture sizes. configureCameraSize reads both supported-size
 * lists for the chosen camera. It picks sizes with selectors based on aspect ratio, area or a 4:3
 * height rule, then writes the pair into the given Camera.Parameters. The selectors log their
 * result and return null instead of throwing when their list is null or empty.
 */
package com.norvenia.photwo.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.norvenia.photwo.camera.cache.CachedCameraInfo;
import com.norvenia.photwo.camera.cache.CameraCache;
import com.norvenia.photwo.camera.orientation.CameraOrientation;

import java.util.ArrayList;
import java.util.List;

public class CameraWrapper {

    public static int getCameraDisplayOrientation(Activity activity, boolean front) {
        return CameraOrientation.getDisplayOrientation(activity, front);
    }

    /**
     * Any exception from the orientation lookup is printed and reported as 0 degrees.
     */
    public static int getCameraOrientation(boolean front, int deviceOrientation) {
        try {
            return CameraOrientation.getCaptureOrientation(front, deviceOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when opening fails, so callers must check the result before use.
     */
    public static Camera openCamera(boolean front) {
        Camera camera = null;
        try {
            camera = CameraCache.openCamera(front);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    public static View createCameraPreview(Context context, CameraHolder cameraHolder) {
        View preview;
        // Devices below API 14 get the older preview class; API 14 and above get the newer one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CameraLogger.logClassMessage(CameraWrapper.class, "obtainCameraPreview CameraPreviewApi8");
            preview = new CameraPreviewApi8(context, cameraHolder);
        } else {
            CameraLogger.logClassMessage(CameraWrapper.class, "obtainCameraPreview CameraPreviewApi14");
            preview = new CameraPreviewApi14(context, cameraHolder);
        }
        return preview;
    }

    public static int[] getFittedSize(int measuredWidth, int measuredHeight, int width, int height) {
        return computeFittedSize(measuredWidth, measuredHeight, width, height);
    }

    /**
     * Scales the size to fit inside viewW x viewH at its own aspect ratio, touching the view on
     * one side; a size already equal to the view is returned unchanged. Example: view 1080x1920
     * and size 1920x1080 (ratio 1.78) give a width-fitted height of 1080/1.78 = 607 and a
     * height-fitted width of 1.78*1920 = 3413. Since 1920 >= 607 the width is pinned to 1080,
     * returning 1080x607.
     */
    private static int[] computeFittedSize(int viewW, int viewH, int width, int height) {
        float ratio = (float) width / height;

        // Fit the size into the view bounds keeping its aspect ratio
        if (width != viewW || height != viewH) {
            height = (int) (viewW / ratio);
            width = (int) (ratio * viewH);
            // When the width-fitted height fits vertically, the width is pinned to the view.
            // Otherwise the height is pinned and the ratio-derived width stays.
            if (viewH >= height) {
                width = viewW;
            } else {
                height = viewH;
            }
        }
        return new int[]{width, height};
    }

    /**
     * width and height are the view size. fitForRecord forces a 4:3 target and the shared-size
     * path.
     */
    public static void configureCameraSize(boolean fitForRecord, boolean isFront,
            Camera.Parameters parameters, int width, int height)
    {
        List<Camera.Size> previewSizes = getSupportedSizes(isFront, true);
        List<Camera.Size> pictureSizes = getSupportedSizes(isFront, false);

        float viewRatio = fitForRecord ? (4f / 3f) : ((float) width / height);

        int[] pictureSize;
        int[] previewSize;

        // Back camera for stills: the picture size follows the view ratio. The preview is then
        // picked to match the picture's ratio, with an area near the view's pixel count.
        if (!isFront && !fitForRecord) {
            pictureSize = pickSizeByAspect(pictureSizes, viewRatio);
            previewSize = pickSizeByAreaAndAspect(previewSizes, (float) pictureSize[0] / pictureSize[1], height * width);
        } else {
            // Front camera or recording: only sizes offered for both preview and picture are
            // considered, so one size can serve both.
            List<Camera.Size> intersection = intersectSizes(previewSizes, pictureSizes);
            pictureSize = fitForRecord ? pickPictureSize(intersection) : pickSizeByAspect(intersection, viewRatio);
            // A null picture size here means no shared sizes or no match. The preview is then chosen by
            // ratio, and the picture by the area nearest to it.
            if (pictureSize != null) {
                previewSize = pictureSize;
            } else {
                previewSize = pickSizeByAspect(previewSizes, viewRatio);
                pictureSize = pickSizeByArea(pictureSizes, previewSize[0], previewSize[1]);
            }
        }

        parameters.setPreviewSize(previewSize[0], previewSize[1]);
        parameters.setPictureSize(pictureSize[0], pictureSize[1]);
    }

    /**
     * Keeps the sizes of the first list that also occur in the second, in first-list order, using
     * Camera.Size equality on width and height. Returns null, not an empty list, when nothing is
     * shared.
     */
    private static List<Camera.Size> intersectSizes(List<Camera.Size> sizes, List<Camera.Size> others) {
        List<Camera.Size> intersection = new ArrayList<>();

        for (Camera.Size size : sizes) {
            if (others.contains(size)) {
                intersection.add(size);
            }
        }

        return intersection.size() == 0 ? null : intersection;
    }

    /**
     * preview=true reads the preview sizes; false reads the picture sizes. Returns null when the
     * camera gives no list.
     */
    private static List<Camera.Size> getSupportedSizes(boolean isFront, boolean preview) {

        // The cached info holds both lists for the chosen camera. The chosen list object is
        // returned after each entry is logged.
        CachedCameraInfo supportedResolutions = CameraCache.getCameraInfo(isFront);

        List<Camera.Size> sizes = preview ? supportedResolutions.previewSizes : supportedResolutions.pictureSizes;

        if (sizes == null) {
            Log.e("CameraWrapper", "Failed to retrieve supported resolutions.");
        } else {
            Log.d("CameraWrapper", sizes.size() + " supported resolutions :");
            for (Camera.Size s : sizes) {
                Log.d("CameraWrapper", "\t" + s.width + "x" + s.height);
            }
        }

        return sizes;
    }

    /**
     * Pick picture size from supported picture resolutions
     *
     * @param sizes List of supported picture resolutions
     *
     * @return picture resolution, or <code>null</code> if none is found
     */
    private static int[] pickPictureSize(List<Camera.Size> sizes) {
        int[] resolution = null;
        if (sizes != null) {
            Camera.Size pictureSize = null;
            for (Camera.Size size : sizes) {
                // Accepts sizes near 4:3. With the ratio 3, 3*(width/4) is the height of a 4:3
                // frame, and the real height may miss it by less than MAX_FAILURE (10%) of the
                // width. 4000x3000 passes (diff 0, limit 400); 1920x1080 fails (diff 360, limit
                // 192).
                if (Math.abs(MAGICAL_ASPECT_RATIO * (size.width / 4f) - size.height) < MAX_FAILURE * size.width) {
                    // The first accepted size seeds the candidate; comparing it with itself below
                    // changes nothing.
                    if (pictureSize == null) {
                        pictureSize = size;
                    }
                    // Prefers the tallest height under 2200. A taller size below 2200 replaces the
                    // candidate, and while the candidate is over 2200 any shorter size replaces
                    // it. Heights 3000, 1536, 2448 in that order: 3000 seeds, 1536 replaces it,
                    // 2448 is rejected, leaving 1536.
                    if (pictureSize.height > 2200
                        && size.height < pictureSize.height
                        || pictureSize.height < size.height
                        && size.height < 2200)
                    {
                        pictureSize = size;
                    }
                    Log.i("CameraWrapper", "Considered picture size: " + size.width + " " + size.height);
                    Log.i("CameraWrapper", "Candidate picture size: " + pictureSize.width + " " + pictureSize.height);
                }
            }
            // Null is returned for a null list or when no size is near 4:3.
            if (pictureSize != null) {
                Log.i("CameraWrapper", "Selected picture size: " + pictureSize.width + " " + pictureSize.height);
                resolution = new int[]{pictureSize.width, pictureSize.height};
            } else {
                Log.e("CameraWrapper", "No supported picture size found");
            }
        }

        return resolution;
    }

    /**
     * Tolerance for the 4:3 test, as a fraction of the width.
     */
    private static final float MAX_FAILURE = 0.1f;
    /**
     * Multiplied by a quarter of the width to give the height of a 4:3 frame.
     */
    private static final float MAGICAL_ASPECT_RATIO = 3f;

    // Picks the size closest to the aspect ratio, falling back to the one closest to 8 MP; null on failure
    private static int[] pickSizeByAspect(List<Camera.Size> sizes, float aspectRatio) {
        int[] resolution = null;
        try {
            int MAX_AREA = 8_000_000;
            int diff = Integer.MAX_VALUE;
            int bestDiff = diff;
            float bestRatioDiff = Float.MAX_VALUE;
            int minArea = 2_000_000; // Area of an acceptable resolution
            Camera.Size closestArea = null;
            Camera.Size bestMatch = null;
            // A null list throws here, and an empty list fails at the fallback below; either way
            // the catch block makes the method return null.
            for (Camera.Size size : sizes) {
                int areaDiff = Math.abs(MAX_AREA - size.width * size.height);
                if (areaDiff < diff) {
                    diff = areaDiff;
                    closestArea = size;
                }
                float ratioDiff = Math.abs((float) size.width / size.height - aspectRatio);
                // A size wins if its ratio is no worse and its area is nearer 8 MP than the
                // current best, or if its ratio is strictly better and it has at least 2 MP. Both
                // bests start at their maximum, so the first size is taken. Target 1.333 with
                // 4000x3000 then 3264x2448: both ratios match exactly. 3264x2448 (7,990,272 px,
                // 9,728 from 8 MP) replaces 4000x3000 (4,000,000 off).
                if ((ratioDiff <= bestRatioDiff && areaDiff < bestDiff)
                    || ((ratioDiff < bestRatioDiff) && (size.width * size.height) >= minArea)) {
                    bestDiff = areaDiff;
                    bestRatioDiff = ratioDiff;
                    bestMatch = size;
                }
            }
            if (bestMatch != null) {
                resolution = new int[]{bestMatch.width, bestMatch.height};
            } else {
                resolution = new int[]{closestArea.width, closestArea.height};
            }
            Log.d("CameraWrapper", "resolution selection done (" + resolution[0] + ", " + resolution[1] + ")");
        } catch (Exception e) {
            Log.e("CameraWrapper", "resolution selection failed");
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Works like pickSizeByAspect but with a caller-given target area, which is 600,000 when not
     * positive. A size with a better ratio but a farther area wins only if its ratio improves by
     * more than 0.1 and it has at least 600,000 px.
     */
    private static int[] pickSizeByAreaAndAspect(List<Camera.Size> sizes, float aspectRatio, int desiredArea) {
        int[] resolution = null;
        try {
            int DESIRED_AREA = desiredArea > 0 ? desiredArea : 600_000;
            int diff = Integer.MAX_VALUE;
            int bestDiff = diff;
            float bestRatioDiff = Float.MAX_VALUE;
            int minArea = 600_000; // Area of an acceptable resolution
            Camera.Size closestArea = null;
            Camera.Size bestMatch = null;
            for (Camera.Size size : sizes) {
                int areaDiff = Math.abs(DESIRED_AREA - size.width * size.height);
                if (areaDiff < diff) {
                    diff = areaDiff;
                    closestArea = size;
                }
                float ratioDiff = Math.abs((float) size.width / size.height - aspectRatio);
                // ratioGain is positive when this size's ratio is closer than the current best.
                float ratioGain = bestRatioDiff - ratioDiff;

                // Example: picture ratio 1.333 and a 1080x1920 view (2,073,600 px). 1920x1080
                // comes first and wins on area (diff 0, ratio off by 0.444). 1440x1080 then
                // improves the ratio by 0.444 > 0.1 with 1,555,200 px, so it replaces it.
                if ((ratioGain >= 0 && areaDiff < bestDiff) || (ratioGain > 0.1f && size.width * size.height >= minArea)) {
                    bestDiff = areaDiff;
                    bestRatioDiff = ratioDiff;
                    bestMatch = size;
                }
            }
            if (bestMatch != null) {
                resolution = new int[]{bestMatch.width, bestMatch.height};
            } else {
                resolution = new int[]{closestArea.width, closestArea.height};
            }
            Log.d("CameraWrapper", "resolution selection done (" + resolution[0] + ", " + resolution[1] + ")");
        } catch (Exception e) {
            Log.e("CameraWrapper", "resolution selection failed");
            e.printStackTrace();
        }

        return resolution;
    }

    /**
     * Pick resolution from list of supported resolutions that is closest to the specified size
     *
     * @param sizes  list of resolutions
     * @param width  target size width
     * @param height target size height
     *
     * @return picked resolution
     */
    private static int[] pickSizeByArea(List<Camera.Size> sizes, int width, int height) {
        // Puts the larger side first so the target is compared in landscape order.
        if (height > width) {
            int t = width;
            width = height;
            height = t;
        }

        width = Math.max(width, height);
        height = Math.min(width, height);

        int[] resolution = null;
        try {
            int bestAreaDiff = Integer.MAX_VALUE;
            int area = width * height;
            Camera.Size closestArea = null;
            Camera.Size bestMatch = null;
            // An exact width and height match ends the loop; otherwise the size with the nearest
            // pixel count is kept. Target 1440x1080 (1,555,200 px) with 1600x1200 and 1280x960:
            // there is no exact match, the differences are 364,800 and 326,400, so 1280x960 is
            // picked. A null or empty list ends in the catch block and returns null.
            for (Camera.Size size : sizes) {
                int areaDiff = Math.abs(area - size.width * size.height);
                if (areaDiff < bestAreaDiff) {
                    bestAreaDiff = areaDiff;
                    closestArea = size;
                }
                if (size.width == width && size.height == height) {
                    bestMatch = size;
                    break;
                }
            }
            if (bestMatch != null) {
                resolution = new int[]{bestMatch.width, bestMatch.height};
            } else {
                resolution = new int[]{closestArea.width, closestArea.height};
            }
            Log.d("CameraWrapper", "resolution selection done (" + resolution[0] + ", " + resolution[1] + ")");
        } catch (Exception e) {
            Log.e("CameraWrapper", "resolution selection failed");
            e.printStackTrace();
        }
        return resolution;
    }
}

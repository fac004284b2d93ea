// Stand-in for the camera device's own parameter set (the HAL's defaults), read by CameraShadow on every open.
package host.device;

/**
 * Flattened Camera.Parameters of the two cameras. The back camera has 4:3 and 16:9 sizes up to
 * 5 MP, autofocus with one focus and metering area, continuous focus, flash and a 30-step zoom;
 * the front camera has smaller sizes and a fixed focus.
 */
final class DeviceParameters {

    private static final String COMMON = "picture-format=jpeg;picture-format-values=jpeg"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp,yv12"
            + ";preview-frame-rate=30;preview-frame-rate-values=15,24,30"
            + ";preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000),(30000,30000)"
            + ";jpeg-quality=95;jpeg-thumbnail-width=320;jpeg-thumbnail-height=240;jpeg-thumbnail-quality=90"
            + ";rotation=0;whitebalance=auto;whitebalance-values=auto,daylight,cloudy-daylight,incandescent"
            + ";exposure-compensation=0;min-exposure-compensation=-4;max-exposure-compensation=4"
            + ";exposure-compensation-step=0.5";

    private static final String BACK = ";picture-size=2592x1944"
            + ";picture-size-values=2592x1944,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480"
            + ";preview-size=1280x960;preview-size-values=1920x1080,1280x960,1280x720,800x480,640x480,320x240"
            + ";focus-mode=auto;focus-mode-values=auto,continuous-picture,infinity,macro"
            + ";max-num-focus-areas=1;max-num-metering-areas=1"
            + ";flash-mode=auto;flash-mode-values=off,auto,on,torch"
            + ";focal-length=3.5;horizontal-view-angle=62;vertical-view-angle=48";

    private static final String FRONT = ";picture-size=1280x960"
            + ";picture-size-values=1280x960,1280x720,640x480"
            + ";preview-size=640x480;preview-size-values=1280x960,1280x720,640x480,320x240"
            + ";focus-mode=fixed;focus-mode-values=fixed"
            + ";max-num-focus-areas=0;max-num-metering-areas=0"
            + ";focal-length=2.0;horizontal-view-angle=70;vertical-view-angle=55";

    private DeviceParameters() {
    }

    static String forCamera(int cameraId) {
        if (cameraId == CameraShadow.FRONT) {
            // The front camera gets 4 zoom steps, the back camera 30.
            return COMMON + FRONT + zoom(4);
        }
        return COMMON + BACK + zoom(30);
    }

    /**
     * Zoom steps from 1x up to 4x, as percentages.
     */
    private static String zoom(int maxZoom) {
        StringBuilder ratios = new StringBuilder();
        // The loop yields maxZoom + 1 ratios, one for each zoom index 0..maxZoom. maxZoom must be
        // positive, since 0 divides by zero.
        for (int i = 0; i <= maxZoom; i++) {
            if (i > 0) {
                ratios.append(',');
            }
            // Example: maxZoom 30 gives 100, 110, …, 400, and maxZoom 4 gives 100, 175, 250, 325,
            // 400. For other values the integer division truncates.
            ratios.append(100 + 300 * i / maxZoom);
        }
        return ";zoom-supported=true;smooth-zoom-supported=false;zoom=0;max-zoom=" + maxZoom
                + ";zoom-ratios=" + ratios;
    }
}

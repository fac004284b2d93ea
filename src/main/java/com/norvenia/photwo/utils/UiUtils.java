/*
 * Static Android helpers for the camera and photo screens: unit conversion, a sticker limit based
 * on heap size, file URIs and read grants, toasts styled with a hint background, translucent
 * system bars, window brightness, camera GPS tags, deferred view removal, stream copying, and
 * checks on activity, file and network state. The methods do not depend on one another except for
 * the toast helpers, which share setHintBackground, and the file copy, which uses copyStream. The
 * class keeps no state.
 */
package com.norvenia.photwo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvenia.photwo.UserPreference;
import com.norvenia.photwo.camera.selfie_collage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UiUtils {

    public static int dpToPx(int dp) {
        // System display metrics are used instead of a Context's, so per-context configuration
        // overrides are ignored.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The float result is truncated: at density 1.5, 15 dp gives 22.5, which becomes 22 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Picks the sticker limit from the per-app heap limit in MB: up to 32 gives 3, up to 64 gives 5, up
     * to 128 gives 8, and anything larger gives 10. Any failure falls back to the smallest size,
     * 3.
     */
    public static int getMaxStickers(Context context) {
        try {
            int memory = getMemoryClass(context);
            if (memory <= 32) {
                return 3;
            } else if (memory <= 64) {
                return 5;
            } else if (memory <= 128) {
                return 8;
            }
            return 10;
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }

    private static int getMemoryClass(Context context) {
        // getMemoryClass returns the approximate per-app heap limit in megabytes.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static Intent grantUriPermissions(Context context, Intent intent, Uri fileUri) {
        // Below API 11 the intent is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The flag passes read access to whichever activity ends up handling the intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT,
                // which are the ones startActivity can launch.
                List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo target : targets) {
                    // Each package that can resolve the intent also gets an explicit grant, so any
                    // of them can read the file.
                    context.grantUriPermission(target.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Throwable e) {
                // On any failure the intent is still returned, with the read flag already added.
                e.printStackTrace();
            }
        }
        return intent;
    }

    public static Point getScreenSize(WindowManager wm) {
        Point p = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13 and higher getSize fills the point directly; older versions use the
            // deprecated width and height getters.
            wm.getDefaultDisplay().getSize(p);
        } else {
            Display d = wm.getDefaultDisplay();
            p.set(d.getWidth(), d.getHeight());
        }
        return p;
    }

    public static Uri getFileUri(Context context, File file) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return Uri.fromFile(file);
        } else {
            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared in the manifest. A file outside that provider's configured
            // paths makes getUriForFile throw IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
    }

    public static Uri toUri(String path) {
        // Both null and "" return null; any other string is parsed as it is, without validation.
        return !TextUtils.isEmpty(path) ? Uri.parse(path) : null;
    }

    public static SparseBooleanArray copySparseBooleanArray(SparseBooleanArray array) {
        if(array == null) {
            return null;
        } else {
            // Locking on the source array blocks writers that synchronize on the same object while
            // the copy is made.
            synchronized(array) {
                SparseBooleanArray clone = new SparseBooleanArray(array.size());
                int size = array.size();
                for (int index = 0; index < size; index++) {
                    // keyAt returns keys in ascending order, so each append adds to the end of the
                    // copy.
                    clone.append(array.keyAt(index), array.valueAt(index));
                }
                return clone;
            }
        }
    }

    public static Toast showToast(Context context, int resId, int duration) {
        // The background is replaced before show() so the toast appears already styled.
        Toast toast = setHintBackground(Toast.makeText(context, resId, duration));
        toast.show();
        return toast;
    }

    public static Toast showToast(Context context, String text, int duration) {
        Toast toast = setHintBackground(Toast.makeText(context, text, duration));
        toast.show();
        return toast;
    }

    public static Toast setHintBackground(Toast toast) {
        toast.getView().setBackgroundResource(R.drawable.hint_bg);
        return toast;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static File getFileInDir(Context context, String name) {
        // The app-specific external directory can be null when shared storage is unavailable, and
        // internal storage is used in that case. Only the File object is built; nothing is created
        // on disk.
        File directory = context.getExternalFilesDir(null);

        if(directory == null) {
            directory = context.getFilesDir();
        }

        return new File(directory, name);
    }

    public static boolean isJellyBean17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void init() {
    }

    /**
     *
     * Stretch the container view behind translucent status and navigation bars
     *
     * @param activity The current Activity
     */
    public static void setTranslucentBars(Activity activity, int statusBarColor, int navigationBarColor) {
        // The framework boolean is found by name; an id of 0 means the device has no such
        // resource, and the window is left unchanged.
        int resId = activity.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
        if (resId != 0 && activity.getResources().getBoolean(resId)) {
            Window w = activity.getWindow();
            // Above KitKat, meaning API 21 or higher, the window draws its own bar backgrounds in
            // the given colors; on older devices with the resource, translucent bar flags are
            // used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                w.setFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                try {
                    // The colors are set through reflection, and any failure leaves the default
                    // bar colors in place.
                    Window.class.getDeclaredMethod("setNavigationBarColor", int.class).invoke(w, navigationBarColor);
                    Window.class.getDeclaredMethod("setStatusBarColor", int.class).invoke(w, statusBarColor);
                } catch (Throwable ignored) {}
                int flags = w.getDecorView().getSystemUiVisibility();
                // These flags let the content lay out behind the navigation bar while keeping
                // insets stable when the bars change.
                w.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            } else {
                w.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public static void setScreenBrightness(Activity activity, boolean fullBrightness) {
        try {
            // Full brightness, 1.0, is used directly when asked for, and also when the boost
            // preference is on but the system reading cannot be used.
            float brightness = 1.0f;
            if(!fullBrightness) {
                boolean increase = UserPreference.isBrightnessIncreaseEnabled(activity.getApplicationContext());
                if(!increase) {
                    // Without the boost, BRIGHTNESS_OVERRIDE_NONE leaves the system level in place
                    // unless a manual reading below replaces it.
                    brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }
                try {
                    // The mode defaults to automatic when unset, so only a confirmed manual mode
                    // reads the system level.
                    if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC !=
                            Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ) {
                        int sysBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
                        // Readings are accepted only in the range 1 to 255. For example, 102 gives
                        // 0.4, and with the boost on it gives 0.9.
                        if (sysBrightness > 0 && sysBrightness < 256) {
                            brightness = sysBrightness / 255f;
                            if(increase) {
                                brightness += 0.5f;
                            }
                            // The cap keeps boosted values within range: 204 gives 0.8 plus 0.5,
                            // which becomes 1.0.
                            brightness = Math.min(1f, brightness);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The window attributes are read, changed and written back, because changing the
            // fetched copy alone does not update the window.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = brightness;
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGpsLocation(Camera.Parameters parameters, Location location) {
        // Earlier GPS data is cleared first, so a call without a location does not leave old
        // coordinates in place.
        parameters.removeGpsData();
        // The timestamp is in seconds and defaults to now; it is replaced below only by a nonzero
        // fix time.
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // A position of exactly 0,0 is treated as no fix, and no coordinates are set.
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

            if (hasLatLon) {
                Log.d("Utils", "Set gps location");
                parameters.setGpsLatitude(lat);
                parameters.setGpsLongitude(lon);
                // The provider name is uppercased, so "gps" becomes "GPS".
                parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
                if (location.hasAltitude()) {
                    parameters.setGpsAltitude(location.getAltitude());
                } else {
                    // Altitude is set to 0 when the location has none, so the altitude field is
                    // always set.
                    parameters.setGpsAltitude(0);
                }

                long fixTimeMillis = location.getTime();
                if (fixTimeMillis != 0) {
                    // Fix time is in milliseconds, so 1500 ms becomes 1 s.
                    parameters.setGpsTimestamp(fixTimeMillis / 1000);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void animateLayoutChange(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // If the parent is not a ViewGroup, the cast fails and the error is caught and
                // printed like any other failure.
                TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeViewDelayed(ViewGroup parent, View child) {
        // The call does nothing on any thread other than the main thread, or when either view is
        // null.
        if(parent != null && child != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The new Handler is tied to the current looper, which here is the main one, so the
            // removal runs after the current message has finished.
            new Handler().post(new RemoveViewRunnable(parent, child));
        }
    }

    public static void copyStreamToFile(InputStream inputStream, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so the file ends up holding only the
            // copied bytes.
            outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
        } finally {
            if (null != outputStream) {
                // copyStream closes only the input, so the output is closed here, even when the
                // copy fails.
                outputStream.close();
            }
        }
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            // Data is copied in 10240-byte chunks, so memory use stays fixed whatever the stream
            // length.
            byte[] buffer = new byte[10240];
            int numRead;
            do {
                numRead = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (numRead <= 0) break;
                outputStream.write(buffer, 0, numRead);
            } while (true);
        } finally {
            if (inputStream != null) {
                // The input stream is always closed, even after an error; the output stream stays
                // open and belongs to the caller.
                inputStream.close();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed. Below API 17 only isFinishing is checked, because
        // isDestroyed does not exist there.
        return activity == null ||
                activity.isFinishing() || (isJellyBean17() && activity.isDestroyed());
    }

    public static boolean canCreateFile(Context context, File file, File dir) {
        // If the directory is not writable, the method returns false without trying to open the
        // file.
        if(dir.canWrite()) {
            ParcelFileDescriptor pfd = null;
            try {
                // Mode "wa" opens the file for append, which creates it when missing but never
                // truncates it, so the check can leave behind an empty file.
                pfd = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "wa");
                return true;
            } catch (Exception e) {
                Log.d("Utils", "No write access to file: " + file, e);
            } finally {
                if(pfd != null) {
                    try {
                        // Errors while closing are ignored, so the result depends only on whether
                        // the open succeeded.
                        pfd.close();
                    } catch (Throwable ex) {}
                }
            }
        }
        return false;
    }

    public static boolean isEmpty(Uri uri) {
        // Both null and Uri.EMPTY count as empty.
        return (uri == null || Uri.EMPTY.equals(uri));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The method returns true whenever an active network record exists; its connection state
        // is not read. The call needs the ACCESS_NETWORK_STATE permission.
        return activeNetworkInfo != null;
    }
}

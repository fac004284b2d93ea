/*
 * Runs camera commands on the looper thread of CameraManager: each message code selects one call
 * on owner.camera, and results or failures go back through owner fields such as parameters and
 * reconnectException. Callers waiting on owner.callLock are released by the open at the end of
 * handleMessage. Every synchronous message reaches that open even when its call throws, because
 * the Throwable catch only logs. Codes 5, 6, 21 and 23 return early on success and on failure, so
 * those fire-and-forget requests never touch the lock.
 */
package com.norvenia.photwo.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

class CameraHandler extends Handler {

    /**
     * Shared state holder; camera is read here on the handler thread, while
     * CameraManager.openCamera assigns it on the caller's thread.
     */
    final CameraManager owner;

    CameraHandler(CameraManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    /**
     * Casts the untyped message payload to a SurfaceTexture and rethrows IOException unchecked, so
     * the outer catch logs it like any other failure.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setPreviewTextureOnThread(Object surfaceTexture) {
        try {
            owner.camera.setPreviewTexture((SurfaceTexture) surfaceTexture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void enableShutterSoundOnThread(boolean enabled) {
        owner.camera.enableShutterSound(enabled);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // Clearing camera and cameraProxy means any later message that reaches
                // owner.camera throws NullPointerException, which is logged, and synchronous
                // senders are still released.
                case 1: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage RELEASE");
                    owner.camera.release();
                    owner.camera = null;
                    owner.cameraProxy = null;
                    break;
                }

                // Resets reconnectException before trying, so once the lock opens a null value
                // means this attempt succeeded and a stored IOException means it failed.
                case 2: {
                    // reconnect
                    owner.reconnectException = null;
                    try {
                        owner.camera.reconnect();
                    } catch (IOException ex) {
                        owner.reconnectException = ex;
                    }
                    break;
                }

                case 3: {
                    owner.camera.unlock();
                    break;
                }

                case 4: {
                    owner.camera.lock();
                    break;
                }

                case 5: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_PREVIEW_TEXTURE_ASYNC");
                    setPreviewTextureOnThread(msg.obj);
                    return;
                }

                case 6: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage START_PREVIEW_ASYNC");
                    owner.camera.startPreview();
                    return; // Do not unblock.
                }

                case 7: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage STOP_PREVIEW");
                    owner.camera.stopPreview();
                    break;
                }

                case 10: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage AUTO_FOCUS");
                    owner.camera.autoFocus((Camera.AutoFocusCallback) msg.obj);
                    break;
                }

                case 11: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage CANCEL_AUTO_FOCUS");
                    owner.camera.cancelAutoFocus();
                    break;
                }

                case 12: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_AUTO_FOCUS_MOVE_CALLBACK");
                    owner.applyAutoFocusMoveCallback(owner.camera, msg.obj);
                    break;
                }

                // arg1 carries the degrees packed by CameraHolder.setDisplayOrientation; arg2 is
                // unused.
                case 13: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_DISPLAY_ORIENTATION");
                    owner.camera.setDisplayOrientation(msg.arg1);
                    break;
                }

                case 18: {
                    owner.camera.setErrorCallback((Camera.ErrorCallback) msg.obj);
                    break;
                }

                case 19: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_PARAMETERS");
                    owner.camera.setParameters((Camera.Parameters) msg.obj);
                    break;
                }
                // A handler message cannot return a value, so the parameters are parked in
                // owner.parameters for the blocked caller to pick up after the lock opens.
                case 20: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage GET_PARAMETERS");
                    owner.parameters = owner.camera.getParameters();
                    break;
                }

                case 21: {
                    CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_PARAMETERS_ASYNC");
                    owner.camera.setParameters((Camera.Parameters) msg.obj);
                    return; // Do not unblock
                }

                // Because the looper handles messages in order, blocking on this no-op returns
                // only after every message queued before it has been handled.
                case 22: {
                    // no operation, only unblocks
                    break;
                }

                case 23: {
                    try {
                        CameraLogger.logClassMessage(CameraManager.class, "handleMessage SET_PREVIEW_DISPLAY_ASYNC");
                        owner.camera.setPreviewDisplay((SurfaceHolder) msg.obj);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return; // Do not unblock
                }

                // Only arg1 == 1 enables the shutter sound; 0 or any other value disables it.
                case 25: {
                    enableShutterSoundOnThread(msg.arg1 == 1);
                    break;
                }

                // Codes without a case, such as 8, 9 or 14, land in the catch below and, not being
                // async codes, still open the lock.
                default: {
                    throw new RuntimeException(
                            "Invalid CameraProxy message=" + msg.what);
                }
            }
        } catch (Throwable throwable) {
            CameraLogger.logClassException(CameraManager.class, "handleMessage", throwable);
            throwable.printStackTrace();
            // A failed async message leaves the lock alone too: its sender does not wait.
            if (msg.what == 5 || msg.what == 6 || msg.what == 21 || msg.what == 23) return;
        }
        // Reached by every message except the four async codes, so a blocked sender wakes up
        // whether its camera call succeeded or threw.
        owner.callLock.open();
    }
}

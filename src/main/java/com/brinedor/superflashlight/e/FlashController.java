/*
 * Switches the camera flash as a torch and picks one of two paths on each call. From API 23 it
 * calls CameraManager.setTorchMode for camera "0" and records the result in torchOn. Below that it
 * opens the legacy Camera, sets the flash mode and keeps a preview running on an offscreen
 * SurfaceTexture. The toggle, on, off, release and query methods first check for the flash
 * feature, and a missing flash or a failed call is reported through MessageCallback and, in some
 * methods, FlashListener; a failure also releases the legacy camera so the next call reopens it.
 * registerCallbacks attaches torch and availability callbacks on a background thread, torch
 * changes are forwarded to NotificationService, and unregisterCallbacks detaches them.
 */
package com.brinedor.superflashlight.e;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;

import com.brinedor.superflashlight.LightApplication;
import com.brinedor.superflashlight.service.NotificationService;

@TargetApi(Build.VERSION_CODES.M)
public class FlashController {

    public static final String FLASH_NOT_SUPPORTED = "The flash is not supported!";
    public static final String FLASH_UNAVAILABLE = "Flash Light unavailable!";
    /**
     * Sent through MessageCallback for any exception raised during a flash operation, whatever its
     * cause.
     */
    public static final String CAMERA_PERMISSION_DENIED = "CAMERA permission not granted!";
    private static final String TAG = "PhoneSettingsManager";

    /**
     * Torch state as last set by this class on API 23 and up; it is not read back from the system,
     * and the torch callback does not update it.
     */
    private boolean torchOn = false;
    /**
     * Legacy path only. It is true from the first startPreview until releaseCamera or a failure.
     */
    boolean previewStarted = false;

    private Camera camera;
    /**
     * Legacy path only: the preview target of the held camera, released with it.
     */
    private SurfaceTexture previewTexture;
    /**
     * Cached by getCameraManager and reassigned from it on each use.
     */
    private CameraManager cameraManager;
    private CameraManager.TorchCallback torchCallback;
    private CameraManager.AvailabilityCallback availabilityCallback;
    /**
     * Set once registration succeeds, so later registerCallbacks calls do nothing.
     */
    private boolean callbacksRegistered = false;
    /**
     * Looper for the CameraManager callbacks, created lazily by ensureHandler.
     */
    private Handler handler;


    private FlashListener listener;

    private MessageCallback messageCallback;

    public boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Flips the torch. From API 23 the target is the negation of torchOn, so the first call after
     * construction turns it on. On the legacy path the camera's current flash mode decides: torch
     * mode switches to off, and any other mode switches to torch and starts the preview if it is
     * not already running.
     */
    public void toggleFlash(Context context) {

        try {
            if(!hasFlash(context)) {

                notifyMessage(FLASH_NOT_SUPPORTED);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraManager = getCameraManager(context);

                // torchOn changes only after setTorchMode returns, so a failed call leaves the
                // recorded state as it was.
                cameraManager.setTorchMode("0", !torchOn);

                torchOn = !torchOn;

            } else {
                if (camera == null) {
                    // The camera opened here is kept for later calls and is released only through
                    // releaseCamera or closeCamera.
                    camera = Camera.open();
                }

                Camera.Parameters param = camera.getParameters();
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode())) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                    if (!previewStarted) {

                    }
                } else {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(param);
                    if (!previewStarted) {
                        // The preview runs on an offscreen texture, created once per held camera;
                        // previewStarted stops a second texture being made while one is in use.
                        previewTexture = new SurfaceTexture(0);
                        camera.setPreviewTexture(previewTexture);
                        camera.startPreview();
                        previewStarted = true;
                    }
                }
            }
        } catch (Exception e) {
            // Releasing the camera makes the next call try Camera.open() again.
            closeCamera();
            e.printStackTrace();
            Log.e(TAG, FLASH_UNAVAILABLE);
            notifyMessage(CAMERA_PERMISSION_DENIED);
        }
    }

    /**
     * Turns the torch on. On the legacy path it changes the mode and starts the preview only when
     * the camera is not already in torch mode, so repeated calls change nothing. A missing flash
     * or any failure also calls the listener.
     */
    public void turnOn(Context context) {

        LightLog.logError("打开手电筒");
        try{
            if(!hasFlash(context)) {

                notifyMessage(FLASH_NOT_SUPPORTED);

                notifyListener();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraManager = getCameraManager(context);

                cameraManager.setTorchMode("0", true);

                torchOn = true;

            } else {

                if (camera == null) {
                    camera = Camera.open();
                }

                Camera.Parameters parameters = camera.getParameters();

                if (parameters == null) {
                    // Null parameters end the call without any message or listener call.
                    return;
                }

                String mode = parameters.getFlashMode();

                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera.setParameters(parameters);

                    if (!previewStarted) {
                        previewTexture = new SurfaceTexture(0);
                        camera.setPreviewTexture(previewTexture);
                        camera.startPreview();
                        previewStarted = true;
                    }
                }
            }
        } catch (Exception e) {
            notifyListener();
            closeCamera();
            e.printStackTrace();
            Log.e(TAG, FLASH_UNAVAILABLE);
            notifyMessage(CAMERA_PERMISSION_DENIED);
        }
    }

    /**
     * Calls the listener if one is set; used on the missing-flash and failure paths.
     */
    private void notifyListener() {
        if(listener != null){
            listener.onNotify();
        }
    }

    public void turnOff(Context context) {

        LightLog.logError("关闭手电筒");

        turnOff(context, true);
    }

    /**
     * Turns the torch off, and notifyListener decides whether the listener hears about a missing
     * flash or a failure. On the legacy path only the flash mode changes, and the camera and its
     * preview stay held until releaseCamera.
     */
    public void turnOff(Context context,boolean notifyListener) {

        try{
                if(!hasFlash(context)) {

                    notifyMessage(FLASH_NOT_SUPPORTED);

                    if(notifyListener){
                        notifyListener();
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    cameraManager = getCameraManager(context);

                    cameraManager.setTorchMode("0", false);

                    torchOn = false;

                } else {
                    if (camera == null) {
                        camera = Camera.open();
                    }

                    Camera.Parameters parameters = camera.getParameters();
                    String mode = parameters.getFlashMode();

                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    }
                }


        } catch (Exception e) {
            if(notifyListener) {
                notifyListener();
            }
            closeCamera();
            e.printStackTrace();
            Log.e(TAG, FLASH_UNAVAILABLE);
            notifyMessage(CAMERA_PERMISSION_DENIED);
        }
    }

    public void releaseCamera(Context context){
        releaseCamera(context, true);
    }

    public void releaseCamera(Context context,boolean notifyListener){
        // Cleared before anything else so it is false even when the rest of the call fails.
        previewStarted = false;

        try{

            if(!hasFlash(context)) {

                notifyMessage(FLASH_NOT_SUPPORTED);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                cameraManager = getCameraManager(context);

                cameraManager.setTorchMode("0", false);

                torchOn = false;

            } else {

                if (camera == null) {
                    // When no camera is held, one is opened only so it can be switched off and
                    // released.
                    camera = Camera.open();
                }

                if(camera != null){
                    Camera.Parameters parameters = camera.getParameters();

                    if(parameters != null){
                        String mode = parameters.getFlashMode();

                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                        }
                    }

                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    // Also releases the preview texture and resets previewStarted; the camera is
                    // already null by this point.
                    closeCamera();
                }

            }
        } catch (Exception e) {
            closeCamera();
            e.printStackTrace();
            Log.e(TAG, FLASH_UNAVAILABLE);
            notifyMessage(CAMERA_PERMISSION_DENIED);
        }

    }

    /**
     * Legacy path: releases a held camera and its preview target, so that the next call opens the
     * camera and starts the preview again.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewStarted = false;
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    /**
     * Builds the two callbacks. The torch callback turns every change of torch state for any
     * camera into an open or close command for NotificationService, whichever app made the change;
     * the availability callbacks only call through to the base class.
     */
    private void createCallbacks() {
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeUnavailable(String cameraId) {
                super.onTorchModeUnavailable(cameraId);

                LightLog.logError("cameraId = "+cameraId+" onTorchModeUnavailable");
            }

            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                LightLog.logError("cameraId = "+cameraId+" onTorchModeChanged enabled = "+enabled);

                try{
                    if(enabled){
                        //开
                        NotificationService.sendCommand(LightApplication.getInstance(), NotificationService.ACTION_OPEN_FLASH_STYLE);
                    }else{
                        //关
                        NotificationService.sendCommand(LightApplication.getInstance(), NotificationService.ACTION_CLOSE_FLASH_STYLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };


        availabilityCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(@NonNull String cameraId) {
                super.onCameraAvailable(cameraId);
            }

            @Override
            public void onCameraUnavailable(@NonNull String cameraId) {
                super.onCameraUnavailable(cameraId);
            }
        };
    }

    /**
     * Registers both callbacks once, and only from API 23, with delivery on the background handler
     * thread. The callbacks are created anew right before registration, so they are the objects
     * that unregisterCallbacks later removes.
     */
    public void registerCallbacks(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !callbacksRegistered) {
                cameraManager = getCameraManager(context);
                if(cameraManager != null) {
                    createCallbacks();
                    ensureHandler();
                    cameraManager.registerTorchCallback(torchCallback, handler);
                    cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
                    callbacksRegistered = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread; this class never
     * quits the thread, and later registrations reuse it.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PhoneSettingsManager", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Unregisters each callback that is still set and then nulls it, so a repeated call skips that
     * step. An IllegalArgumentException from the system is recorded as two analytics events
     * carrying its message and the OS release string.
     */
    public void unregisterCallbacks(Context context) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callbacksRegistered) {
                cameraManager = getCameraManager(context);
                if(cameraManager != null && torchCallback != null) {
                    cameraManager.unregisterTorchCallback(torchCallback);
                    torchCallback = null;
                }

                if(cameraManager != null && availabilityCallback != null) {
                    cameraManager.unregisterAvailabilityCallback(availabilityCallback);
                    availabilityCallback = null;
                }
            }

        }catch(IllegalArgumentException e){
            e.printStackTrace();

            if(e != null) {

                try{
                    EventLogger.logEvent("取消torchCallback注册失败", "Exception", e.getMessage());
                    EventLogger.logEvent("取消torchCallback注册失败", "系统版本", ""+ Build.VERSION.RELEASE);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(FlashListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the torch state. From API 23 it returns the tracked torchOn; on the legacy path it
     * reads the flash mode, opening the camera when needed and keeping it open. A missing flash or
     * any error yields false.
     */
    public boolean isTorchOn(Context context) {

        // This local shadows the field, and this.torchOn below is the tracked state.
        boolean torchOn = false;

        try{

            if(!hasFlash(context)) {

                notifyMessage(FLASH_NOT_SUPPORTED);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                torchOn = this.torchOn;
            } else {
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                String mode = parameters.getFlashMode();

                torchOn = Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            }
        } catch (Exception e) {
            closeCamera();
            e.printStackTrace();
            Log.e(TAG, FLASH_UNAVAILABLE);
        }

        return torchOn;
    }

    /**
     * Looks up the camera service once through the application context and caches it; below API 21
     * it returns whatever is cached, which is null unless an earlier call set it.
     */
    private CameraManager getCameraManager(Context context) {
        if (cameraManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        }

        return cameraManager;
    }

    private void notifyMessage(String msg) {
        if (messageCallback != null) {
            messageCallback.onMessage(msg);
        }
    }

    /**
     * Called when the device has no flash or a switch attempt fails, where the method in use
     * notifies.
     */
    public interface FlashListener {
        void onNotify();
    }

    /**
     * Receives one of the message constants defined above.
     */
    public interface MessageCallback {
        void onMessage(String msg);
    }


}

/*
 * Wraps android.hardware.Camera static calls: counting and opening cameras, checking for a front
 * or back camera by scanning each id's CameraInfo, and copying facing and orientation into
 * CameraInfo2. getCameraDisplayOrientation combines the display's rotation with the sensor
 * orientation it gets from getCameraInfo.
 */
package com.brinodex.instafusion.gpuimage;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras through android.hardware.Camera: which exist, opening one, and the
 * rotation its preview needs on the current display.
 */
public class CameraHelper {

    /**
     * The context is not kept; every method works through Camera statics.
     */
    public CameraHelper(final Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(final int id) {
        return Camera.open(id);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasCamera(final int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first camera with the wanted facing; if there is none, the result is false.
        for (int id = 0; id < getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only facing and orientation out of the platform info.
     */
    public void getCameraInfo(final int cameraId, final CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Degrees the preview turns clockwise to stand upright on the display. The front camera is
     * not mirrored here: the caller flips its preview horizontally.
     */
    public int getCameraDisplayOrientation(final Activity activity, final int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // A rotation value outside the four constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: a sensor orientation of 270 on a display turned 90 gives (270 + 90) %
            // 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back camera: a sensor of 90 on a display of 270 gives (90 - 270 + 360) % 360 = 180;
        // adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Mutable holder that getCameraInfo fills in.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}

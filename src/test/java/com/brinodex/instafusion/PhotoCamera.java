package com.brinodex.instafusion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;

/**
 * The device's camera for every test (robolectric.properties names it, so the suite keeps one
 * configuration): it focuses at once, fails to open while {@link #busy}, and each picture is the
 * next JPEG a test put in {@link #photos} (empty bytes when there is none).
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static final ArrayDeque<byte[]> photos = new ArrayDeque<>();
    /** While true, opening a camera fails as it does when another app holds it. */
    static boolean busy;
    @RealObject
    Camera camera;

    @Implementation
    protected static Camera open(int id) {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(id);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(photos.isEmpty() ? new byte[0] : photos.remove(), camera);
    }
}

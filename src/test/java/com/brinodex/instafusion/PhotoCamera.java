package com.brinodex.instafusion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;

/**
 * The device's camera for every test (robolectric.properties names it, so the suite keeps one
 * configuration): it focuses at once, and each picture is the next JPEG a test put in
 * {@link #photos} (empty bytes when there is none).
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static final ArrayDeque<byte[]> photos = new ArrayDeque<>();
    @RealObject
    Camera camera;

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(photos.isEmpty() ? new byte[0] : photos.remove(), camera);
    }
}

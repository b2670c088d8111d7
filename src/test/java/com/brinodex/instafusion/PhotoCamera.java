package com.brinodex.instafusion;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for every test (robolectric.properties names it, so the suite keeps one
 * configuration): a picture is the JPEG a test put in {@link #photo}.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static byte[] photo = new byte[0];

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(photo, null);
    }
}

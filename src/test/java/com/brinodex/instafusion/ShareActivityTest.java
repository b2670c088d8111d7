/*
 * Starts ShareActivity with a 60×40 magenta blend, JPEG-compressed into the extras along with its
 * size. It checks that Save writes exactly one file, twice that size, into the InstaFusion folder
 * on external storage. It also checks that Share and Email send a file written there.
 */
package com.brinodex.instafusion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** ShareActivity, started as Main's share button starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ShareActivity share;

    @Before
    public void startWithABlend() {
        // One solid colour, so any pixel can be checked after the JPEG round trip and the resize.
        Bitmap blend = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blend.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        blend.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Intent intent = new Intent().putExtra("BlendedBitmap", stream.toByteArray())
                .putExtra("OrgWidth", 60).putExtra("OrgHeight", 40);
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static File onlySaved() {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "InstaFusion").listFiles();
        // Exactly one file, so each test must start with an empty folder and write only once.
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void saveWritesTheBlendAtTwiceItsSizeIntoTheInstaFusionFolder() {
        share.galleryBtn.performClick();

        assertEquals("Image Saved!", ShadowToast.getTextOfLatestToast());
        Bitmap written = BitmapFactory.decodeFile(onlySaved().getPath());
        // 60×40 doubled gives 120×80, and the magenta is checked at the centre, (60, 40).
        assertEquals(120, written.getWidth());
        assertEquals(80, written.getHeight());
        Photos.assertColor(Color.MAGENTA, written.getPixel(60, 40));
    }

    @Test
    public void shareSendsTheWrittenFileAndEmailOffersAChooser() {
        share.shareBtn.performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the same file that was saved, as a file Uri.
        assertEquals(Uri.fromFile(onlySaved()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.emailBtn.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("InstaFusion Android", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The emailed attachment is also the doubled image, 120 px wide.
        assertEquals(120, BitmapFactory.decodeFile(attached.getPath()).getWidth());
    }
}

package com.brinodex.instafusion;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The start: hosts the screens' fragments in R.id.container, opening on the splash, and keeps the
 * images the blend screens share.
 */
public class MainActivity extends ActionBarActivity {

    public static Bitmap resizedImage1, resizedImage2, resultantImage;
    public static String imagePath1, imagePath2, splitpicImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SplashFragment(), "Splash")
                    .commit();
        }
    }
}

/*
 * Stand-in for the crop screen of the simple-crop-image library (eu.janmuller.android.simplecropimage),
 * which no package registry serves: only what this app calls. It shows the image at IMAGE_PATH,
 * the person drags a rectangle over it (held to ASPECT_X:ASPECT_Y when both are set) and taps
 * Save: the crop is written back to IMAGE_PATH as a JPEG and the result is RESULT_OK with
 * IMAGE_PATH. Save without a rectangle keeps the whole image; Cancel gives RESULT_CANCELED.
 * SCALE is accepted; the crop keeps the image's own pixels.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    private String path;
    private Bitmap image;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(IMAGE_PATH);
        image = BitmapFactory.decodeFile(path);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, getIntent().getIntExtra(ASPECT_X, 0), getIntent().getIntExtra(ASPECT_Y, 0));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button("Cancel"), new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(button("Save"), new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(final String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.equals("Save")) {
                    save();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        return button;
    }

    private void save() {
        Rect crop = cropView.crop();
        Bitmap result = crop.isEmpty() ? image
                : Bitmap.createBitmap(image, crop.left, crop.top, crop.width(), crop.height());
        try (FileOutputStream out = new FileOutputStream(path)) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }

    /** The image fitted into the view, and the rectangle dragged from touch down to the finger. */
    private class CropView extends View {
        private final int aspectX, aspectY;
        private final Paint frame = new Paint();
        private float downX, downY, x, y;

        CropView(Context context, int aspectX, int aspectY) {
            super(context);
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
            frame.setColor(Color.YELLOW);
        }

        /** The image's place in the view. */
        private RectF shown() {
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            float w = image.getWidth() * scale, h = image.getHeight() * scale;
            return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }

        /** The dragged rectangle in view coordinates, kept to the aspect and inside the image. */
        private RectF dragged() {
            float dx = x - downX, dy = y - downY;
            if (aspectX > 0 && aspectY > 0) {
                dy = Math.signum(dy) * Math.abs(dx) * aspectY / aspectX;
            }
            RectF r = new RectF(Math.min(downX, downX + dx), Math.min(downY, downY + dy),
                    Math.max(downX, downX + dx), Math.max(downY, downY + dy));
            return r.intersect(shown()) ? r : new RectF();
        }

        /** The dragged rectangle in the image's pixels. */
        Rect crop() {
            RectF shown = shown(), r = dragged();
            float scale = image.getWidth() / shown.width();
            Rect crop = new Rect(Math.round((r.left - shown.left) * scale), Math.round((r.top - shown.top) * scale),
                    Math.round((r.right - shown.left) * scale), Math.round((r.bottom - shown.top) * scale));
            return crop.intersect(0, 0, image.getWidth(), image.getHeight()) ? crop : new Rect();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(image, null, shown(), null);
            canvas.drawRect(dragged(), frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            x = event.getX();
            y = event.getY();
            invalidate();
            return true;
        }
    }
}

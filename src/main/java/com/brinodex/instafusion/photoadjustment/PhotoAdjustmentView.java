package com.brinodex.instafusion.photoadjustment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of PhotoAdjustmentActivity as layers, the last one on top and selected. One finger
 * moves the selected layer; two scale and rotate it about the point between them.
 */
public class PhotoAdjustmentView extends View {
    /** Bottom to top. */
    private final List<Layer> layers = new ArrayList<Layer>();
    private int screenWidth, screenHeight;
    private int drawStatus;
    /** The last touch: its pointer count, the point between the first two fingers, their distance and angle. */
    private int lastPointers;
    private float lastX, lastY, lastSpan, lastAngle;

    private static class Layer {
        final Bitmap bitmap;
        /** The place of its image in the order the images were added. */
        final int number;
        /** Null until init places the layer. */
        Matrix matrix;
        /** Null while the images are unloaded. */
        BitmapDrawable drawable;

        Layer(Bitmap bitmap, int number) {
            this.bitmap = bitmap;
            this.number = number;
        }

        void load(Context context) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public PhotoAdjustmentView(Context context) {
        super(context);
    }

    /** Adds each image as a new layer on top. */
    public void addImages(Bitmap... images) {
        for (Bitmap image : images) {
            layers.add(new Layer(image, layers.size()));
        }
    }

    /** The screen size the layers are laid out against. */
    public void scaleFactor(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** Fits each layer not yet placed into the screen, centred, and loads it. */
    public void init(Context context) {
        for (Layer layer : layers) {
            if (layer.matrix == null) {
                int w = layer.bitmap.getWidth(), h = layer.bitmap.getHeight();
                float scale = Math.min((float) screenWidth / w, (float) screenHeight / h);
                layer.matrix = new Matrix();
                layer.matrix.setScale(scale, scale);
                layer.matrix.postTranslate((screenWidth - scale * w) / 2, (screenHeight - scale * h) / 2);
                layer.load(context);
            }
        }
    }

    public void loadImages(Context context) {
        for (Layer layer : layers) {
            layer.load(context);
        }
        invalidate();
    }

    /** Lets the drawables go; the layers keep their images and places. */
    public void unloadImages() {
        for (Layer layer : layers) {
            layer.drawable = null;
        }
    }

    /** Brings layer i to the top as the selected one; IndexOutOfBoundsException if there is none. */
    public void selectLayerAtPossition(int i) {
        layers.add(layers.remove(i));
        invalidate();
    }

    /**
     * What the next draws leave out: 0 nothing, 1 the first image, 2 the second, 3 the first and
     * third, 4 the second and fourth.
     */
    public void setDrawStatus(int status) {
        drawStatus = status;
    }

    private boolean isHidden(int number) {
        return drawStatus > 2 ? number % 2 == drawStatus - 3 : number == drawStatus - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(screenWidth, widthMeasureSpec), resolveSize(screenHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Layer layer : layers) {
            if (layer.drawable != null && !isHidden(layer.number)) {
                canvas.save();
                canvas.concat(layer.matrix);
                layer.drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layers.isEmpty()) {
            return false;
        }
        int pointers = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0), span = 0, angle = 0;
        if (pointers > 1) {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            x += dx / 2;
            y += dy / 2;
        }
        // A finger put down or lifted starts the gesture afresh from this event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
            Matrix matrix = layers.get(layers.size() - 1).matrix;
            matrix.postTranslate(x - lastX, y - lastY);
            if (pointers > 1) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        lastPointers = pointers;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}

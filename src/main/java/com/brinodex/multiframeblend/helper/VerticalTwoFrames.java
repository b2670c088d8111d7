/*
 * Shows two images stacked, split by a horizontal divider the user can drag up and down.
 * onSizeChanged stores the size, and init builds blank bitmaps, the paints, two half-height rects
 * and the divider path, then strokes the path into a hidden mask for hit-testing. The image
 * setters and setBlurWidth go through setSmallLBitmap, which crops the images to the rects and
 * passes them to NativeSideBlur. onDraw rebuilds the composite through resultImage each frame, and
 * onTouchEvent moves the rects and line during a drag. The setters read the rects, so a first size
 * change must come before them.
 */
package com.brinodex.multiframeblend.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brinodex.multiframeblend.NativeSideBlur;

public class VerticalTwoFrames extends View {


    /**
     * Full-size source images; init fills both with blank view-sized bitmaps, and the setters
     * replace them.
     */
    private Bitmap lBitmap;
    private Bitmap rBitmap;
    /**
     * Mutable crops made by setSmallLBitmap; smallRBitmap stays null until a second image is set,
     * and it is only read when isTwoImage is true.
     */
    private Bitmap smallLBitmap;
    private Bitmap smallRBitmap;
    private Paint lBitmapPaint;
    private Paint rBitmapPaint;
    /**
     * Draws into the mask only; it is never drawn on screen.
     */
    private Paint mPaint;
    /**
     * Draws the visible divider; it turns white while the divider is pressed.
     */
    private Paint mDisplayPaint;
    private Canvas mMaskCanvas;
    private Path mPath;
    private Bitmap mMaskBitmap;
    Bitmap resultBitmap;
    private Paint mPlaceholderPaint;
    private boolean showPath;
    /**
     * Only the value 2 updates the rects during a drag, with the first image above the divider.
     */
    private int selectedFrame = 2;

    /**
     * Parts above and below the divider, both spanning the full width; mTopRect ends and
     * mButtomRect starts at the divider y.
     */
    private Rect mTopRect;
    private Rect mButtomRect;
    /**
     * View size copied in onSizeChanged; init and the drag bounds read it.
     */
    int width;
    int height;
    /**
     * isOneImage is set by setlBitmap and isTwoImage by setrBitmap; this class never sets either
     * back to false.
     */
    private boolean isTwoImage;
    private boolean isOneImage;
    /**
     * Blur width in dp, converted in setSmallLBitmap and reset to 0 by every init.
     */
    private int blurWidth;

    public VerticalTwoFrames(Context context) {
        super(context);
    }

    public VerticalTwoFrames(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTwoFrames(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        blurWidth = 0;
        showPath = true;
        // mMaskBitmap is never shown. The divider is drawn into it 30dp wide in opaque black, so
        // touches within about 15dp of the visible 10dp line can grab it.
        mMaskBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        // View-sized blank bitmaps give the first crop below something to cut from before an image
        // is set.
        lBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        rBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskBitmap);
        mPath = new Path();
        lBitmapPaint = new Paint(Paint.DITHER_FLAG);
        rBitmapPaint = new Paint();
        rBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // For height 1920 the top rect covers y 0 to 960 and the bottom 960 to 1920; an odd height
        // gives the bottom part the extra row.
        mButtomRect = new Rect(0, height/2, width, height);
        mTopRect = new Rect(0, 0, width, height/2);
        // A crop of the blank image, so resultImage can draw before any image is set.
        smallLBitmap = Bitmap.createBitmap(lBitmap, mTopRect.left, mTopRect.top, mTopRect.width(), mTopRect.height());


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // At density 2.0 this is 60 px, a 30 px grab band above and below the divider.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(px);
        mPaint.setXfermode(null);
        mPaint.setMaskFilter(null);
        mPaint.setPathEffect(null);
        mPaint.setAlpha(0xff);
        mPaint.setColor(Color.BLACK);


        mDisplayPaint = new Paint();
        mDisplayPaint.setAntiAlias(true);
        mDisplayPaint.setDither(true);
        mDisplayPaint.setStyle(Paint.Style.STROKE);
        mDisplayPaint.setStrokeJoin(Paint.Join.ROUND);
        mDisplayPaint.setStrokeCap(Paint.Cap.ROUND);
        int displayLineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mDisplayPaint.setStrokeWidth(displayLineWidth);
        mDisplayPaint.setXfermode(null);
        mDisplayPaint.setMaskFilter(null);
        mDisplayPaint.setPathEffect(null);
        mDisplayPaint.setAlpha(0xff);
        mDisplayPaint.setColor(Color.BLACK);

        mPlaceholderPaint = new Paint();
        mPlaceholderPaint.setAntiAlias(true);
        mPlaceholderPaint.setDither(true);
        // Half-transparent grey, filled over the bottom rect only while no image has been set.
        mPlaceholderPaint.setColor(Color.argb(127, 127, 127, 127));
        mPlaceholderPaint.setStyle(Paint.Style.FILL);

        // Places the divider at mid-height and strokes it into the mask so the first press can
        // find it.
        mPath.moveTo(0, height/2);
        mPath.lineTo(width, height/2);
        mMaskCanvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before init, which builds the rects and path from them.
        width = w;
        height = h;
        init();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Marking one image present stops resultImage from drawing the grey placeholder.
     */
    public void setlBitmap(Bitmap lBitmap) {
        this.lBitmap = lBitmap;
        isOneImage = true;
        setSmallLBitmap();
        invalidate();
    }

    /**
     * Crops lBitmap to mTopRect and, once a second image is set, rBitmap to mButtomRect, each
     * copied to a new mutable ARGB_8888 bitmap. createBitmap throws if a rect reaches past its
     * source, so set images must be at least the view's size.
     */
    public void setSmallLBitmap() {
        Bitmap smallLBitmapT = Bitmap.createBitmap(lBitmap, mTopRect.left, mTopRect.top, mTopRect.width(), mTopRect.height());
        smallLBitmap = smallLBitmapT.copy(Bitmap.Config.ARGB_8888, true);
        if (isTwoImage) {
            Bitmap smallRBitmapT = Bitmap.createBitmap(rBitmap, mButtomRect.left, mButtomRect.top, mButtomRect.width(), mButtomRect.height());
            smallRBitmap = smallRBitmapT.copy(Bitmap.Config.ARGB_8888, true);
            // Converts dp to pixels, e.g. 8dp at density 2.5 gives 20.0f.
            float blurPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, blurWidth, getResources().getDisplayMetrics());
            NativeSideBlur.getTSideBlurBitmap(smallLBitmap, rBitmap, blurPx);
            // mTopRect.height() is the divider y, e.g. 960 for a centred split at height 1920.
            NativeSideBlur.getBSideBlurBitmap(smallRBitmap, lBitmap, mTopRect.height(), blurPx);
        }
    }

    /**
     * Marks the second image present, so setSmallLBitmap also crops it and resultImage draws it.
     */
    public void setrBitmap(Bitmap rBitmap) {
        this.rBitmap = rBitmap;
        isTwoImage = true;
        setSmallLBitmap();
        invalidate();
    }

    /**
     * Re-crops but doesn't invalidate, so the new width shows on the next redraw.
     */
    public void setBlurWidth(int blurWidth){
        this.blurWidth = blurWidth;
        setSmallLBitmap();
    }

    /**
     * Returns the composite from the latest resultImage call, null until that has run.
     */
    public Bitmap getResultBitmap(){
        return resultBitmap;
    }

    /**
     * Allocates a new view-sized composite on each call: the top crop at the origin, then the
     * bottom crop or, when no image is set, the grey placeholder; with only the first image the
     * bottom stays transparent.
     */
    public Bitmap resultImage() {
        resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(smallLBitmap, 0, 0, lBitmapPaint);
        if (isTwoImage) {
            // getRightImage has already offset the crop to mButtomRect, so drawing at the origin
            // puts it below the divider.
            canvas.drawBitmap(getRightImage(), 0, 0, lBitmapPaint);
        } else if (!isOneImage) {
            canvas.drawRect(mButtomRect, mPlaceholderPaint);
        }
        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds the composite for every frame.
        canvas.drawBitmap(resultImage(), 0, 0,lBitmapPaint);
        if(showPath){
            canvas.drawPath(mPath,mDisplayPaint);
        }
        super.onDraw(canvas);
    }


    /**
     * Puts the bottom crop at mButtomRect's top-left on a transparent view-sized bitmap.
     */
    private Bitmap getRightImage(){
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(smallRBitmap, mButtomRect.left, mButtomRect.top, lBitmapPaint);
        return bmp;
    }

    /**
     * Only hides or shows the line; dragging still works.
     */
    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
        invalidate();
    }

    /**
     * Last touch point, truncated to whole pixels.
     */
    int xx,yy;
    /**
     * Set by the first move over the mask line and kept until release, so the drag continues after
     * the finger leaves the old band.
     */
    private boolean canMoveLine;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index; pointer down and up actions are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                xx = (int) event.getX();
                yy = (int) event.getY();
                int selectedColord = 0;
                // Coordinates of 0 or past the mask edges leave the colour at 0, a miss, and keep
                // getPixel in bounds.
                if (xx > 0 && yy > 0) {
                    if (xx < mMaskBitmap.getWidth() && yy < mMaskBitmap.getHeight()) {
                        selectedColord = mMaskBitmap.getPixel(xx, yy);
                    }
                }
                // Only fully opaque black matches, so antialiased stroke edges miss; a hit turns
                // the visible line white.
                if (selectedColord == Color.BLACK) {
                    mDisplayPaint.setColor(Color.parseColor("#ffffff"));
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (canMoveLine) {
                    // Redraws the mask at the new divider so later presses hit-test where the line
                    // now is.
                    mMaskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    mPaint.setColor(Color.BLACK);
                    mMaskCanvas.drawPath(mPath, mPaint);
                }
                // Restores the black line and ends the drag whether or not it moved.
                mDisplayPaint.setColor(Color.BLACK);
                invalidate();
                canMoveLine = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                xx = (int) event.getX();
                yy = (int) event.getY();
                int selectedColor = 0;
                if (xx > 0 && yy > 0) {
                    if (xx < mMaskBitmap.getWidth() && yy < mMaskBitmap.getHeight()) {
                        selectedColor = mMaskBitmap.getPixel(xx, yy);
                    }
                }
                if (selectedColor == Color.BLACK) {
                    canMoveLine = true;
                }

                // At height 1920 the bound is 192, so y must lie strictly between 192 and 1728.
                float tenPerOfHeight = height * 0.1f;

                if (canMoveLine && yy > tenPerOfHeight && yy < (height - tenPerOfHeight)) {
                    mPath.reset();
                    if (selectedFrame == 2) {
                        // The top part runs from 0 to the finger and the bottom from the finger to
                        // the edge.
                        mButtomRect = new Rect(0, yy, width, height);
                        mTopRect = new Rect(0, 0, width ,yy);
                    }
                    // Re-crops the parts for the new rects, but only when an image has been set.
                    if (isOneImage || isTwoImage){
                        setSmallLBitmap();
                    }
                    mPath.moveTo(0, yy);
                    mPath.lineTo(width, yy);
                    invalidate();
                }
                break;
            }

        }
        // Consuming every event keeps each gesture's move and up events coming to this view.
        return true;
    }

}

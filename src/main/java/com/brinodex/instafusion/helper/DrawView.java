/*
 * Provides a touch drawing surface that renders a background image and a stroke bitmap through a
 * shared pan, zoom and rotate matrix, with optional mirrored strokes. One finger draws:
 * touch_start, touch_move and touch_up build a live path plus mirrored copies in screen
 * coordinates. touch_up maps them back through the inverse matrix onto mBitmap and records a Steps
 * entry for undo and redo. Two fingers switch to zoom mode, which rebuilds the matrix from a
 * snapshot on each move. onSizeChanged must run before any other call, because init creates the
 * bitmaps, canvas, paints and history lists, and every size change discards the drawing and its
 * history.
 */
package com.brinodex.instafusion.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {

    public static final int FREE_HAND = 0;
    public static final int LINE = 1;
    public static final int FLOOD_FILL = 2;
    /**
     * Minimum movement in pixels, along either axis, before touch_move extends a freehand stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;
    static final int NONE = 0;
    static final int ZOOM = 1;
    /**
     * Static, so the mode set through setDrawMode applies to every DrawView instance at once.
     */
    private static int drawMode;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private float mX, mY;
    private Bitmap backgroundBitmap;
    /**
     * Base layer that undo and redo draw first, before replaying the remaining steps on top.
     */
    private Bitmap undoRedoBitmap;
    private List<Steps> undo;
    private List<Steps> redo;
    /**
     * Mirror copies of the live stroke: hPath flips y, vPath flips x, and bPath flips both, drawn
     * only when both mirror flags are set.
     */
    private Path hPath;
    private Path vPath;
    private Path bPath;
    private boolean isHorizonMirror;
    private boolean isVerticalMirror;
    private boolean isCanvasLock;
    private int brushTag;
    /**
     * Screen transform applied in onDraw; the inverse of this maps touch points into mBitmap
     * coordinates.
     */
    Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when the second finger goes down, so each zoom move starts from it
     * instead of compounding on itself.
     */
    Matrix savedMatrix = new Matrix();
    // Remember some things for zooming
    PointF midOnMove = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    float scale = 1f;
    /**
     * Reused buffer for Matrix.getValues when checking the zoom level on finger up.
     */
    private float[] values = new float[9];
    Brush brush;
    float MAX_ZOOM = 5.0f;
    float MIN_ZOOM = 1.0f;
    /**
     * NONE means single finger drawing and ZOOM means a multi-finger gesture; only NONE lets
     * strokes be extended or committed.
     */
    int mode = NONE;
    float angle;
    RotationGestureDetector rotationGestureDetector = new RotationGestureDetector(new OnRotationGestureListener());

    private String fileName = "Drawing";
    private String folderName = "/DrawingNew";

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    private void init() {
        // Bitmaps are sized to the current view, so this has to run after layout gives non-zero
        // dimensions.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        brush = new Brush();
        mPaint = new Paint();
        // mPaint holds a copy of the Brush paint, so later changes to the brush object do not
        // affect it.
        mPaint.set(brush.getBrush(Brush.ROUND_BLUR_BRUSH_2, "#ffffffff", 2));


        undoRedoBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        undo = new ArrayList<Steps>();
        redo = new ArrayList<Steps>();

        hPath = new Path();
        vPath = new Path();
        bPath = new Path();

        isHorizonMirror = false;
        isVerticalMirror = false;
    }

    //region brush tag functions
    public int getBrushTag() {
        return brushTag;
    }

    public void setBrush(int brushTag, String newColor, int brushSize) {
        this.brushTag = brushTag;
        // Affects the live stroke and later strokes only; committed steps keep their own paint
        // copies.
        mPaint.set(brush.getBrush(brushTag, newColor, brushSize));
    }

    //endregion

    //region getter and setter for backgroundBitmap
    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, matrix, mBitmapPaint);
        // The stroke layer is drawn over the background with the same matrix so the two stay
        // aligned while zooming.
        canvas.drawBitmap(getCurrentDrawImage(), matrix, mBitmapPaint);
        super.onDraw(canvas);
    }

    //region image drawing logic
    private Bitmap getCurrentDrawImage() {
        Bitmap bmp = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(bmp);

        Path p = new Path();
        Path h = new Path();
        Path v = new Path();
        Path b = new Path();

        Matrix m = new Matrix();
        // Live paths are in screen coordinates; the inverse matrix maps them into bitmap space,
        // and onDraw maps them back out. For example, with a 2x zoom about the origin, a touch at
        // (100,50) lands at (50,25) in the bitmap.
        matrix.invert(m);

        mPath.transform(m, p);
        c.save();
        c.drawPath(p, mPaint);

        if (isHorizonMirror) {
            hPath.transform(m, h);
            c.drawPath(h, mPaint);
        }

        if (isVerticalMirror) {
            vPath.transform(m, v);
            c.drawPath(v, mPaint);
        }

        // The doubly mirrored copy is drawn only when both flags are set, giving the point
        // reflection of the stroke.
        if (isHorizonMirror && isVerticalMirror) {
            bPath.transform(m, b);
            c.drawPath(b, mPaint);
        }
        c.restore();
        return bmp;
    }

    private void touch_start(float x, float y) {
        switch (getDrawMode()) {
            default:
            case FREE_HAND:
                break;
        }

        // Clears any leftover path so each touch begins a new stroke.
        mPath.reset();
        hPath.reset();
        vPath.reset();
        bPath.reset();

        mPath.moveTo(x, y);
        if (isHorizonMirror) {
            // Reflection across the horizontal centre line. With a height of 1000, a touch at
            // y=200 starts the mirror at y=800.
            hPath.moveTo(x, getHeight() - y);
        }

        if (isVerticalMirror) {
            vPath.moveTo(getWidth() - x, y);
        }

        if (isHorizonMirror && isVerticalMirror) {
            bPath.moveTo(getWidth() - x, getHeight() - y);
        }
        // The stroke anchor: in LINE mode it stays at the touch-down point, and in freehand it
        // follows the last accepted point.
        mX = x;
        mY = y;

    }

    private void touch_move(float x, float y) {

        switch (getDrawMode()) {
            // A straight line is rebuilt from the anchor to the current finger position on every
            // move, so only the final position counts.
            case LINE:
                mPath.reset();
                hPath.reset();
                vPath.reset();
                bPath.reset();

                mPath.moveTo(mX, mY);
                hPath.moveTo(mX, getHeight() - mY);
                vPath.moveTo(getWidth() - mX, mY);
                bPath.moveTo(getWidth() - mX, getHeight() - mY);

                mPath.lineTo(x, y);
                if (isHorizonMirror) {
                    hPath.lineTo(x, getHeight() - y);
                }
                if (isVerticalMirror) {
                    vPath.lineTo(getWidth() - x, y);
                }
                if (isHorizonMirror && isVerticalMirror) {
                    bPath.lineTo(getWidth() - x, getHeight() - y);
                }
                break;
            default:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                // Moves smaller than the tolerance are ignored to smooth jitter. From (10,10) to
                // (20,14), dx=10 passes, giving quadTo(10,10,15,12).
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // Curves through the previous point as control and ends at the midpoint, which
                    // gives a smooth freehand line.
                    mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                    if (isHorizonMirror) {
                        hPath.quadTo(mX, getHeight() - mY, (mX + x) / 2, getHeight() - (mY + y) / 2);
                    }

                    if (isVerticalMirror) {
                        vPath.quadTo(getWidth() - mX, mY, getWidth() - (mX + x) / 2, (mY + y) / 2);
                    }

                    if (isHorizonMirror && isVerticalMirror) {
                        bPath.quadTo(getWidth() - mX, getHeight() - mY, getWidth() - (mX + x) / 2, getHeight() - (mY + y) / 2);
                    }
                    mX = x;
                    mY = y;
                }
                break;
        }
    }

    private void touch_up() {

        switch (getDrawMode()) {
            case LINE:
                break;
            default:
                // Finishes the freehand curve at the last accepted point, since each quadTo stops
                // at a midpoint.
                mPath.lineTo(mX, mY);
                if (isHorizonMirror) {
                    hPath.lineTo(mX, getHeight() - mY);
                }
                if (isVerticalMirror) {
                    vPath.lineTo(getWidth() - mX, mY);
                }
                if (isHorizonMirror && isVerticalMirror) {
                    bPath.lineTo(getWidth() - mX, getHeight() - mY);
                }
                break;

        }

        Path p = new Path();
        Path h = new Path();
        Path v = new Path();
        Path b = new Path();


        Matrix m = new Matrix();
        matrix.invert(m);

        mPath.transform(m, p);
        // The stroke is committed permanently into mBitmap in bitmap coordinates, so it stays in
        // place under later zoom changes.
        mCanvas.save();
        mCanvas.drawPath(p, mPaint);
        if (isHorizonMirror) {
            hPath.transform(m, h);
            mCanvas.drawPath(h, mPaint);
        }
        if (isVerticalMirror) {
            vPath.transform(m, v);
            mCanvas.drawPath(v, mPaint);
        }
        if (isHorizonMirror && isVerticalMirror) {
            bPath.transform(m, b);
            mCanvas.drawPath(b, mPaint);
        }
        mCanvas.restore();
        saveCurrentDrawingOnly();
        // The paint is copied so that later setBrush calls do not change how this step replays.
        Paint historyPaint = new Paint(mPaint);

        // Stores the already transformed paths, so undo and redo replay them without needing the
        // matrix.
        undo.add(new Steps(p, h, v, b, isHorizonMirror, isVerticalMirror, historyPaint));
        // A new stroke invalidates any undone steps.
        redo.clear();
        mPath.reset();
        vPath.reset();
        hPath.reset();
        bPath.reset();
    }
    //endregion

    //region on touch event based on your drawing mode
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a locked canvas pass touches to other handlers.
        if (isCanvasLock) {
            return false;
        }
        // Every event goes to the rotation detector, which updates angle through
        // OnRotationGestureListener.
        rotationGestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                touch_start(x, y);
                break;

            // A second finger cancels the stroke in progress: its paths are cleared, and because
            // mode becomes ZOOM, touch_up never commits it.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                if (mode == NONE || event.getPointerCount() <= 1) {
                    break;
                }
                mPath.reset();
                hPath.reset();
                vPath.reset();
                bPath.reset();

                oldDist = spacing(event);
                // A finger spacing of 10 pixels or less is not used as a zoom baseline.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == ZOOM && event.getPointerCount() > 1) {
                    float newDist = spacing(event);
                    midPoint(midOnMove, event);

                    if (newDist > 10f && scale >= 0.5f && scale <= MAX_ZOOM) {
                        // Starts from the snapshot, so translation, rotation and scale are
                        // relative to where the gesture began.
                        matrix.set(savedMatrix);

                        // Scale is the ratio of finger spacing. With oldDist 200 and newDist 300
                        // it is 1.5, and a ratio of 6 is clamped to 5.
                        scale = newDist / oldDist;

                        scale = Math.max(0.5f, Math.min(scale, MAX_ZOOM));
                        // Pans by how far the finger midpoint has moved, then rotates and scales
                        // about the original midpoint.
                        matrix.postTranslate(midOnMove.x - mid.x, midOnMove.y - mid.y);
                        matrix.postRotate(-angle, mid.x, mid.y);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                } else if (mode == NONE) {
                    touch_move(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mode == NONE) {
                    touch_up();
                } else {
                    matrix.getValues(values);
                    // MSCALE_X holds scale times the cosine of any rotation, so a view rotated 30
                    // degrees at scale 1 gives about 0.87 times the width.
                    float w = values[Matrix.MSCALE_X] * getWidth();
                    float h = values[Matrix.MSCALE_Y] * getHeight();

                    // Since MIN_ZOOM is 1, any zoom out below the view size snaps back to the
                    // identity matrix. On a 1080 pixel wide view, scale 0.8 gives 864, which
                    // resets.
                    if (w < getWidth() / MIN_ZOOM || h < getHeight() / MIN_ZOOM) {
                        matrix = new Matrix();
                    }
                    mPath.reset();
                    hPath.reset();
                    vPath.reset();
                    bPath.reset();
                }
                mode = NONE;
                break;
        }


        // Every handled event redraws, so the live stroke preview and the zoom update immediately.
        invalidate();
        return true;
    }

    /**
     * Distance between the first two pointers, so the event needs at least two pointers. For (0,0)
     * and (30,40) it returns 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of the first two pointer positions into point, reusing the caller's
     * object.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //endregion

    //region drawMode getter and setter
    public static int getDrawMode() {
        return drawMode;
    }

    public static void setDrawMode(int drawMode) {
        DrawView.drawMode = drawMode;
    }
    //endregion

    public Bitmap getDrawBitmap() {
        return mBitmap;
    }

    public void resetCanvas() {
        // Clears only the stroke bitmap; the undo and redo lists are kept, and the view is not
        // invalidated here.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    //region drawing Logic
    // -- folder and filename setter
    public void setFileName(String fileName) {
        this.fileName = fileName;
        // Writes the current drawing at once under the new name.
        saveCurrentDrawingOnly();
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    // -- save current drawing only
    private void saveCurrentDrawingOnly() {
        // Writes mBitmap as a PNG on a background thread to external storage at
        // folderName/fileName.png, replacing any earlier file. Errors are only printed.
        new AsyncTask<Bitmap, Void, Void>() {
            @Override
            protected Void doInBackground(Bitmap... param) {

                String extr = Environment.getExternalStorageDirectory().toString();
                // folderName is appended directly to the storage path, so it needs its own leading
                // slash, as in the default.
                File mFolder = new File(extr + folderName);

                mFolder.mkdirs();

                if (!mFolder.exists()) {
                    mFolder.mkdir();
                }
                Bitmap finalBitmap = null;
                try {
                    finalBitmap = param[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // name of the file

                if (finalBitmap != null) {
                    File file = new File(mFolder, fileName + ".png");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // The whole PNG is built in memory first, then written in one call.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        try {
                            out.write(bitmapdata);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


                return null;
            }
        }.execute(mBitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    // -- finally saving current drawing along with background
    public void exportImage(final boolean takeBackground, boolean supportOpacity) {
        // Builds the export in bitmap coordinates, unaffected by the current zoom or rotation.
        Bitmap finalBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        if (!supportOpacity) {
            // Without opacity support, transparent areas become white instead of staying
            // transparent.
            canvas.drawColor(Color.WHITE);
        }
        if (takeBackground) {
            // The background is drawn unscaled at the origin, under the strokes.
            canvas.drawBitmap(getBackgroundBitmap(), 0, 0, mBitmapPaint);
        }
        canvas.drawBitmap(mBitmap, 0f, 0f, mBitmapPaint);
        new AsyncTask<Bitmap, Void, Void>() {
            ProgressDialog pb = new ProgressDialog(getContext());
            IOException error;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.show();
            }

            @Override
            protected Void doInBackground(Bitmap... param) {

                String extr = Environment.getExternalStorageDirectory().toString();
                File mFolder = new File(extr + folderName);
                mFolder.mkdirs();
                if (!mFolder.exists()) {
                    mFolder.mkdir();
                }
                Bitmap finalBitmap = null;
                try {
                    finalBitmap = param[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // name of the file
                if (finalBitmap != null) {
                    // Exports go to a separate file with the EXP suffix, so the autosave of the
                    // strokes is not overwritten.
                    File file = new File(mFolder, fileName + "EXP.png");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        try {
                            out.write(bitmapdata);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The error is kept so that onPostExecute, on the UI thread, can dismiss
                        // the dialog and show a toast.
                        error = e;
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                pb.dismiss();
                if (error != null) {
                    Utils.toast(getContext(), "Cannot save image");
                }
            }
        }.execute(finalBitmap);


    }

    /**
     * Sets the base layer that undo and redo draw beneath the history; null replaces it with a
     * blank transparent bitmap of the view size.
     */
    public void setUndoBitmap(Bitmap newB) {
        if (newB == null) {
            undoRedoBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            undoRedoBitmap = newB;
        }

    }


    // -- undo redo handler
    public List<Steps> getUndo() {
        // Returns the live list, so changes made by the caller affect the history directly.
        return undo;
    }

    public void setUndo(List<Steps> undo) {
        this.undo = undo;
    }

    public List<Steps> getRedo() {
        return redo;
    }

    public void setRedo(List<Steps> redo) {
        this.redo = redo;
    }

    public boolean redo() {
        boolean isRedoPerformed = false;
        if (redo.size() > 0) {
            // The most recent undone step goes back onto the undo stack; then the whole canvas is
            // rebuilt from the base layer and every step.
            undo.add(redo.get(redo.size() - 1));
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawBitmap(undoRedoBitmap, 0, 0, mBitmapPaint);
            // Replays steps in order so that later strokes paint over earlier ones. The cost grows
            // with the length of the history.
            for (int i = 0; i < undo.size(); i++) {
                mCanvas.drawPath(undo.get(i).path, undo.get(i).paint);
                if (undo.get(i).isHorizontal) {
                    mCanvas.drawPath(undo.get(i).hPath, undo.get(i).paint);
                }
                if (undo.get(i).isVertical) {
                    mCanvas.drawPath(undo.get(i).vPath, undo.get(i).paint);
                }
                if (undo.get(i).isVertical && undo.get(i).isHorizontal) {
                    mCanvas.drawPath(undo.get(i).bPath, undo.get(i).paint);
                }
            }

            redo.remove(redo.size() - 1);
            saveCurrentDrawingOnly();
            isRedoPerformed = true;
            invalidate();
        }
        return isRedoPerformed;
    }

    public boolean undo() {
        boolean isUndoPerformed = false;
        if (undo.size() > 0) {
            // The newest step moves to the redo stack before the remaining steps are replayed
            // without it.
            redo.add(undo.get(undo.size() - 1));
            undo.remove(undo.size() - 1);

            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.drawBitmap(undoRedoBitmap, 0, 0, mBitmapPaint);

            for (int i = 0; i < undo.size(); i++) {
                mCanvas.drawPath(undo.get(i).path, undo.get(i).paint);
                if (undo.get(i).isHorizontal) {
                    mCanvas.drawPath(undo.get(i).hPath, undo.get(i).paint);
                }
                if (undo.get(i).isVertical) {
                    mCanvas.drawPath(undo.get(i).vPath, undo.get(i).paint);
                }
                if (undo.get(i).isVertical && undo.get(i).isHorizontal) {
                    mCanvas.drawPath(undo.get(i).bPath, undo.get(i).paint);
                }
            }

            saveCurrentDrawingOnly();
            isUndoPerformed = true;
            invalidate();
        }
        return isUndoPerformed;
    }

    // -- clear the canvas and repaint it from the given steps
    public void rePaintList(List<Steps> undo) {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < undo.size(); i++) {
            mCanvas.drawPath(undo.get(i).path, undo.get(i).paint);
            if (undo.get(i).isHorizontal) {
                mCanvas.drawPath(undo.get(i).hPath, undo.get(i).paint);
            }
            if (undo.get(i).isVertical) {
                mCanvas.drawPath(undo.get(i).vPath, undo.get(i).paint);
            }
            if (undo.get(i).isVertical && undo
                    .get(i).isHorizontal) {
                mCanvas.drawPath(undo.get(i).bPath, undo.get(i).paint);
            }
        }
        saveCurrentDrawingOnly();
        invalidate();
    }

    /**
     * Forgets history only; what is already drawn stays on the canvas.
     */
    public void undoRedoReset() {
        undo.clear();
        redo.clear();
    }
    //endregion

    //region canvas setter functions
    public boolean isVerticalMirror() {
        return isVerticalMirror;
    }

    public void setVerticalMirror(boolean isVerticalMirror) {
        // Takes effect from the next stroke; each step records the flags that were active when it
        // was drawn.
        this.isVerticalMirror = isVerticalMirror;
    }

    public boolean isHorizonMirror() {
        return isHorizonMirror;
    }

    public void setHorizonMirror(boolean isHorizonMirror) {
        this.isHorizonMirror = isHorizonMirror;
    }

    public void setCanvasLock(boolean isCanvasLock) {
        this.isCanvasLock = isCanvasLock;
    }

    /**
     * Replaces the stroke layer with newBitmap drawn at the origin. History is kept, and the view
     * is not invalidated.
     */
    public void setmBitmap(Bitmap newBitmap) {
        resetCanvas();
        mCanvas.drawBitmap(newBitmap, 0f, 0f, mBitmapPaint);
    }

    //endregion

    public final static class Steps {
        public final Path path;
        public final Path hPath, vPath, bPath;
        public final boolean isHorizontal, isVertical;
        public final Paint paint;

        private Steps(Path path, Path hPath, Path vPath, Path bPath, boolean isHorizontal, boolean isVertical, Paint paint) {
            this.path = path;
            this.hPath = hPath;
            this.vPath = vPath;
            this.bPath = bPath;
            this.isHorizontal = isHorizontal;
            this.isVertical = isVertical;
            this.paint = paint;
        }
    }

    /**
     * Stores the latest gesture angle; the next zoom move applies its negation as a rotation about
     * the gesture midpoint.
     */
    private class OnRotationGestureListener implements RotationGestureDetector.OnRotationGestureListener {
        @Override
        public void OnRotation(RotationGestureDetector rotationDetector) {
            angle = rotationDetector.getAngle();
        }
    }

}

/*
 * Builds the Paint used to draw strokes from a brush tag, a hex color string and a size. getBrush
 * first restores one shared Paint to defaults, then adds the tag's blend mode, blur mask or path
 * effect, and finally sets color and stroke width from the arguments. Every call returns the same
 * Paint instance, so a caller that keeps an earlier result sees it change on the next call.
 */
package com.brinodex.instafusion.helper;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class Brush {

    /**
     * Negative tags erase with CLEAR, 0 to 2 draw plain or blurred strokes, and 101 to 103 stamp
     * shapes along the stroke. A tag matching no case gets the default round stroke.
     */
    public final static int SIMPLE_ERASER_BRUSH = -1;
    public final static int BLUR_ERASER_BRUSH = -2;

    public final static int DEFAULT_BRUSH = 0;
    public final static int ROUND_BLUR_BRUSH = 1;
    public final static int ROUND_BLUR_BRUSH_2 = 2;


    public final static int PATTERN_BRUSH_1 = 101;
    public final static int PATTERN_BRUSH_2 = 102;
    public final static int PATTERN_BRUSH_3 = 103;

    /**
     * Shared by every getBrush call and changed in place, which is why resetBrush must run first
     * on each call.
     */
    private Paint mPaint = new Paint();


    /**
     * Accepts #AARRGGBB, AARRGGBB, #RRGGBB or RRGGBB, with alpha first; six-digit forms are made
     * fully opaque. Any other length yields opaque black. For example, "#ce99ff" gives A=255,
     * R=206, G=153, B=255. Non-hex digits make parseInt throw NumberFormatException, and an empty
     * string throws at charAt(0).
     */
    private int getIntValueOfColor(String myColor){

        // Make it all lowercase for consistency's sake
        myColor = myColor.toLowerCase();
        // Pattern to check for: #afce99ff
        String AA,RR,GG,BB;
        if( myColor.charAt(0)=='#' && myColor.length()==9) // #afce99ff
        {
            AA = myColor.substring(1, 3);
            RR = myColor.substring(3, 5);
            GG = myColor.substring(5, 7);
            BB = myColor.substring(7, 9);
        }
        else
        if( myColor.length()==8) // afce99ff
        {
            AA = myColor.substring(0, 2);
            RR = myColor.substring(2, 4);
            GG = myColor.substring(4, 6);
            BB = myColor.substring(6, 8);
        }
        else
        if( myColor.charAt(0)=='#' && myColor.length()==7) // #ce99ff
        {
            AA = "ff";
            RR = myColor.substring(1, 3);
            GG = myColor.substring(3, 5);
            BB = myColor.substring(5, 7);
        }
        else
        if( myColor.length()==6) // ce99ff
        {
            AA = "FF";
            RR = myColor.substring(0, 2);
            GG = myColor.substring(2, 4);
            BB = myColor.substring(4, 6);
        }
        else{
            AA = "ff";
            RR = "00";
            GG = "00";
            BB = "00";
        }
        // Convert to decimal
        int A = Integer.parseInt(AA, 16);
        int R = Integer.parseInt(RR, 16);
        int G = Integer.parseInt(GG, 16);
        int B = Integer.parseInt(BB, 16);

        return Color.argb(A,R,G,B);
    }

    /**
     * Clears the blend mode, mask filter and path effect that a previous tag may have set, so
     * effects never carry over from one brush to the next. Width 12 is later replaced by size in
     * getBrush.
     */
    private void resetBrush(){
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        mPaint.setXfermode(null);
        mPaint.setMaskFilter(null);
        mPaint.setPathEffect(null);
        mPaint.setAlpha(0xFF);
    }

    public Paint getBrush(int brushTag, String color, int size){
        resetBrush(); //reset default brush
        switch (brushTag){
            case SIMPLE_ERASER_BRUSH:
                // CLEAR wipes the destination pixels under the stroke, so the chosen color does
                // not show.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case BLUR_ERASER_BRUSH:{
                // The blur radius is a third of the size and at least 1. Size 30 gives 10; size 2
                // gives 0, which is raised to 1. The same rule is repeated in the two blur cases
                // below.
                int blur = size/3;
                if(blur<1)
                    blur = 1;
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
                mPaint.setMaskFilter(blurMaskFilter);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
                break;
            case ROUND_BLUR_BRUSH: {
                int blur = size/3;
                if(blur<1)
                    blur = 1;
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
                mPaint.setMaskFilter(blurMaskFilter);
            }
                break;
            case ROUND_BLUR_BRUSH_2: {
                int blur = size/3;
                if(blur<1)
                    blur = 1;
                BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
                mPaint.setMaskFilter(blurMaskFilter);
                // SRC writes the blurred brush pixels over the destination instead of blending
                // them, so soft edges replace what was underneath rather than mixing with it.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
                break;

            case PATTERN_BRUSH_1:{
                // With size 30, arrowWidth is 10, and the stamp is a six-point arrow outline
                // through (10,0), (0,-10), (20,-10), (30,0), (20,10), (0,10), 30 wide and 20 tall.
                int arrowWidth = size/3;
                Path p = new Path();
                p.moveTo(arrowWidth, 0);
                p.lineTo(0, -arrowWidth);
                p.lineTo(arrowWidth*2, -arrowWidth);
                p.lineTo(arrowWidth*3, 0);
                p.lineTo(arrowWidth*2, arrowWidth);
                p.lineTo(0, arrowWidth);

                PathEffect[] mEffects = new PathEffect[3];
                // Here to smooth the zigzag edges a little
                mEffects[0] = new CornerPathEffect(arrowWidth*3);

                // Here to create arrow shape
                mEffects[1] = new PathDashPathEffect(p, arrowWidth*3, arrowWidth+1, PathDashPathEffect.Style.ROTATE);

                // ComposePathEffect applies its second argument first. Corners are rounded, then
                // the arrow is stamped every arrowWidth*3 px (30 for size 30), starting
                // arrowWidth+1 px in and rotated to follow the stroke.
                mEffects[2] = new ComposePathEffect(mEffects[1], mEffects[0]);

                mPaint.setPathEffect(mEffects[2]);
            }
                break;
            case PATTERN_BRUSH_2:{
                Path mPath = new Path();
                // The stamp runs from (0,size) up to (-3,-size), a thin line slanted by a few
                // pixels.
                mPath.moveTo(0, size);
                for (int i = 1; i <= 3; i++) {
                    mPath.lineTo(-i,-size);
                }

                // For size 30 the stamp is placed every 10 px and kept upright, because TRANSLATE
                // does not rotate it along the stroke.
                PathEffect mEffects = new PathDashPathEffect(mPath, size/3, size/3, PathDashPathEffect.Style.TRANSLATE);

                mPaint.setPathEffect(mEffects);
            }
                break;
            case PATTERN_BRUSH_3:{
                int arrowWidth = size/3;
                // Here to create a zig zag line path
                Path p = new Path();
                p.moveTo(arrowWidth, 0);
                p.lineTo(0, -arrowWidth);
                p.lineTo(arrowWidth*2, -arrowWidth);
                p.lineTo(arrowWidth*3, 0);
                p.lineTo(arrowWidth*2, arrowWidth);
                p.lineTo(0, arrowWidth);

                PathEffect[] mEffects = new PathEffect[5];
                // Here to smooth the zigzag edges a little
                mEffects[0] = new CornerPathEffect(arrowWidth*3);

                // Here to create arrow shape
                mEffects[1] = new PathDashPathEffect(p, arrowWidth*3, arrowWidth+1, PathDashPathEffect.Style.ROTATE);

                mEffects[2] = new ComposePathEffect(mEffects[1], mEffects[0]);

                // Here to create multiline
                Path mPath = new Path();
                // This is the same thin slanted stamp as PATTERN_BRUSH_2, scaled to arrowWidth.
                // For size 30 it spans (0,10) to (-3,-10) and repeats every 3 px, since 10/3 is 3
                // in integer math.
                mPath.moveTo(0, arrowWidth);
                for (int i = 1; i <= 3; i++) {
                    mPath.lineTo(-i,-arrowWidth);
                }

                mEffects[3] = new PathDashPathEffect(mPath, arrowWidth/3, arrowWidth/3, PathDashPathEffect.Style.TRANSLATE);

                // The inner effect runs first, so the rounded arrow outline from mEffects[2] is
                // itself traced by the thin multiline stamps.
                mEffects[4] = new ComposePathEffect(mEffects[3], mEffects[2]);

                mPaint.setPathEffect(mEffects[4]);
            }
                break;

        }
        // Color and width are set after the switch for every tag, including unmatched ones, and
        // size overrides the reset width of 12.
        mPaint.setColor(getIntValueOfColor(color));
        mPaint.setStrokeWidth(size);
        return mPaint;
    }


}

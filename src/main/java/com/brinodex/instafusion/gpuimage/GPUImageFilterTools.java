/*
 * Builds a GPUImage filter for a FilterType. The only type, BLEND_MULTIPLY, is a two-input
 * multiply blend whose second input is the bitmap decoded from drawableRes.
 */
package com.brinodex.instafusion.gpuimage;

import android.content.Context;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Makes GPUImage filters by type; the blend types take their second image from a drawable.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        BLEND_MULTIPLY
    }

    public static GPUImageFilter createFilterForType(final Context context, final FilterType type, final int drawableRes) {
        switch (type) {
            case BLEND_MULTIPLY:
                GPUImageTwoInputFilter filter = new GPUImageMultiplyBlendFilter();
                // Decoded at full size on every call and handed to the filter as its second image.
                filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), drawableRes));
                return filter;
            default:
                // Cannot be reached while the enum has one value, but the method needs it to
                // return or throw on every path.
                throw new IllegalStateException("No filter of that type!");
        }
    }
}

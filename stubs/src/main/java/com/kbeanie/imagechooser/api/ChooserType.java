/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser), which no package registry
 * serves: only the members this app calls, written from its callers.
 */
package com.kbeanie.imagechooser.api;

/** The request codes the chooser starts its pickers with. */
public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}

/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser), which no package registry
 * serves: only the members this app calls, written from its callers.
 */
package com.kbeanie.imagechooser.api;

/** Told the outcome of a pick. */
public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}

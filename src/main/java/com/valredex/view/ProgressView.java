package com.valredex.view;

/**
 * Adds only the saved-image callback (its value is the screen's result code) to the base ones.
 */
public interface ProgressView extends BaseView {
    void onImageSaved(int resultCode);
}

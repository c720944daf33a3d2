package com.valredex.view;

/**
 * Adds only a progress setter to the base loading and error callbacks.
 */
public interface ProgressView extends BaseView {
    void onImageSaved(int progress);
}

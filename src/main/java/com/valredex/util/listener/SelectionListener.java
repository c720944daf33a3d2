package com.valredex.util.listener;

/**
 * How a collect page tells its screen about the images and the selection.
 */
public interface SelectionListener {

    /**
     * Enables the screen's ops button while the page has images.
     */
    void setOpsEnabled(boolean enabled);

    /**
     * Whether every image of the page is selected.
     */
    void setSelectAllChecked(boolean selected);

    /**
     * The selected images went to upload: the screen leaves edit mode.
     */
    void resetEditState();
}

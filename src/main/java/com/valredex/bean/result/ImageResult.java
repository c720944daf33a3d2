/*
 * Gson maps the reply's data array onto this list, one ImageItem per element, read through
 * getData.
 */
package com.valredex.bean.result;

import com.valredex.bean.ImageItem;

import java.util.List;

/**
 * Adds an ImageItem list payload to BaseResult; data stays null until set.
 */
public class ImageResult extends BaseResult {

    private List<ImageItem> data;

    public List<ImageItem> getData() {
        return data;
    }
}

package com.valredex.view;

import java.util.Map;

/**
 * Shows a string-to-string parameter map and can reset its input fields.
 */
public interface KeyValueView extends BaseView {
    void showParams(Map<String, String> params);
    void clearInputs();
}

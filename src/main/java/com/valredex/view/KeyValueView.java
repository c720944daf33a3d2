package com.valredex.view;

import java.util.Map;

/**
 * Shows a string-to-string parameter map and reports a finished copy.
 */
public interface KeyValueView extends BaseView {
    void showParams(Map<String, String> params);
    void onCopied();
}

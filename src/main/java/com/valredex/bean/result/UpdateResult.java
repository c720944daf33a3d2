/*
 * Gson maps the reply's data object onto one UpdateData, which getData returns.
 */
package com.valredex.bean.result;

import com.valredex.bean.UpdateData;

/**
 * Adds an UpdateData payload to BaseResult; data stays null until set.
 */
public class UpdateResult extends BaseResult {

    private UpdateData data;

    public UpdateData getData() {
        return data;
    }
}

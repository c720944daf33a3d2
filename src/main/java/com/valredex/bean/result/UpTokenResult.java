/*
 * Extends BaseResult with a single UpToken payload under data, set and read through plain
 * accessors.
 */
package com.valredex.bean.result;

import com.valredex.bean.UpToken;

public class UpTokenResult extends BaseResult {

    private UpToken data;

    public UpToken getData() {
        return data;
    }

    public void setData(UpToken data) {
        this.data = data;
    }
}

/*
 * Receives one request's outcome: raw JSON text on success, or a BaseResult on failure.
 */
package com.valredex.api;

import com.valredex.bean.result.BaseResult;

public interface ResultCallback {

    public void onSuccess(String jsonString);
    public void onFailure(BaseResult baseResult);
}

/*
 * Extends BaseResult with one SubjectListData payload. SubjectListPresenter parses responses into
 * it through Gson.
 */
package com.valredex.bean.result;

import com.valredex.bean.SubjectListData;

public class SubjectListResult extends BaseResult {

    private SubjectListData data;

    public SubjectListData getData() {
        return data;
    }

    public void setData(SubjectListData data) {
        this.data = data;
    }
}

/*
 * Delivers SubjectListData, or a BaseResult through onSubjectResult, beyond BaseView's callbacks.
 */
package com.valredex.view;

import com.valredex.bean.SubjectListData;
import com.valredex.bean.result.BaseResult;

public interface SubjectView extends BaseView {
    void showSubjects(SubjectListData data);
    void onSubjectResult(BaseResult<?> result);
}

/*
 * Callbacks that deliver an upload token, the user, and province and institution lists. A failure
 * reaches the view as a BaseResult through showError, besides BaseView's onError.
 */
package com.valredex.view;

import com.valredex.bean.ProvinceData;
import com.valredex.bean.User;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.InstitutionData;

import java.util.List;

public interface AreaView extends BaseView {
    void onUploadToken(String token);
    void onUserLoaded(User user);
    void onProvincesLoaded(List<ProvinceData> provinces);  // 省级列表
    void onInstitutionsLoaded(List<InstitutionData> institutions);  // 机构列表

    void onInstitutionsUpdated(List<InstitutionData> institutions);  // 更新机构列表
    void showError(BaseResult<?> result);
}

/*
 * Requests of the authentication screens: region and institution lookups and saving the user's
 * data go through the cookie-based service, and one upload token call is signed. Each passes the
 * caller's params unchanged to the inherited request.
 */
package com.valredex.presenter;

import com.valredex.act.BaseActivity;
import com.valredex.api.ResultCallback;
import com.valredex.presenter.base.BaseHttpPresenter;

import java.util.Map;

/**
 * Requests of the two authentication data screens.
 */
public class ListRequestPresenter extends BaseHttpPresenter {

    public ListRequestPresenter(BaseActivity activity) {
        super(activity);
    }

    /** Provinces and cities; the reply is a ProvinceResult. */
    public void getProvinces(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getProvinceCity(params), callback);
    }

    /** Institutions of a city; the reply is an InstitutionResult. */
    public void getInstitutions(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getProvinceCityInstitutions(params), callback);
    }

    /** Academies of a city; the reply is an InstitutionResult. */
    public void getAcademies(Map<String, String> params, ResultCallback callback) {
        request(createService(false).getProvinceCityAcademies(params), callback);
    }

    /** Saves the authentication data; the reply is a UserInfoResult. */
    public void modifyInfo(Map<String, String> params, ResultCallback callback) {
        request(createService(false).modifyInfo(params), callback);
    }

    /** Upload token for the authentication image; the reply is an UpTokenResult. */
    public void getUploadToken(Map<String, String> params, ResultCallback callback) {
        // This is the only signed call here, and it uses the same signed service method as
        // ImageItemManager.getUploadToken.
        request(createService(true).getUploadToken(params), callback);
    }
}

/*
 * Loads provinces and cities, institutions and academies for AuthDatumOneAct. Each load asks the
 * ListRequestPresenter model for raw JSON, parses it with Gson into ProvinceResult or
 * InstitutionResult, and routes the result by status. The model exists only after attachView runs
 * createModel, and results reach the view through getView, so attachView has to be called before
 * any load.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.AuthDatumOneAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.InstitutionResult;
import com.valredex.bean.result.ProvinceResult;
import com.valredex.presenter.ListRequestPresenter;

import java.util.Map;

/**
 * Status 0 delivers data, and status 3 with error 101015 goes to onError. Anything else,
 * including transport failure, goes to showError.
 */
public class AuthDatumOnePresenter extends BasePresenter<AuthDatumOneAct, ListRequestPresenter> {

    public AuthDatumOnePresenter(AuthDatumOneAct view) {
        super(view);
    }

    @Override
    protected ListRequestPresenter createModel() {
        // Called from attachView, so each attach replaces the model with a new one.
        return createAuthModel();
    }

    protected ListRequestPresenter createAuthModel() {
        // The model gets the view field set by the constructor, which detachView clears but
        // attachView never sets.
        return new ListRequestPresenter(view);
    }

    /**
     * values become the request parameters; the method returns at once, and the view hears back
     * later through one of the three routes.
     */
    public void loadProvinces(Map<String, String> values) {

        model.getProvinces(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                // There is no try here: a malformed body throws out of onSuccess, and the
                // subscriber hands the throw on to onFailure, which reaches showError.
                ProvinceResult result = gson.fromJson(jsonString, ProvinceResult.class);
                if (result.getStatus() == 0) {
                    getView().onProvincesLoaded(result.getData());

                } else if (result.getStatus() == 3
                        && result.getErrorCode() == 101015) {
                    getView().onError(result);

                } else {
                    getView().showError(result);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().showError(baseResult);
            }
        });
    }

    public void loadInstitutions(Map<String, String> values) {

        model.getInstitutions(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                // Same routing as loadProvinces, also without a try, so a malformed body takes the
                // path described there.
                InstitutionResult result = gson.fromJson(jsonString, InstitutionResult.class);
                if (result.getStatus() == 0) {
                    getView().onInstitutionsLoaded(result.getData());

                } else if (result.getStatus() == 3
                        && result.getErrorCode() == 101015) {
                    getView().onError(result);

                } else {
                    getView().showError(result);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().showError(baseResult);
            }
        });
    }

    public void loadAcademies(Map<String, String> values) {

        model.getAcademies(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                Gson gson = new Gson();
                // Academies parse into the same InstitutionResult as institutions, but reach the
                // view through onInstitutionsUpdated rather than onInstitutionsLoaded.
                InstitutionResult result = gson.fromJson(jsonString, InstitutionResult.class);
                if (result.getStatus() == 0) {
                    getView().onInstitutionsUpdated(result.getData());

                } else if (result.getStatus() == 3
                        && result.getErrorCode() == 101015) {
                    getView().onError(result);

                } else {
                    getView().showError(result);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().showError(baseResult);
            }
        });
    }
}

package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.act.PreviewAct;
import com.valredex.api.ResultCallback;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UpTokenResult;
import com.valredex.presenter.ImageItemManager;

import java.util.List;
import java.util.Map;

public class PreviewPresenter extends BasePresenter<PreviewAct, ImageItemManager> {
    public PreviewPresenter(PreviewAct view) {
        super(view);
    }

    @Override
    protected ImageItemManager createModel() {
        return new ImageItemManager();
    }

    public void fetchUploadToken(Map<String, String> formData){
        getView().showLoading();
        // On status 0, only the upload token string taken from the data goes to onUploadToken. If the
        // data object is null, the call throws and is reported as status 501 through onUploadTokenFailed.
        model.getUploadToken(formData, new ResultCallback(){
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    UpTokenResult result = gson.fromJson(jsonString, UpTokenResult.class);
                    if (result.getStatus() == 0) {
                        getView().onUploadToken(result.getData().getUptoken());
                    } else if (result.getStatus() == 3 && result.getErrorCode() == 101015) {
                        getView().onError(result);
                    } else {
                        getView().onUploadTokenFailed(result);
                    }
                } catch (Exception e) {
                    BaseResult result = new BaseResult();
                    result.setStatus(501);
                    getView().onUploadTokenFailed(result);
                }
                getView().hideLoading();
            }

            @Override
            public void onFailure(BaseResult result) {
                getView().hideLoading();
                getView().onUploadTokenFailed(result);
            }
        });
    }

    public void deleteImage(final ImageItem item){
        getView().showLoading();
        // Only onDone reacts; onImagesLoaded and onSaved do nothing. In onDone, hideLoading
        // runs before onImageDeleted. No error outcome from this call reaches the view.
        model.deleteImage(item, new ImageItemManager.ImageOperationCallback() {
            @Override
            public void onImagesLoaded(List<ImageItem> dataList) {
            }

            @Override
            public void onSaved() {
            }

            @Override
            public void onDone() {
                getView().hideLoading();
                getView().onImageDeleted();
            }
        });
    }
}

/*
 * Registers an uploaded image with the server for UploadService, which plays the view role here.
 * The ImageItemManager model is built without a view. Each callback reports back with the
 * ImageItem passed to uploadImage, so the service learns which item the outcome belongs to.
 */
package com.valredex.presenter2;

import com.google.gson.Gson;
import com.valredex.api.ResultCallback;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.presenter.ImageItemManager;
import com.valredex.service.UploadService;

import java.util.Map;

public class UploadPresenter extends BasePresenter<UploadService, ImageItemManager> {

    public UploadPresenter(UploadService view) {
        super(view);
    }

    @Override
    protected ImageItemManager createModel() {
        return createUploadModel();
    }

    protected ImageItemManager createUploadModel() {
        return new ImageItemManager();
    }

    /**
     * Only status 0 shows the item, and status 3 with error 101015 goes to onError. Every other
     * status, a parse exception or a transport failure all end in onUploadFailed. No loading
     * state is shown.
     */
    public void uploadImage(final ImageItem imageItem, Map<String, String> values) {

        // Only values are sent; imageItem is captured solely to be handed back in the callbacks.
        model.addImage(values, new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    Gson gson = new Gson();
                    BaseResult result = gson.fromJson(jsonString, BaseResult.class);
                    if (result.getStatus() == 0) {
                        getView().onImageUploaded(imageItem);

                    } else if (result.getStatus() == 3
                            && result.getErrorCode() == 101015) {
                        getView().onError(result);

                    } else {
                        getView().onUploadFailed(imageItem);
                    }
                } catch (Exception e) {
                    getView().onUploadFailed(imageItem);
                }
            }

            @Override
            public void onFailure(BaseResult baseResult) {
                getView().onUploadFailed(imageItem);
            }
        });
    }
}

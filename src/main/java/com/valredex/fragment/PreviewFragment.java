/*
 * Shows a single ImageItem in a zoomable Fresco PhotoDraweeView, preferring its local file over
 * its remote URL. An animated progress indicator shows while the image loads, but only when the
 * page is visible to the user. Visibility arrives through setUserVisibleHint, and the viewCreated
 * and imageLoaded flags let the indicator appear whether visibility comes before or after the view
 * is built, and never after a load result. The presenter is a stub with a null model, and the view
 * callbacks are empty.
 */
package com.valredex.fragment;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valredex.R;
import com.valredex.bean.ImageItem;
import com.valredex.bean.result.BaseResult;
import com.valredex.model.BaseCallback;
import com.valredex.presenter2.BasePresenter;
import com.valredex.util.DialogUtils.ProgressDialogManager;
import com.valredex.util.StringUtils;
import com.valredex.view.BaseView;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * @description: Preview Fragment
 */
public class PreviewFragment extends BaseFragment<BasePresenter, PreviewFragment> implements View.OnClickListener, BaseView {

    private ImageView progressImg;
    private View progressLayout;
    private AnimationDrawable loadingAnim;

    private ImageItem imageItem;
    /**
     * Set true in onCreateView and never reset; it keeps setUserVisibleHint from touching views
     * that do not exist yet.
     */
    private boolean viewCreated;
    private boolean visibleToUser;
    /**
     * Set by the final-image, intermediate-image and failure callbacks alike, so the indicator is
     * not shown again after any result.
     */
    private boolean imageLoaded;

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(BaseResult result) {

    }

    @Override
    protected BasePresenter createPresenter() {


        // BaseFragment.onAttach calls attachView on the presenter, so a non-null stub is needed
        // even though this screen has no model.
        return new BasePresenter(this) {
            @Override
            protected BaseCallback createModel() {
                return null;
            }
        };
    }

    /**
     * The item travels as a Serializable argument under "current_item", which onCreateView reads
     * back.
     */
    public static PreviewFragment newInstance(ImageItem item) {
        Bundle args = new Bundle();
        args.putSerializable("current_item", item);
        PreviewFragment frag = new PreviewFragment();
        frag.setArguments(args);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_img_preview, null);
        progressImg = rootView.findViewById(R.id.preview_progress_img);
        progressLayout = rootView.findViewById(R.id.preview_layout_progress);
        viewCreated = true;

        Bundle args = getArguments();
        imageItem = (ImageItem) args.getSerializable("current_item");

        final PhotoDraweeView photoView = rootView.findViewById(R.id.preview_img);

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

        // If the page is already visible when the view is built, progress starts here; otherwise
        // setUserVisibleHint starts it later.
        if (visibleToUser) {
            showProgress();
        }
        // prefer the local file, fall back to the remote url
        if (StringUtils.isNotBlank(imageItem.getFile_path())) {
            controller.setUri(Uri.parse("file://" + imageItem.getFile_path()));
        } else if (StringUtils.isNotBlank(imageItem.getImg_url())) {
            controller.setUri(Uri.parse(imageItem.getImg_url()));
        } else {
            // With neither a path nor a URL, only a toast is shown and the controller is built
            // without a URI.
            ProgressDialogManager.getInstance(activity).showToast("获取图片失败");
        }

        // Passing the old controller lets Fresco reuse it instead of making a new one.
        controller.setOldController(photoView.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    ImageInfo imageInfo,
                    Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);

                // The indicator hides on the first image set, intermediate or final, and the
                // loaded flag blocks it from showing again.
                hideProgress();
                imageLoaded = true;

                if (imageInfo == null || photoView == null) {
                    return;
                }
                // Passes the decoded width and height so PhotoDraweeView can size and scale the
                // image for zoom.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                imageLoaded = true;
                hideProgress();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                hideProgress();
                imageLoaded = true;
            }
        });

        photoView.setController(controller.build());
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the base class, which holds the value just set.
        visibleToUser = getUserVisibleHint();

        // Shows progress only for a visible page whose image has not loaded and whose views exist;
        // before onCreateView, progressLayout is still null.
        if (visibleToUser && !imageLoaded && viewCreated) {
            showProgress();
        }
    }

    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressImg.setImageResource(R.drawable.my_progress_loading);
        // Assumes my_progress_loading produces an AnimationDrawable. setOneShot(false) makes it
        // loop until hideProgress or onDestroyView stops it.
        loadingAnim = (AnimationDrawable) progressImg.getDrawable();
        // A null drawable skips the animation, leaving just the visible layout.
        if (loadingAnim != null) {
            loadingAnim.setOneShot(false);
            loadingAnim.start();
        }
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        // Stops the looping animation, which otherwise keeps running while hidden.
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation when the view is torn down, even if no load result ever arrived.
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
    }
}

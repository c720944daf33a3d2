package com.valredex.view;

import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Site list callbacks; loading and saving report their failures separately.
 */
public interface SiteListView extends BaseView {
    void showSites(List<SiteItem> sites);
    void onSaveFailed(BaseResult<?> result);
    void onSitesFailed(BaseResult<?> result);
    void onSiteSaved();
}

package com.valredex.view;

import com.valredex.bean.SiteItem;
import com.valredex.bean.result.BaseResult;

import java.util.List;

/**
 * Site list callbacks; save results and other results are reported separately.
 */
public interface SiteListView extends BaseView {
    void showSites(List<SiteItem> sites);
    void onSiteSaved(BaseResult<?> result);
    void onSiteResult(BaseResult<?> result);
    void clearSites();
}

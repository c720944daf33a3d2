/*
 * Extends BaseResult with a list of SiteItem as data. SiteListPresenter and SiteSelectPresenter
 * fill it from JSON through Gson.
 */
package com.valredex.bean.result;

import com.valredex.bean.SiteItem;

import java.util.List;

public class SiteListResult extends BaseResult {

    private List<SiteItem> data;

    public List<SiteItem> getData() {
        return data;
    }

    public void setData(List<SiteItem> data) {
        this.data = data;
    }

}

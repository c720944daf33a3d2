/*
 * Extends BaseResult with a data field holding a list of SiteMemberItem, stored and returned by
 * the accessors as given.
 */
package com.valredex.bean.result;

import com.valredex.bean.SiteMemberItem;

import java.util.List;

public class SiteMemberResult extends BaseResult {

    private List<SiteMemberItem> data;

    public List<SiteMemberItem> getData() {
        return data;
    }

    public void setData(List<SiteMemberItem> data) {
        this.data = data;
    }
}

/*
 * Extends BaseResult with a list of RoleItem as its data. getData returns null until the list is
 * set.
 */
package com.valredex.bean.result;

import com.valredex.bean.RoleItem;

import java.util.List;

public class RoleListResult extends BaseResult {

    private List<RoleItem> data;

    public List<RoleItem> getData() {
        return data;
    }

    public void setData(List<RoleItem> data) {
        this.data = data;
    }
}

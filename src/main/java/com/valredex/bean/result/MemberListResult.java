/*
 * Gson maps the reply's data array onto this list, one MemberItem per element, read through
 * getData.
 */
package com.valredex.bean.result;

import com.valredex.bean.MemberItem;

import java.util.List;

/**
 * Adds a MemberItem list payload to BaseResult; data stays null until set.
 */
public class MemberListResult extends BaseResult {

    private List<MemberItem> data;

    public List<MemberItem> getData() {
        return data;
    }
}

/*
 * Gson maps the reply's data array onto this list, one ProvinceData per element, and getData hands
 * it out.
 */
package com.valredex.bean.result;

import com.valredex.bean.ProvinceData;

import java.util.List;

/**
 * Adds a ProvinceData list payload to BaseResult; data stays null until set.
 */
public class ProvinceResult extends BaseResult {

    private List<ProvinceData> data;

    public List<ProvinceData> getData() {
        return data;
    }
}

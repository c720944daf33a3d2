/*
 * Gson maps the reply's data array onto this list, one InstitutionData per element.
 */
package com.valredex.bean.result;

import java.util.List;

/**
 * Adds an InstitutionData list payload to BaseResult; data stays null until set.
 */
public class InstitutionResult extends BaseResult {

    private List<InstitutionData> data;

    public List<InstitutionData> getData() {
        return data;
    }
}

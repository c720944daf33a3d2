/*
 * The reply's data object maps onto the nested FormData, so the forms are read as
 * getData().getModules(), with a null check on getData() first.
 */
package com.valredex.bean.result;

import com.valredex.bean.ModuleItem;

import java.util.List;

/**
 * Adds the forms of one subject to BaseResult, as data.modules; data stays null until set.
 */
public class FormResult extends BaseResult {

    private FormData data;

    public FormData getData() {
        return data;
    }

    /**
     * The payload: the subject's visit modules, each with its forms.
     */
    public static class FormData {

        /**
         * Null when the reply's data object carries no modules array.
         */
        private List<ModuleItem> modules;

        public List<ModuleItem> getModules() {
            return modules;
        }
    }
}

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

    public void setData(FormData data) {
        this.data = data;
    }

    /**
     * The payload: the subject's visit modules, each with its forms.
     */
    public static class FormData {

        private List<ModuleItem> modules;

        public List<ModuleItem> getModules() {
            return modules;
        }

        public void setModules(List<ModuleItem> modules) {
            this.modules = modules;
        }
    }
}

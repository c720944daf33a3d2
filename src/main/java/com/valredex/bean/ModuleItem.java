/*
 * Groups a module's id, name, type and forms, read through getters only. Forms may be null, which
 * the form adapters count as an empty group.
 */
package com.valredex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One visit module and its forms. Serializable: it travels as the "module" extra and
 * inside the "module_list" ArrayList. type "CREATE" marks a module a form can be added to.
 */
public class ModuleItem implements Serializable {

    private String id;
    private String name;
    private String type;
    /**
     * Returned as the stored list, so setVisitName calls made by the adapters change these very
     * items.
     */
    private List<FormItem> forms;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<FormItem> getForms() {
        return forms;
    }
}

/*
 * Holds a role's id and name. Both have setters, so a role can be assembled locally as well as
 * read, and only these two fields travel in the extra.
 */
package com.valredex.bean;

import java.io.Serializable;

/**
 * A role that can be given to an invited member. Serializable: it travels as the
 * "selected_role" extra.
 */
public class RoleItem implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

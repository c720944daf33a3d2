package com.valredex.bean.result;

/**
 * One institution (hospital or academy) offered by the authentication pickers.
 */
public class InstitutionData {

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

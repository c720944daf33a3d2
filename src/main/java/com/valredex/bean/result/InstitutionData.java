/*
 * Gson fills name from the JSON field of that name, and getName returns it.
 */
package com.valredex.bean.result;

/**
 * One institution (hospital or academy) offered by the authentication pickers.
 */
public class InstitutionData {

    private String name;

    public String getName() {
        return name;
    }
}

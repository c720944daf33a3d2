/*
 * Holds one form's id, name and traffic-light status, plus a locally set visit name. The form
 * adapters read id and name for matching and labels. CopyFormAdapter writes visitName when a form
 * is chosen.
 */
package com.valredex.bean;

import java.io.Serializable;

/**
 * One form of a visit module. Serializable: it travels as the "form" extra. visitName is
 * not sent by the server; it is filled in locally with the owning module's name.
 */
public class FormItem implements Serializable {

    private String id;
    private String name;
    private FormStatus lightStatus;
    private String visitName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FormStatus getLightStatus() {
        return lightStatus;
    }

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }
}

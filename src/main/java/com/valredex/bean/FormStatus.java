package com.valredex.bean;

import java.io.Serializable;

/**
 * The traffic light of a form: y, g and r are each 0 or 1. Serializable: it is held by
 * FormItem.
 */
public class FormStatus implements Serializable {

    private int y;
    private int g;
    private int r;

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }
}

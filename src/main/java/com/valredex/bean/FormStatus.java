/*
 * Carries the three light flags of a form as plain ints with getters only. Nothing here checks
 * that they stay 0 or 1.
 */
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

    public int getG() {
        return g;
    }

    public int getR() {
        return r;
    }
}

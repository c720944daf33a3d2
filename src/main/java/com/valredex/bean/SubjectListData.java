/*
 * Wraps a page's subject list and the project defaults as two getters. Either field may be null,
 * so check lastedProject before reading its defFormId.
 */
package com.valredex.bean;

import java.util.List;

/**
 * One page of subjects, plus the project defaults (lastedProject) used to add a subject.
 */
public class SubjectListData {

    private List<SubjectItem> subjects;
    private LastedProject lastedProject;

    public List<SubjectItem> getSubjects() {
        return subjects;
    }

    public LastedProject getLastedProject() {
        return lastedProject;
    }
}

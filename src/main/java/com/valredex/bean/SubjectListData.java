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

    public void setSubjects(List<SubjectItem> subjects) {
        this.subjects = subjects;
    }

    public LastedProject getLastedProject() {
        return lastedProject;
    }

    public void setLastedProject(LastedProject lastedProject) {
        this.lastedProject = lastedProject;
    }
}

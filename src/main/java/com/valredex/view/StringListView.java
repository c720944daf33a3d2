/*
 * Adds showing and clearing a string list to SubjectView's callbacks.
 */
package com.valredex.view;

import java.util.List;

public interface StringListView extends SubjectView {
    void showStrings(List<String> datas);
    void clearStrings();
}

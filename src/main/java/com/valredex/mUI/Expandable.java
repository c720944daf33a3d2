/*
 * Declares two no-argument notifications: onExpand for opening and onCollapse for closing.
 */
package com.valredex.mUI;

/**
 * A popup content of ExpandTabView that is told when its popup opens and closes.
 */
public interface Expandable {
    void onExpand();

    void onCollapse();
}

package com.valredex.api;

/**
 * Enumeration of view lifecycle events.
 */
public enum ViewLifeCycleEvent {

    /**
     * Declaration order sets ordinal(), so reordering changes any ordinal comparison.
     */
    CREATE,

    PAUSE,

    STOP,

    DESTROY
}

package com.valredex.model;

/**
 * Marker for the models a presenter talks to. It declares nothing.
 */
public interface BaseCallback {
}

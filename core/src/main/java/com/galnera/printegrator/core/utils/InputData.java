/*
 * A form whose data populateFrom reads from a T and applyOn writes back.
 */
package com.galnera.printegrator.core.utils;

public interface InputData<T> {

    void populateFrom(T source);
    void applyOn(T target);
}

/*
 * Generic one-method listener that hands a single result of type T to its caller.
 */
package com.velleza.smartrobot.utils;

public interface Callback<T> {
    void onResult(T t);
}

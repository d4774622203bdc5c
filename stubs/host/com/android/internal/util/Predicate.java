/*
 * Android's hidden interface com.android.internal.util.Predicate: a phone has it, Robolectric's
 * android-all lacks it, and Fresco 1.5.0 needs it to initialise. Host part: on the test class
 * path only, never packaged with the app.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

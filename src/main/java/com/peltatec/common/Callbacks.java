/*
 * Holds generic callback interfaces that take one, none or two arguments and return R.
 */
package com.peltatec.common;

public class Callbacks {
    public interface Callback<T, R> {
        R call(T arg);
    }

    public interface Action<R> {
        R invoke();
    }

    public interface BiCallback<A, B, R> {
        R call(A first, B second);
    }
}

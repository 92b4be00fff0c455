/*
 * Wraps one setting key and a default value with a typed lookup for Integer, Long or String. Each
 * static value factory returns an anonymous subclass whose retrieve asks the shared reader for the
 * key, or returns the default when no reader is set. get wraps retrieve with a retry path for
 * permission failures.
 */
package com.google.android.gms.b;

import android.os.Binder;

public abstract class op<T> {
    private static final Object c = new Object();
    private static Reader reader = null;
    private static int e = 0;
    private static String readPermission = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    private T g = null;
    /**
     * Fixed at construction; get reads key, and the factories fall back to defaultValue.
     */
    protected final String key;
    protected final T defaultValue;

    /**
     * Typed lookups by key, where each overload also receives the caller's default.
     */
    private interface Reader {
        Integer get(String key, Integer defaultValue);

        Long get(String key, Long defaultValue);

        String get(String key, String defaultValue);
    }

    protected op(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static op<Integer> value(String key, Integer defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object retrieve(String key) {
                return retrieveTyped(key);
            }

            protected Integer retrieveTyped(String key) {
                // With no reader the default comes back unchanged. The lookup uses this instance's
                // key, which is the same key get passes in.
                return reader == null ? (Integer) defaultValue : reader.get(this.key, (Integer) defaultValue);
            }
        };
    }

    public static op<Long> value(String key, Long defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object retrieve(String key) {
                return retrieveTyped(key);
            }

            protected Long retrieveTyped(String key) {
                // Same lookup as the Integer variant, for Long values.
                return reader == null ? (Long) defaultValue : reader.get(this.key, (Long) defaultValue);
            }
        };
    }

    public static op<String> value(String key, String defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object retrieve(String key) {
                return retrieveTyped(key);
            }

            protected String retrieveTyped(String key) {
                // Same lookup as the Integer variant, for String values.
                return reader == null ? (String) defaultValue : reader.get(this.key, (String) defaultValue);
            }
        };
    }

    /**
     * Reads the setting stored under key. If that throws SecurityException, it retries once with
     * the Binder calling identity cleared, so the check applies to this process instead of the IPC
     * caller. A second SecurityException propagates to the caller.
     */
    public final T get() {
        try {
            return retrieve(key);
        } catch (SecurityException securityException) {
            // retry with the calling identity cleared
            long callerIdentity = Binder.clearCallingIdentity();
            try {
                return retrieve(key);
            } finally {
                Binder.restoreCallingIdentity(callerIdentity);
            }
        }
    }

    /**
     * Implemented by each factory subclass. get calls it once, or twice when the first call throws
     * SecurityException.
     */
    protected abstract T retrieve(String key);
}

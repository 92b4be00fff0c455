package com.google.android.gms.b;

import android.os.Binder;

public abstract class op<T> {
    private static final Object c = new Object();
    private static a_2 d = null;
    private static int e = 0;
    private static String f = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    private T g = null;
    protected final String a;
    protected final T b;

    private interface a_2 {
        Integer a(String key, Integer defaultValue);

        Long a(String key, Long defaultValue);

        String a(String key, String defaultValue);
    }

    protected op(String key, T defaultValue) {
        this.a = key;
        this.b = defaultValue;
    }

    public static op<Integer> a(String key, Integer defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object a(String key) {
                return b(key);
            }

            protected Integer b(String key) {
                return d == null ? (Integer) b : d.a(a, (Integer) b);
            }
        };
    }

    public static op<Long> a(String key, Long defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object a(String key) {
                return b(key);
            }

            protected Long b(String key) {
                return d == null ? (Long) b : d.a(a, (Long) b);
            }
        };
    }

    public static op<String> a(String key, String defaultValue) {
        return new op(key, defaultValue) {
            @Override
            protected Object a(String key) {
                return b(key);
            }

            protected String b(String key) {
                return d == null ? (String) b : d.a(a, (String) b);
            }
        };
    }

    /**
     * Reads the setting stored under key a. If that throws SecurityException, it retries once with
     * the Binder calling identity cleared, so the check applies to this process instead of the IPC
     * caller. A second SecurityException propagates to the caller.
     */
    public final T a() {
        try {
            return a(a);
        } catch (SecurityException securityException) {
            // retry with the calling identity cleared
            long callerIdentity = Binder.clearCallingIdentity();
            try {
                T value = a(a);
                return value;
            } finally {
                // Restored in finally so the thread never keeps the cleared identity, even when
                // the retry throws.
                Binder.restoreCallingIdentity(callerIdentity);
            }
        }
    }

    protected abstract T a(String key);
}

/*
 * Pairs an event name with a Bundle; create keeps the given Bundle as it is, so listeners see the
 * object the poster filled.
 */
package com.peltatec.common.event;

import android.os.Bundle;

/**
 * A named notification and its data. EventCenter hands it to the listeners of its name.
 */
public class Event {
    private final String name;
    private final Bundle data;

    private Event(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    public static Event create(String name, Bundle data) {
        return new Event(name, data);
    }

    public String getName() {
        return name;
    }

    public Bundle getData() {
        return data;
    }
}

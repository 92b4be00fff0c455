/*
 * Provides a process-wide event bus: listeners register under a name, and post calls each listener
 * of the event's name synchronously, in registration order.
 */
package com.peltatec.common.event;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers each posted event to the listeners registered under its name, on the posting thread.
 */
public class EventCenter {
    /**
     * Created on first use by getInstance.
     */
    private static EventCenter instance;

    /**
     * Maps each name to its listeners in registration order, and a list stays in the map after its
     * last listener leaves.
     */
    private final HashMap<String, ArrayList<EventListener>> listeners = new HashMap<String, ArrayList<EventListener>>();

    public static synchronized EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    public void register(String name, EventListener listener) {
        ArrayList<EventListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(name, list);
        }
        // Duplicates are not checked, so a listener registered twice is called twice for each
        // event.
        list.add(listener);
    }

    public void unregister(String name, EventListener listener) {
        ArrayList<EventListener> list = listeners.get(name);
        if (list != null) {
            // This removes only the first matching entry and does nothing for an unknown name or
            // listener.
            list.remove(listener);
        }
    }

    public void post(Event event) {
        ArrayList<EventListener> list = listeners.get(event.getName());
        if (list == null) {
            return;
        }
        // A copy, so a listener may register or unregister while the event is delivered.
        for (EventListener listener : new ArrayList<EventListener>(list)) {
            listener.onEvent(event);
        }
    }
}

/*
 * Receives events from EventCenter on the posting thread, once for each registration under the
 * event's name.
 */
package com.peltatec.common.event;

public interface EventListener {
    void onEvent(Event event);
}

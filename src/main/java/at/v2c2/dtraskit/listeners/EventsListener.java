/*
 * Callback contract for an events request: success brings an EventsResponse plus a separate Event
 * list, and failure brings only a message.
 */
package at.v2c2.dtraskit.listeners;

import at.v2c2.dtraskit.models.Event;
import at.v2c2.dtraskit.models.EventsResponse;

import java.util.List;

public interface EventsListener {
    void onSuccess(EventsResponse eventsResponse, List<Event> individualEvents);
    void onFailure(String message);
}

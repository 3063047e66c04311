package at.v2c2.dtraskit.utils;

import java.util.Locale;

/**
 * Tells the kind of a D-TRAS event from its description.
 */
public class EventFilter {

    public enum EventType {
        CURVE("curve");

        private final String keyword;

        EventType(String keyword) {
            this.keyword = keyword;
        }

        /** True when the description names this type, e.g. "Sharp curve" for CURVE. */
        public boolean isThisType(String eventDescription) {
            return eventDescription != null && eventDescription.toLowerCase(Locale.ROOT).contains(keyword);
        }
    }
}

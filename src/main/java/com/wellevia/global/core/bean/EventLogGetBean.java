package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The events the backend has for the account that the device has not logged yet.
 */
public class EventLogGetBean {
    public static class UnLoggedEvent {
        private String eventName;
        private String eventValue;
        private String eventValueForRecord;

        public String getEventName() {
            return eventName;
        }

        public String getEventValue() {
            return eventValue;
        }

        public String getEventValueForRecord() {
            return eventValueForRecord;
        }
    }

    private List<UnLoggedEvent> eventsUnLogged;

    public List<UnLoggedEvent> getEventsUnLogged() {
        return eventsUnLogged;
    }
}

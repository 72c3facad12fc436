package com.hk.zenvenix.event;

import org.json.JSONObject;

/**
 * An event for the SDK's event log: its name and its data (userId, orderId, amount).
 */
public class BaseReportEvent {
    private final String eventName;
    private final JSONObject data;

    public BaseReportEvent(String eventName, JSONObject data) {
        this.eventName = eventName;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getData() {
        return data;
    }
}

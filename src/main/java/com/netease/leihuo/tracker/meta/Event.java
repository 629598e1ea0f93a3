/*
 * Mutable record of one tracked event: a guid, a numeric tWhen, an event ID and name, a string
 * event time, a map of event data, a row id and a type. TYPE_NORMAL (0) and TYPE_INSTANT (1) are
 * the type values declared here. The data fields get a snake_case string from annotation a, while
 * the constants, id and type set b = true instead.
 */
package com.netease.leihuo.tracker.meta;

import com.netease.leihuo.tracker.c.a.a;

import java.util.Map;

public class Event {

    @a(b = true)
    public static final int TYPE_NORMAL = 0;

    @a(b = true)
    public static final int TYPE_INSTANT = 1;

    @a(a = "guid")
    private String guid;

    @a(a = "t_when")
    private long tWhen;

    @a(a = "event_id")
    private String eventId;

    @a(a = "event_name")
    private String eventName;

    @a(a = "event_data")
    private Map<String, Object> eventData;

    @a(a = "event_time")
    private String eventTime;

    /**
     * id and type start at 0, so an Event whose type is never set reads as TYPE_NORMAL.
     */
    @a(b = true)
    private int id;

    @a(b = true)
    private int type;

    public Map<String, Object> getEventData() {
        return eventData;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long gettWhen() {
        return tWhen;
    }

    public void setEventData(Map<String, Object> eventData) {
        this.eventData = eventData;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void settWhen(long tWhen) {
        this.tWhen = tWhen;
    }

    /**
     * Hands this object to a.a in package c.e.a and returns that result as the text form.
     */
    @Override
    public String toString() {
        return com.netease.leihuo.tracker.c.e.a.a(this);
    }
}

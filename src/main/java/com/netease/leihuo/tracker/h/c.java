package com.netease.leihuo.tracker.h;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.netease.leihuo.tracker.meta.Event;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The event queue: each event is stored by the worker thread in the event table (d.i) until the
 * uploader sends it; an instant event is uploaded at once.
 */
public class c {

    private final b a;
    private final Queue<Event> b_2 = new ConcurrentLinkedQueue<>();

    c(b tracker) {
        this.a = tracker;
    }

    public void a(String eventId, String eventName, Map<String, Object> data) {
        a(eventId, eventName, data, Event.TYPE_NORMAL);
    }

    public void a(String eventId, String eventName, Map<String, Object> data, int type) {
        Event event = new Event();
        event.setGuid(UUID.randomUUID().toString());
        event.settWhen(System.currentTimeMillis());
        event.setEventId(eventId);
        event.setEventName(eventName);
        event.setEventData(data);
        event.setEventTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(event.gettWhen())));
        event.setType(type);
        b_2.add(event);
        a.c_3.a().execute(this::c);
    }

    /**
     * Drops the events not stored yet.
     */
    public void b() {
        b_2.clear();
    }

    /**
     * Stores the waiting events; uploads at once when one of them is instant.
     */
    void c() {
        boolean instant = false;
        for (Event event; (event = b_2.poll()) != null; ) {
            SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
            if (db == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("guid", event.getGuid());
            values.put("event_id", event.getEventId());
            values.put("event_name", event.getEventName());
            values.put("event_data", event.getEventData() == null ? null : new JSONObject(event.getEventData()).toString());
            values.put("t_when", event.gettWhen());
            values.put("event_time", event.getEventTime());
            values.put("type", event.getType());
            db.insert(com.netease.leihuo.tracker.d.i.A, null, values);
            instant |= event.getType() == Event.TYPE_INSTANT;
        }
        if (instant) {
            a.b_3.d();
        }
    }
}

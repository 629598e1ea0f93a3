/*
 * Uploads stored tracker events in batches on the tracker's single worker thread. a(Context) keeps
 * the application context, resets the last-upload time and schedules c() every second. c() calls
 * d() once g.a() ms have passed since that time, and c.c() also calls d() directly after storing
 * an instant event. d() reads up to 100 rows in id order, posts them with the device data, and
 * deletes them only when the response is accepted. b() cancels the schedule.
 */
package com.netease.leihuo.tracker.h;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.leihuo.tracker.d.g;
import com.netease.leihuo.tracker.meta.Event;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The uploader: once a second it checks whether the upload interval (d.g.a()) has passed since the
 * last upload (a), and then sends the stored events with the device information.
 */
public class d {

    /** The time of the last upload in ms; 0 uploads at the next check. */
    public volatile long a;

    private final b b_2;
    private ScheduledFuture<?> c_2;
    private Context d_2;

    d(b tracker) {
        this.b_2 = tracker;
    }

    /**
     * Starts the checks.
     */
    synchronized void a(Context context) {
        d_2 = context.getApplicationContext();
        // Setting a to now delays the first upload by a full interval after start, instead of
        // sending at once.
        a = System.currentTimeMillis();
        // Repeated starts only refresh the context and the time, so a single schedule stays
        // active.
        if (c_2 == null) {
            c_2 = b_2.c_3.a().scheduleWithFixedDelay(this::c, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the checks.
     */
    public synchronized void b() {
        if (c_2 != null) {
            // cancel(false) lets an upload that is already running finish.
            c_2.cancel(false);
            c_2 = null;
        }
    }

    void c() {
        if (System.currentTimeMillis() - a >= g.a()) {
            d();
        }
    }

    /**
     * Sends the stored events, oldest first, 100 at most; the server's acceptance removes them.
     */
    void d() {
        // Stamped before the attempt, so an empty, rejected or failed upload also waits a full
        // interval before the next scheduled try.
        a = System.currentTimeMillis();
        try {
            SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
            if (db == null) {
                return;
            }
            JSONArray events = new JSONArray();
            // Rows come in id order, so last ends as the highest id in the batch, and stays 0 when
            // nothing is read.
            long last = 0L;
            Cursor cursor = db.query(com.netease.leihuo.tracker.d.i.A, new String[]{"id", "guid", "event_id",
                    "event_name", "event_data", "t_when", "event_time", "type"}, null, null, null, null, "id", "100");
            try {
                while (cursor.moveToNext()) {
                    Event event = new Event();
                    last = cursor.getLong(0);
                    event.setGuid(cursor.getString(1));
                    event.setEventId(cursor.getString(2));
                    event.setEventName(cursor.getString(3));
                    event.setEventData(a(cursor.getString(4)));
                    event.settWhen(cursor.getLong(5));
                    event.setEventTime(cursor.getString(6));
                    event.setType(cursor.getInt(7));
                    events.put(com.netease.leihuo.tracker.c.e.a.b(event));
                }
            } finally {
                cursor.close();
            }
            if (events.length() == 0) {
                return;
            }
            JSONObject body = com.netease.leihuo.tracker.c.c.c.c()
                    .put("device", d_2 == null ? null : com.netease.leihuo.tracker.c.e.a.b(com.netease.leihuo.tracker.f.f.a(d_2)))
                    .put("events", events);
            if (new com.netease.leihuo.tracker.c.c.c("/tracker/upload", null, body, null).b().a()) {
                // Rows with an id above last stay for a later upload. On rejection nothing is
                // deleted, and the same rows are sent again next time.
                db.delete(com.netease.leihuo.tracker.d.i.A, "id <= ?", new String[]{String.valueOf(last)});
            }
        } catch (Exception e) {
            // A failure is only printed. The rows stay stored, and the next interval retries.
            e.printStackTrace();
        }
    }

    /**
     * Turns stored JSON object text back into a flat map: nested objects and arrays stay org.json
     * values, and null input gives null.
     */
    private static Map<String, Object> a(String data) throws Exception {
        if (data == null) {
            return null;
        }
        JSONObject json = new JSONObject(data);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}

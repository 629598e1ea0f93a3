/*
 * Manages the per-placement ad cache. A preload sends an ad request, can download the material,
 * icon and end image into the app's cache directory and record them in the material table, then
 * stores the answer's data object as the raw row of the placement in ad_offline; reads parse that
 * raw JSON back into an Ad. Placements whose preload is under way sit in a_2, so a second preload
 * of the same one is refused. Table access synchronizes on the class, and reads and deletes return
 * early while no database is open.
 */
package com.netease.leihuo.tracker.f;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.netease.leihuo.tracker.PreloadCallback;
import com.netease.leihuo.tracker.c.c.c;
import com.netease.leihuo.tracker.c.c.d;
import com.netease.leihuo.tracker.constants.BusinessCode;
import com.netease.leihuo.tracker.d.k;
import com.netease.leihuo.tracker.meta.AdOffline;
import com.netease.leihuo.tracker.view.Ad;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The ad cache: the preloaded ad of each placement (table d.f) and its downloaded material files
 * (table d.k).
 */
public class i {

    /** The placements whose preload is running. */
    private static final Set<String> a_2 = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Deletes every cached ad and material file.
     */
    public static synchronized void a() {
        SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
        if (db == null) {
            return;
        }
        // A file that cannot be deleted is ignored; its row is still removed below.
        Cursor cursor = db.query(k.A, new String[]{"file_path"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        } finally {
            cursor.close();
        }
        db.delete(k.A, null, null);
        db.delete(com.netease.leihuo.tracker.d.f.A, null, null);
    }

    /**
     * Deletes the cached ad of a placement with its material files.
     */
    public static synchronized void d(String pointKey) {
        SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
        // When the cached raw data does not parse, b returns null and this method leaves the
        // placement's rows in place.
        Ad ad = b(pointKey);
        if (db == null || ad == null) {
            return;
        }
        // Null urls give null paths and are skipped, so only files found in the material table are
        // removed along with their rows.
        for (String url : new String[]{ad.getMaterialUrl(), ad.getAdAppIcon(), ad.getVideoEndImageUrl()}) {
            String path = a(url);
            if (path != null) {
                new File(path).delete();
                db.delete(k.A, "url = ?", new String[]{url});
            }
        }
        db.delete(com.netease.leihuo.tracker.d.f.A, "placement_id = ?", new String[]{pointKey});
    }

    /**
     * True whenever a row exists for the placement, even if its raw data would not parse into an
     * Ad.
     */
    public static boolean c(String pointKey) {
        return e(pointKey) != null;
    }

    /**
     * @return the cached ad of a placement, null when there is none
     */
    public static Ad b(String pointKey) {
        AdOffline offline = e(pointKey);
        if (offline == null) {
            return null;
        }
        try {
            // Any parse error, a null raw included, gives null rather than an exception.
            return new Ad(new JSONObject(offline.getRaw()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the path of the downloaded file of url, null when it is not cached
     */
    public static synchronized String a(String url) {
        SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
        if (db == null || url == null) {
            return null;
        }
        Cursor cursor = db.query(k.A, new String[]{"file_path"}, "url = ?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Requests an ad for a placement and caches it, with its material files when cacheDownload is
     * set. The callback gets NO_ERROR, FAILED, or RUNNING while a preload of the placement runs.
     */
    public static void a(Context context, final String pointKey, final boolean cacheDownload,
                         final PreloadCallback preloadCallback) {
        final Context app = context.getApplicationContext();
        // Checked up front so that, without an open database, the preload reports FAILED without
        // sending a request.
        if (com.netease.leihuo.tracker.d.d.b() == null) {
            a(preloadCallback, BusinessCode.FAILED);
            return;
        }
        // add returns false when the placement is already in the set, so concurrent preloads of
        // one placement come down to one request; finally removes the entry once the answer is
        // handled, on success and on failure.
        if (!a_2.add(pointKey)) {
            a(preloadCallback, BusinessCode.RUNNING);
            return;
        }
        // onComplete runs on whatever thread c.a() hands the request to, so the downloads below
        // run there and not on the caller's thread.
        new com.netease.leihuo.tracker.e.a(pointKey, f.a(app), new c.a() {
            @Override
            public void onComplete(String pid, d xResponse) {
                int code = BusinessCode.FAILED;
                try {
                    // Throws with the server's reason for a failed or empty answer, which the
                    // catch reports as FAILED.
                    Ad ad = com.netease.leihuo.tracker.f.a.a(xResponse);
                    // The material is required: a failed download aborts the preload before any
                    // row is stored, while a failed icon or end image is only skipped.
                    if (cacheDownload) {
                        a(app, ad.getMaterialUrl(), true);
                        a(app, ad.getAdAppIcon(), false);
                        a(app, ad.getVideoEndImageUrl(), false);
                    }
                    ContentValues values = new ContentValues();
                    values.put("placement_id", pid);
                    values.put("url", ad.getMaterialUrl());
                    // The path comes from the material table, so it is null when cacheDownload is
                    // false and the material was never cached before.
                    values.put("file_path", a(ad.getMaterialUrl()));
                    // raw holds just the data object; b parses it back into an Ad the same way f.a
                    // builds one from the answer.
                    values.put("raw", xResponse.c().toString());
                    values.put("create_time", System.currentTimeMillis());
                    synchronized (i.class) {
                        // placement_id is UNIQUE in the ad_offline table, so a new preload
                        // replaces the placement's old row. If the database closed in the
                        // meantime, this call throws and the catch reports FAILED.
                        com.netease.leihuo.tracker.d.d.b().insertWithOnConflict(com.netease.leihuo.tracker.d.f.A,
                                null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    code = BusinessCode.NO_ERROR;
                } catch (Exception ignore) {
                    // reported to the callback as FAILED
                } finally {
                    // pid is the pointKey that the ad request passed on as its key, so this
                    // removes the entry added above.
                    a_2.remove(pid);
                }
                // Reported after the placement has left a_2, so the callback can start a new
                // preload of it.
                a(preloadCallback, code);
            }
        }).a();
    }

    private static AdOffline e(String pointKey) {
        SQLiteDatabase db = com.netease.leihuo.tracker.d.d.b();
        if (db == null || pointKey == null) {
            return null;
        }
        // The query and the read run under the class lock, so they cannot interleave with a
        // preload's write.
        synchronized (i.class) {
            Cursor cursor = db.query(com.netease.leihuo.tracker.d.f.A,
                    new String[]{"id", "url", "file_path", "raw", "create_time"},
                    "placement_id = ?", new String[]{pointKey}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                AdOffline offline = new AdOffline();
                offline.setPlacementId(pointKey);
                // Column indexes follow the projection order above.
                offline.setId(cursor.getInt(0));
                offline.setUrl(cursor.getString(1));
                offline.setFilePath(cursor.getString(2));
                offline.setRaw(cursor.getString(3));
                offline.setCreateTime(cursor.getLong(4));
                return offline;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Downloads url into the cache unless it is there already.
     *
     * @param required whether a failed download fails the preload
     */
    private static void a(Context context, String url, boolean required) throws Exception {
        // A null or empty url, or one already in the material table, downloads nothing, and the
        // cached file is reused.
        if (url == null || url.length() == 0 || a(url) != null) {
            return;
        }
        // Each download gets its own random file name under cacheDir/ux_tracker.
        File file = new File(new File(context.getCacheDir(), "ux_tracker"), UUID.randomUUID().toString());
        // A false result from j.a throws only for the required material; other files are skipped
        // without a row.
        if (!j.a(url, file)) {
            if (required) {
                throw new Exception("download failed: " + url);
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("file_path", file.getPath());
        values.put("create_time", System.currentTimeMillis());
        synchronized (i.class) {
            com.netease.leihuo.tracker.d.d.b().insertWithOnConflict(k.A, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * A null callback gets no report; otherwise the code is delivered on the main thread through a
     * new Handler on the main looper.
     */
    private static void a(final PreloadCallback callback, final int code) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callback(code);
            }
        });
    }
}

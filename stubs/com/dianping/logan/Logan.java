/*
 * Working replacement for Logan, the app's log file writer: each log line (content, type, time,
 * thread) is appended, AES-encrypted with the configured key and IV and Base64-coded, to the file
 * of its day (yyyy-MM-dd) under the configured folder, in order on one worker thread; a day file
 * stops growing at the configured size. Appended info is written as an info line. s hands the files
 * of the days asked for to a SendLogRunnable, today's as a ".copy" taken after all pending writes.
 */
package com.dianping.logan;

import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Logan {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Map<String, String> info = new LinkedHashMap<>();
    private static LoganConfig config;

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        new File(config.path).mkdirs();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void append(JSONObject entry) {
        LoganConfig c = config;
        if (c == null) return;
        worker.execute(() -> {
            File file = new File(c.path, today());
            if (file.length() >= c.maxFileBytes) return;
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                byte[] line = entry.toString().getBytes(StandardCharsets.UTF_8);
                if (c.key != null && c.key.length == 16 && c.iv != null && c.iv.length == 16) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(c.key, "AES"), new IvParameterSpec(c.iv));
                    line = Base64.encode(cipher.doFinal(line), Base64.NO_WRAP);
                }
                out.write(line);
                out.write('\n');
            } catch (Exception e) {
                Log.e("Logan", "write failed", e);
            }
        });
    }

    public static void w(String log, int type) {
        try {
            Thread t = Thread.currentThread();
            append(new JSONObject().put("c", log).put("f", type).put("l", System.currentTimeMillis())
                    .put("n", t.getName()).put("i", t.getId()).put("m", Looper.myLooper() == Looper.getMainLooper()));
        } catch (Exception e) {
            Log.e("Logan", "bad entry", e);
        }
    }

    public static void appendInfo(String key, String value) {
        synchronized (info) {
            info.put(key, value);
            append(new JSONObject(info));
        }
    }

    /** The day files and their sizes, once all pending writes are done. */
    public static Map<String, Long> getAllFilesInfo() {
        LoganConfig c = config;
        if (c == null) return null;
        try {
            worker.submit(() -> { }).get();
        } catch (Exception ignored) {
        }
        Map<String, Long> files = new LinkedHashMap<>();
        File[] list = new File(c.path).listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile() && !f.getName().endsWith(".copy")) files.put(f.getName(), f.length());
            }
        }
        return files;
    }

    public static void s(String[] dates, SendLogRunnable runnable) {
        LoganConfig c = config;
        if (c == null) return;
        worker.execute(() -> {
            List<File> files = new ArrayList<>();
            String today = today();
            for (String date : dates) {
                File file = date == null ? null : new File(c.path, date);
                if (file == null || !file.isFile()) continue;
                if (date.equals(today)) {
                    File copy = new File(c.path, date + ".copy");
                    try {
                        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        file = copy;
                    } catch (IOException e) {
                        Log.e("Logan", "copy failed", e);
                        continue;
                    }
                }
                files.add(file);
            }
            runnable.setFiles(files.toArray(new File[0]));
            runnable.run();
        });
    }
}

/*
 * Working replacement for Glide's RequestBuilder (see Glide.java): download into the cache
 * directory "glide" (one file per URL), decode, scale to override(), set into the view; a
 * resource id is set as it is, and error() names the drawable shown when the download fails.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class RequestBuilder<T> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Context context;
    private final boolean fileOnly;
    private String url;
    private int width;
    private int height;
    private int resId;
    private int errorId;

    RequestBuilder(Context context, boolean fileOnly) {
        this.context = context;
        this.fileOnly = fileOnly;
    }

    public RequestBuilder<T> load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> load(Integer resId) {
        this.resId = resId;
        return this;
    }

    /** The drawable shown when the load fails. */
    public RequestBuilder<T> error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** The result: the cached file for downloadOnly(), else the decoded image; get() throws on failure. */
    @SuppressWarnings("unchecked")
    public Future<T> submit() {
        return POOL.submit(() -> (T) (fileOnly ? fetch()
                : new BitmapDrawable(context.getResources(), decode(fetch()))));
    }

    public void into(ImageView view) {
        // Set at once on the calling thread, whereas Glide loads a resource asynchronously.
        if (resId != 0) {
            view.setImageResource(resId);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Unlike Glide, an earlier request into the same view is not cancelled, so a slower older
        // load can overwrite a newer image.
        POOL.execute(() -> {
            try {
                Bitmap bitmap = decode(fetch());
                main.post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                Log.w("Glide", "Load failed for " + url + ": " + e);
                if (errorId != 0) main.post(() -> view.setImageResource(errorId));
            }
        });
    }

    private File fetch() throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("No url");
        File dir = new File(context.getCacheDir(), "glide");
        File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes("UTF-8")).toString());
        if (file.exists()) return file;
        // Files stay here with no size limit or eviction, unlike Glide's disk cache.
        if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("No cache directory " + dir);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File part = File.createTempFile("part", null, dir);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("Cannot keep " + file);
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private Bitmap decode(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) throw new IOException("Not an image: " + url);
        // Stretched to exactly width by height, whereas Glide keeps the aspect ratio and, without
        // override, downsamples to the target.
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }
}

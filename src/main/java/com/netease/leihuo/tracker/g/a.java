/*
 * Decodes an image on an AsyncTask worker and sets it on the ImageView on the main thread.
 * doInBackground reads from the file path returned by i.a(url) when that path is not null;
 * otherwise it opens the url itself. onPostExecute applies a decoded bitmap and then reports to
 * the optional listener. b() detaches the listener before cancelling.
 */
package com.netease.leihuo.tracker.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.netease.leihuo.tracker.f.i;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image into an ImageView, from the ad cache when the url is there, else from the network.
 */
public class a extends AsyncTask<Void, Void, Bitmap> {

    /**
     * The result of a load, on the main thread.
     */
    public interface a_2 {
        void onLoadFailed(String url);

        void onLoadSuccess();
    }

    private final ImageView a_3;
    private final String b_3;
    /**
     * Not final, because b() clears it so that a late result reaches no listener.
     */
    private a_2 c_3;

    public a(ImageView imageView, String url) {
        this(imageView, url, null);
    }

    public a(ImageView imageView, String url, a_2 listener) {
        this.a_3 = imageView;
        this.b_3 = url;
        this.c_3 = listener;
    }

    /**
     * Cancels the load; its listener is not called any more.
     */
    public void b() {
        c_3 = null;
        // cancel(true) asks AsyncTask to interrupt the worker thread while it reads.
        cancel(true);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            // A non-null path is read as a local file with no network access. Otherwise the url is
            // fetched with 10 s connect and read timeouts.
            String path = i.a(b_3);
            if (path != null) {
                in = new FileInputStream(path);
            } else {
                connection = (HttpURLConnection) new URL(b_3).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            }
            // decodeStream returns null for data it cannot decode, which onPostExecute treats as a
            // failure, just like an exception.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed first, and a close error is swallowed, so the connection is
            // still disconnected afterwards.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignore) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A failed load leaves the view's current image in place, while the listener still hears
        // of the failure.
        if (bitmap != null) {
            a_3.setImageBitmap(bitmap);
        }
        if (c_3 == null) {
            return;
        }
        if (bitmap != null) {
            c_3.onLoadSuccess();
        } else {
            c_3.onLoadFailed(b_3);
        }
    }
}

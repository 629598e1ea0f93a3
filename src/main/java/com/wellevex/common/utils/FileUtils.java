/*
 * Small static helpers for writing, appending, reading and deleting local files, loading a
 * properties file from the app's assets, building a path under external storage, and fetching a
 * URL's text line by line. Each method catches its own I/O errors, prints the stack trace, and
 * falls back to an empty or null result instead of throwing. Callers therefore learn of a failure
 * only from that result. No state is kept between calls.
 */
package com.wellevex.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FileUtils {

    /**
     * Loads key/value pairs from the named asset. A null context, a missing asset manager or a
     * read error all return an empty or partly filled Properties object, never null.
     */
    public static Properties readAssetConfig(Context context, String fileName){
        Properties props = new Properties();
        InputStream in = null;
        if(context == null){
            LogUtils.e("The context is null.");
            return props;
        }
        AssetManager assetManager = context.getAssets();
        if(assetManager == null){
            LogUtils.e("The project dose not have an assets folder!");
            return props;
        }
        try {
            in = assetManager.open(fileName);
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // The stream is closed on every path, including after a failed load, so no asset
            // handle stays open.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    /**
     * Replaces the file's whole content with the string encoded in the platform default charset,
     * creating missing parent folders first. A bare file name has no parent, so that step is
     * skipped.
     */
    public static void writeFile(String content,String path){
        File file = new File(path);
        if(file.getParentFile() != null){
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            // Closing again in the finally block has no effect on an already closed stream, and it
            // still closes the stream when write throws.
            fos.close();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Append mode adds content after the existing bytes and creates the file if it is absent. No
     * separator or newline is inserted between calls.
     */
    public static void appendWriteFile(String content, String filePath){
        try {
            BufferedWriter output = new BufferedWriter(
                    new FileWriter(filePath, true));
            output.write(content);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every line with no line breaks, so "a\nb" comes back as "ab". A missing or unreadable
     * file yields "", which cannot be told apart from an empty file.
     */
    public static String readFile(File file){
        BufferedReader br;
        StringBuilder result = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null){
                result.append(line);
            }
            br.close();
            return result.toString();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readFile(String file){
        return readFile(new File(file));
    }

    /**
     * File.delete reports failure through its boolean rather than throwing, so the logged success
     * flag is the real outcome. A missing file simply logs false.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        try {
            boolean isSuccess = file.delete();
            LogUtils.d("Delete file = " + filePath + ", success = " + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the path by string concatenation only. For example, package com.example with type
     * "logs" gives <external root>/Android/data/com.example/files/logs. Nothing is created on
     * disk.
     */
    public static String getExternalFilesDir(Context context, String type){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + type;
    }

    /**
     * Returns every line of the response decoded as UTF-8. Any failure, such as a malformed URL or
     * a network error, returns null instead, so callers must check for null rather than for an
     * empty list.
     */
    public static List<String> getContentFromWeb(String urlString){
        List<String> result = new ArrayList<>();
        InputStream stream = null;
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();

            stream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null){
                result.add(line);
            }
            stream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

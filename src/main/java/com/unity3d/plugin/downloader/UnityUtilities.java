/*
 * Static helpers that check whether a file path can be written, read or opened, and that restart
 * an Activity. Each file check returns false instead of throwing and logs any exception.
 * RestartActivity posts its work to the UI thread and picks a restart method by API level.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UnityUtilities
{
    public static final String TAG = "Unity";

    public static boolean canPathWrite( final String destinationFilePath )
    {
        boolean res = false;
        try
        {
            File file = new File( destinationFilePath );
            // A missing file gives false before any permission is asked, and a null path throws
            // inside the try, so it also ends as false.
            res = file.exists() && file.canWrite();
        }
        catch( Exception e )
        {
            Log.e( TAG, "!!! isPermissionRequired exception: " + e.toString() );
        }

        return res;
    }

    public static boolean canPathRead( final String destinationFilePath )
    {
        boolean res = false;
        try
        {
            File file = new File( destinationFilePath );
            res = file.exists() && file.canRead();
        }
        catch( Exception e )
        {
            Log.e( TAG, "!!! isPermissionRequired exception: " + e.toString() );
        }

        return res;
    }

    public static boolean isFileReadable( String path )
    {
        try
        {
            File f = new File(path);
            if (!f.exists())
                return false;

            // Opening and closing the file at once shows it can really be opened; nothing is read.
            new BufferedReader(new FileReader(f)).close();
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "!!! canOpenFile exception: " + e.toString());
            return false;
        }
    }

    public static void RestartActivity( final Activity activity )
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // recreate exists from API 11 on, so older devices finish and relaunch with the
                // activity's own intent instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    activity.recreate();
                }
                else
                {
                    Intent intent = activity.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.finish();

                    // Zero on both sides of startActivity suppresses the exit and enter
                    // animations.
                    activity.overridePendingTransition(0, 0);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }
}

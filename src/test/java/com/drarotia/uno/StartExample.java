/*
 * Boots the app as the system would and prints a report rather than asserting anything. It shows
 * the application class, whether the SDK and cross-promotion libraries hold that very application
 * as their context, the launcher activity's name, the startup delay, the visible view tree and the
 * messages queued for the engine. The launcher is found through the package manager, then built
 * with the same MAIN intent the system would send.
 */
package com.drarotia.uno;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start example: does the engine's part only. It launches the manifest's launcher activity under
 * Robolectric (which creates the application) and prints what the app shows and sends to the engine.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        com.wellevex.common.TestApp.start(); // the backend stand-in and the manifest's providers
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Only activities in this app's own package that answer MAIN with the LAUNCHER category
        // are matched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used; get(0) throws if the manifest declares no launcher.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("application: " + context.getClass().getName() + (context instanceof com.netease.uno.CustomApplication
                ? " (the manifest's CustomApplication, its providers created first as the system does)" : ""));
        // Both checks use ==, so each prints true only when the library holds this exact
        // application object, not an equal or wrapped context.
        System.out.println("  SDK started: " + (com.wellevex.nosdk.OmniSdkApiManager.getInstance().getAppContext() == context)
                + ", cross-promotion started: " + (com.wellevex.crosspromotion.config.SdkConfig.INSTANCE.getAppContext() == context));
        System.out.println("launcher: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() drives the activity through create, start and resume with the launch intent.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Runs the work posted to the main looper during startup, so the view tree and the engine
        // messages printed below include it.
        ShadowLooper.idleMainLooper();
        System.out.println("started " + com.netease.uno.CustomApplication.GetElapsedTimeFromStartup() + " ms after the application");
        System.out.println("shows:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("sent to the engine:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }

    /**
     * Prints the view tree depth first, two more spaces of indent per level. A view that is not
     * VISIBLE is skipped together with its whole subtree. Any TextView, including subclasses such
     * as Button, also shows its text in quotes.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

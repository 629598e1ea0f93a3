/*
 * Tests NativeShare's deep-link handling and its three share calls under Robolectric. What reaches
 * the engine is read from UnityPlayer.messages, in the form object, method and argument joined by
 * "|", and what the activity launches is read from its shadow. Before each test the message list
 * is cleared and a UnityPlayerActivity is started from a view intent carrying a link. Then
 * NativeShareInit runs and the main looper is idled so its posted setup finishes.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.netease.uno.UnoActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {
    /**
     * Kept so tests can drive the activity through pause and resume after setup.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uno://invite?id=7"));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, link).setup();
        activity = controller.get();
        NativeShare.NativeShareInit();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deepLinkIsHeldUntilActiveThenSentToTheEngine() {
        // The launch link is handed out once; a second call returns "no url".
        assertEquals("uno://invite?id=7", NativeShare.ActiveAppLink());
        assertEquals("no url", NativeShare.ActiveAppLink());

        // A link that arrives by setting the intent and resuming is sent to the engine rather than
        // held. Two pause-resume cycles still yield one message, so the same intent is not
        // reported twice.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uno://room/3")));
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("NativeShareManager|DeepLinkCallback|uno://room/3"), UnityPlayer.messages);
    }

    @Test
    public void linkOpenedWhileTheGameRunsReachesTheEngineWithoutSdkInit() {
        // With a new UnoActivity running and NativeShare set up again, no link is held and
        // ActiveAppLink returns null.
        ActivityController<UnoActivity> game = Robolectric.buildActivity(UnoActivity.class).setup();
        NativeShare.NativeShareInit();
        ShadowLooper.idleMainLooper();
        assertNull(NativeShare.ActiveAppLink());

        // The system pauses the running activity, hands it the new intent, and resumes it.
        game.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("unotest://room/456"))).resume();
        ShadowLooper.idleMainLooper();
        // The link reaches the engine after the looper is idled, with no SDK init call in this
        // test.
        assertEquals(Arrays.asList("NativeShareManager|DeepLinkCallback|unotest://room/456"), UnityPlayer.messages);
    }

    @Test
    public void shareWithCallbackOffersListedAppsFirstAndReportsThePick() {
        // Two text handlers are installed, but only the listed one, com.Twitter.android, is
        // offered up front as an initial intent, carrying the share text.
        addTextHandler("com.Twitter.android");
        addTextHandler("org.notes");
        NativeShare.NativeShareLinkWithCallback("Invite", "join me");

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        assertEquals(NativeShare.NATIVE_SHARE_CODE, pick.requestCode);
        Parcelable[] first = pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, first.length);
        assertEquals("com.Twitter.android", ((Intent) first[0]).getPackage());
        assertEquals("join me", ((Intent) first[0]).getStringExtra(Intent.EXTRA_TEXT));

        Intent chosen = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("org.notes", "org.notes.Share"));
        // A cancelled pick sends nothing. An accepted one sends the chosen component in short
        // flattened form, org.notes/.Share, and then starts the chosen intent.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, chosen);
        assertEquals(0, UnityPlayer.messages.size());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        assertEquals(Arrays.asList("NativeShareManager|NatvieShareCallback|org.notes/.Share"), UnityPlayer.messages);
        assertEquals(chosen, shadow.getNextStartedActivity());
    }

    @Test
    public void shareWithoutCallbackAndWithFilterOpenChoosers() {
        NativeShare.NativeShareLinkWithCallback("Invite", "join me");
        // With no text handler installed, the call-back variant starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The variant without a callback starts a plain chooser whose inner intent carries the
        // text.
        NativeShare.NativeShareLinkWithoutCallback("Invite", "join me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("join me", inner.getStringExtra(Intent.EXTRA_TEXT));

        addTextHandler("com.android.email");
        addTextHandler("com.google.android.gm");
        // With both mail handlers present, the chooser's main intent is a message/rfc822 intent
        // aimed at com.android.email, and the other mail app is the single extra offered by
        // component.
        NativeShare.NativeShareLinkWithFilter("Invite", "<b>join</b>");
        chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("message/rfc822", email.getType());
        assertEquals("com.android.email", email.getPackage());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, extra.length);
        assertEquals("com.google.android.gm", ((Intent) extra[0]).getComponent().getPackageName());
    }

    /**
     * Registers a ResolveInfo for ACTION_SEND with text/plain, so package-manager queries for that
     * intent list this package, with an activity named after it plus ".Share".
     */
    private void addTextHandler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}

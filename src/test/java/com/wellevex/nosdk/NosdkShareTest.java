/*
 * Drives the SDK's sharing entry points on a game started by NosdkGame and checks what each one
 * produces: the chooser Intent the activity starts, the outcome reported to the Facebook share
 * listener, the Graph API answers passed to a callback, and the bytes the test routes stored for
 * an upload. Each test assigns game before anything else, and tearDown exits it. Asynchronous
 * results are written to game.results as text and read in order with game.next().
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.netease.uno.UnoActivity;
import com.wellevex.nosdk.bean.FacebookGameRequestContent;
import com.wellevex.nosdk.callback.OnFacebookShareListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.NosdkWebRoutes;

/** The system share sheet, the Facebook shares and game requests, and the file upload. */
@RunWith(RobolectricTestRunner.class)
public class NosdkShareTest {
    /**
     * Assigned first by every test; tearDown calls exit on it so SDK state does not carry into the
     * next test.
     */
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void shareTextAndImageOpenTheSystemSheetWithAProviderUri() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager.getInstance().shareText(game.activity, "Play with me", "Invite");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send Intent under EXTRA_INTENT, so the shared text is read
        // from that inner Intent and not from the chooser.
        assertEquals("Play with me", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Bitmap image = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        OmniSdkApiManager.getInstance().shareImage(game.activity, image, "Shot");
        // started() is called again because getNextStartedActivity removed the first chooser from
        // the queue, so this one is the image share.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri under the app's FileProvider authority, and the
        // resolver types it as image/png.
        assertEquals("com.drarotia.uno.omni.fileprovider", uri.getAuthority());
        assertEquals("image/png", game.activity.getContentResolver().getType(uri));
        // The Uri's last path segment names the file written under cacheDir/omni_share, and a
        // non-empty file there shows the bitmap was encoded before sharing.
        assertTrue(new java.io.File(game.activity.getCacheDir(), "omni_share/" + uri.getLastPathSegment()).length() > 0);
    }

    /**
     * Polls until the activity has started another activity and returns that Intent. The
     * one-element array lets the lambda keep the Intent it took, because getNextStartedActivity
     * removes it and a second call would not return it.
     */
    private Intent started() throws Exception {
        Intent[] intent = new Intent[1];
        assertTrue(com.wellevex.common.TestApp.await(() -> (intent[0] = shadowOf(game.activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    @Test
    public void facebookSharesAndGameRequestsReachTheListener() throws Exception {
        game = NosdkGame.start();
        // Records each outcome as text with the share type number, so the assertions can tell the
        // four share kinds apart.
        OmniSdkApiManager.getInstance().setFacebookShareListener(new OnFacebookShareListener() {
            @Override
            public void onSuccess(int type, Map<String, Object> data) {
                game.results.add("success " + type + " " + data);
            }

            @Override
            public void onCancel(int type) {
                game.results.add("cancel " + type);
            }

            @Override
            public void onError(int type, String msg) {
                game.results.add("error " + type + " " + msg);
            }
        });
        OmniSdkApiManager.getInstance().shareLinkToFb(game.activity, "https://s.share-link.example/abc");
        // No user acts on Facebook in the test, so each share ends in onCancel. The number traced
        // from these calls is 2 for a link, 0 for an image, 3 for a game request and 4 for
        // Messenger.
        assertEquals("cancel 2", game.next());
        OmniSdkApiManager.getInstance().shareImageToFb(game.activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals("cancel 0", game.next());
        FacebookGameRequestContent content = new FacebookGameRequestContent();
        content.setMessage("Join me");
        OmniSdkApiManager.getInstance().shareAppToFbFriends(game.activity, content);
        assertEquals("cancel 3", game.next());
        OmniSdkApiManager.getInstance().shareLinkToFbMessenger(game.activity, "https://s.share-link.example/abc");
        assertEquals("cancel 4", game.next());
    }

    @Test
    public void aGameRequestIsFetchedFromTheActivityThatReplacedTheFirstOne() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager.getInstance().shareLinkToFb(game.activity, "https://s.share-link.example/abc");
        // The game's activity is recreated; the Facebook login starts from the new one and reaches
        // the Graph API, which holds no request 111.
        game.controller.pause().stop().destroy();
        // The new activity becomes game.activity so the fetch and the fragment lookup below use it
        // and not the destroyed one.
        game.controller = Robolectric.buildActivity(UnoActivity.class).setup();
        game.activity = game.controller.get();
        AccessToken.setCurrentAccessToken(null);
        OmniSdkApiManager.getInstance().getFacebookAppRequestInfo(game.activity, "111", game.callback());
        assertEquals("803 Some of the aliases you requested do not exist: 111", game.next());
        // The share fragment is found by its tag on the replacement activity.
        assertNotNull(game.activity.getFragmentManager().findFragmentByTag("fb-share-fragment"));
    }

    @Test
    public void facebookGameRequestIdsFromTheAppLinkAreKeptFetchedAndDeleted() throws Exception {
        game = NosdkGame.start();
        // The app-link Intent delivered to the running activity carries request_ids as a comma
        // list with 111 twice. Only 111 and 222 are kept, and their order is not asserted, hence
        // the comparison as sets.
        game.controller.newIntent(new Intent("com.facebook.application.uno-test-fb-app", Uri.parse("unotest://fb?request_ids=111,222,111")));
        assertEquals(Set.of("111", "222"), new HashSet<>(OmniSdkApiManager.getInstance().getFacebookAppRequestIds()));
        // A blank id is refused with code 10000.
        OmniSdkApiManager.getInstance().getFacebookAppRequestInfo(" ", game.callback());
        assertEquals("10000 Facebook request ids is null or blank.", game.next());
        // The Graph API's error for a request it does not hold reaches the game.
        OmniSdkApiManager.getInstance().getFacebookAppRequestInfo("333", game.callback());
        assertEquals("803 Some of the aliases you requested do not exist: 333", game.next());
        // Deleting 111 passes the Graph API's raw success body to the callback and drops 111 from
        // the stored ids, leaving only 222.
        OmniSdkApiManager.getInstance().deleteFacebookAppRequestIds("111", game.callback());
        assertEquals("ok {\"success\":true}", game.next());
        assertEquals(List.of("222"), OmniSdkApiManager.getInstance().getFacebookAppRequestIds());
    }

    @Test
    public void uploadFileStoresTheBytesAtTheSignedUrl() throws Exception {
        game = NosdkGame.start();
        byte[] data = "a screenshot".getBytes();
        OmniSdkApiManager.getInstance().uploadFile(data, "image/png", "png", game.callback());
        // Without a logged-in user the upload is refused with 10011. After the guest login, the
        // callback gets a URL ending in the given extension.
        assertEquals("10011 Login first.", game.next());
        game.guestLogin();
        OmniSdkApiManager.getInstance().uploadFile(data, "image/png", "png", game.callback());
        String url = game.next();
        assertTrue(url, url.startsWith("ok http") && url.endsWith(".png"));
        // The stored key starts at the path segment 1001, the game id. The test cuts the URL from
        // just after the slash before it and reads the stored bytes back from the routes.
        assertArrayEquals(data, NosdkWebRoutes.file(url.substring(url.indexOf("/1001/") + 1)));
    }
}

/*
 * Drives the login SDK end to end under Robolectric: each test calls `manager.login`, follows the
 * delegate activity it starts into the login screen, fills fields and clicks, and then hands the
 * delegate's result back through `onActivityResult`. The login callback appends every outcome to
 * `results`, so each test ends by comparing that list in order. Requests go to `BackendServer`,
 * which `setUp` starts, and `PlatformRoutes` exposes what the server stored (ages, mailbox codes,
 * contact messages). `openLogin` sets the shared `delegate` field and `finishDelegate` reads it,
 * so each `finishDelegate` must follow an `openLogin`. The `next`, `type`, `click` and `await`
 * helpers start activities from recorded intents, act on views and pump the main looper until a
 * condition holds.
 */
package com.wellevex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevex.common.utils.MultiLanguageUtils;
import com.wellevex.platform.bean.AgeInfo;
import com.wellevex.platform.bean.WellevexUser;
import com.wellevex.platform.model.AccountModel;
import com.wellevex.platform.view.activity.WellevexLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;
import server.PlatformRoutes;

/** The account jobs, driven as the SDK's login channel drives WellevexLoginManager. */
@RunWith(RobolectricTestRunner.class)
public class WellevexLoginManagerTest {
    private final List<String> results = new ArrayList<>();
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own random
     * eight-character address.
     */
    private final String mail = UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    private Activity game;
    /**
     * Set by `openLogin` and read by `finishDelegate`, so it always refers to the delegate of the
     * most recent login.
     */
    private Activity delegate;
    private WellevexLoginManager manager;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // The SDK sets the resources of the game language before it offers this login.
        MultiLanguageUtils.setResource(RuntimeEnvironment.getApplication().getResources());
        // `setup()` runs the activity through create, start and resume, so it can start other
        // activities for result.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        manager = new WellevexLoginManager(game);
        manager.setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(WellevexUser user) {
                // Only whether the code is non-empty is recorded, because its value differs from
                // one login to the next.
                results.add(user.getJvUserAccount() + " " + !user.getJvCode().isEmpty());
            }

            @Override
            public void onFailure(String reason) {
                results.add(reason);
            }
        });
        // Captcha is off by default so requests go straight to the server; `captchaOnAndOff`
        // switches it on for a single send.
        manager.enableCaptcha(false);
    }

    @Test
    public void logsInByMail() {
        // Registers through `AccountModel` directly, so this test covers only the login screen.
        registerAccount("Secret#1");
        // Closing the first screen ends the first login, which the final check expects to be
        // reported as "login cancel".
        click(openLogin(), R.id.btn_close);
        finishDelegate();
        Activity login = openLogin();
        type(login, R.id.et_account, mail);
        type(login, R.id.et_password, "Wrong#1");
        click(login, R.id.btn_login);
        // The login request completes asynchronously, so the error toast only appears after
        // polling.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.wellevex_account_or_password_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "Secret#1");
        click(login, R.id.btn_login);
        // A wrong password produces only a toast and no callback, so this second result is the
        // first success.
        finishDelegate();
        assertEquals(List.of("login cancel", mail + " true"), results);
    }

    @Test
    public void registersUnlessUnderAgeThenLogsIn() throws Exception {
        // A non-adult age makes sign-up show a toast and start no activity.
        manager.setUserAgeInfo(new AgeInfo(false, "12"));
        Activity login = openLogin();
        click(login, R.id.btn_go_sign_up);
        assertToast(R.string.wellevex_cant_register_tips);
        assertNull(shadowOf(login).getNextStartedActivity());
        manager.setUserAgeInfo(new AgeInfo(true, "18+"));
        click(login, R.id.btn_go_sign_up);
        Activity register = next(login);
        // Each row holds the account, the password and the `R.string` field name of the expected
        // toast. The last row is valid in every field, but the privacy box is still unchecked.
        String[][] rejected = {{"no-mail", "Secret#1", "wellevex_input_error_email_illegal"},
                {mail, "Se#1", "wellevex_input_error_password_illegal_char_less"},
                {mail, "Secret#1234567890123456789012345678", "wellevex_input_error_password_illegal_char_more"},
                {mail, "secret#1", "wellevex_input_error_password_illegal_too_simple"},
                {mail, "Secret#1", "wellevex_need_accept_privacy"}};
        for (String[] input : rejected) {
            type(register, R.id.et_account, input[0]);
            type(register, R.id.et_password, input[1]);
            click(register, R.id.btn_register);
            // Looks up the resource id by field name through reflection, so the table can hold
            // names rather than ids.
            assertToast(R.string.class.getField(input[2]).getInt(null));
        }
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.btn_register);
        finishDelegate();
        // The server stores the age after the registration call returns; index 1 is the age text
        // and index 0 is the age type.
        await(() -> PlatformRoutes.age(mail)[1].equals("18+"));
        assertEquals(String.valueOf(AgeInfo.TYPE_ADULT), PlatformRoutes.age(mail)[0]);
        logIn("Secret#1");
        // The first success comes from the registration itself, and the second from `logIn`.
        assertEquals(List.of(mail + " true", mail + " true"), results);
    }

    @Test
    public void resetsPasswordThenLogsIn() {
        registerAccount("Secret#1");
        Activity login = openLogin();
        type(login, R.id.et_account, mail);
        click(login, R.id.tv_forgot_password);
        // The request is kept so that the reset screen's result can be delivered to the login
        // screen at the end.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        Activity reset = next(login);
        click(reset, R.id.btn_next);
        // The code field only appears after the server has answered the request to send a code.
        await(() -> reset.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
        // The code the server put in the mailbox for this address.
        type(reset, R.id.et_code, PlatformRoutes.MAILBOX.get(mail));
        click(reset, R.id.btn_next);
        await(() -> reset.findViewById(R.id.password_area).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_password, "Secret#2");
        type(reset, R.id.et_password_re, "Secret#2");
        click(reset, R.id.btn_next);
        // The button's text changes to "log in" once the server has accepted the new password.
        await(() -> text(R.string.wellevex_log_in).equals(((TextView) reset.findViewById(R.id.btn_next)).getText().toString()));
        click(reset, R.id.btn_next);
        assertTrue(reset.isFinishing());
        // Robolectric does not deliver activity results by itself, so the login screen receives
        // the reset screen's result here, before the new password is typed.
        shadowOf(login).receiveResult(request.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        type(login, R.id.et_password, "Secret#2");
        click(login, R.id.btn_login);
        finishDelegate();
        assertEquals(List.of(mail + " true"), results);
    }

    @Test
    public void contactUsReachesTheServer() {
        Activity contact = sendContactMessage("The game does not start.");
        // The server stores each contact message as "address|text".
        assertTrue(PlatformRoutes.MESSAGES.contains(mail + "|The game does not start."));
        TextView tip = contact.findViewById(R.id.tv_success_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(text(R.string.wellevex_send_success_tips), tip.getText().toString());
    }

    @Test
    @Config(shadows = BrowsingWebView.class)
    public void captchaOnAndOff() throws Exception {
        manager.enableCaptcha(true);
        sendContactMessage("Captcha was on for this.");
        manager.enableCaptcha(false);
        sendContactMessage("Captcha was off for this.");
        List<String> tokens = new ArrayList<>();
        int pages = 0;
        for (BackendServer.Call call : BackendServer.calls()) {
            // Counts fetches of the captcha page. Only contact calls carrying this test's address
            // add their token, in the order they were sent.
            if (call.path.endsWith("/recaptcha")) pages++;
            if (call.path.endsWith("/contact/us") && call.text().contains(mail)) {
                tokens.add(new JSONObject(call.text()).getString("g_recaptcha_response"));
            }
        }
        // Only the first send, made with captcha on, fetched the page and carried a token; the
        // second send sent an empty one.
        assertEquals(1, pages);
        assertTrue(tokens.get(0).length() > 0);
        assertEquals("", tokens.get(1));
        assertTrue(PlatformRoutes.MESSAGES.contains(mail + "|Captcha was on for this."));
    }

    /** What a browser does with the captcha page: it runs its redirect, which the client sees. */
    @Implements(WebView.class)
    public static class BrowsingWebView extends ShadowWebView {
        /**
         * The WebView being shadowed; it is the view passed to the client's
         * `shouldOverrideUrlLoading`.
         */
        @RealObject
        private WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Fetches the page itself, because a shadow WebView runs no script.
            try (InputStream in = new URL(url).openStream()) {
                // Finds the first `location.href='…'` assignment, and group 1 is its target URL.
                Matcher redirect = Pattern.compile("location.href='([^']+)'").matcher(new String(in.readAllBytes()));
                // If the page has no redirect, the client is not called.
                if (redirect.find()) getWebViewClient().shouldOverrideUrlLoading(real, redirect.group(1));
            } catch (Exception e) {
                // Any failure to fetch or read the page fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens a login, moves to the contact screen and sends `message` from this test's address. The
     * content field becoming GONE marks a completed send.
     */
    private Activity sendContactMessage(String message) {
        Activity login = openLogin();
        click(login, R.id.btn_contact);
        Activity contact = next(login);
        type(contact, R.id.et_content, message);
        type(contact, R.id.et_email, mail);
        click(contact, R.id.button);
        await(() -> contact.findViewById(R.id.et_content).getVisibility() == View.GONE);
        return contact;
    }

    private void registerAccount(String password) {
        List<String> done = new ArrayList<>();
        // `AccountModel` is used directly, without any screen, so this does not touch `results`.
        new AccountModel(game).register(mail, password, new com.wellevex.platform.model.ResultCallback() {
            @Override
            public void onSuccess(android.os.Bundle bundle) {
                done.add("ok");
            }

            @Override
            public void onFailure(String msg) {
                done.add(msg);
            }
        });
        // The result arrives asynchronously, so this polls until either callback has run.
        await(() -> !done.isEmpty());
        // On failure the list holds the server's message, which then shows in the assertion text.
        assertEquals(List.of("ok"), done);
    }

    /**
     * Expects the account to be registered already. It adds exactly one entry to `results` when
     * the password matches.
     */
    private void logIn(String password) {
        Activity login = openLogin();
        type(login, R.id.et_account, mail);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        finishDelegate();
    }

    /** The game calls login; the delegate it starts opens the login screen. */
    private Activity openLogin() {
        manager.login(game);
        // The same request code is passed back in `finishDelegate`, which ties the delegate's
        // result to this call.
        assertEquals(1001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        delegate = next(game);
        // The delegate's first started activity must be the login screen; the check below fails
        // otherwise.
        Activity login = next(delegate);
        assertEquals(WellevexLoginActivity.class, login.getClass());
        return login;
    }

    /** The game's activity hands the delegate's result to the manager. */
    private void finishDelegate() {
        // The delegate finishes once the login screen closes, which can happen after a server
        // reply, so this polls for it.
        await(delegate::isFinishing);
        manager.onActivityResult(1001, shadowOf(delegate).getResultCode(), shadowOf(delegate).getResultIntent());
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Passing the recorded intent makes the new activity see the same extras it was started
        // with.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work posted to the main thread, such as toasts and view changes, before the next
        // step checks anything.
        ShadowLooper.idleMainLooper();
    }

    private static void assertToast(int id) {
        // Idles first, so a toast posted by the preceding click has been shown.
        ShadowLooper.idleMainLooper();
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void await(BooleanSupplier done) {
        // Allows ten seconds in total, checking every 10 ms and idling the main looper each round
        // so callbacks posted from background replies can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

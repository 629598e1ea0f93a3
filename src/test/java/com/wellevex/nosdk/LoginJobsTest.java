package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.belrorix.corekit.SnapKitActivity;
import com.wellevex.common.TestApp;
import com.wellevex.common.utils.SpUtils;
import com.wellevex.nosdk.bean.AgeGateItem;
import com.wellevex.nosdk.bean.ChannelLoginData;
import com.wellevex.nosdk.bean.ChannelServerConfig;
import com.wellevex.nosdk.bean.ChannelUserInfo;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.OnGetUserInfoCallback;
import com.wellevex.nosdk.callback.OnLinkChannelListener;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.callback.SdkLoginCallback;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.config.SdkConfigHolder;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.manager.UserPrivacyHelper;
import com.wellevex.nosdk.view.dialog.PersonalCenterDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.NosdkRoutes;

/** The login and account jobs as the engine calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The login callback's answers in arrival order: a User on success, the Integer code on
     * failure. result() takes them from the front.
     */
    private final List<Object> results = new ArrayList<>();
    private final SdkLoginCallback login = new SdkLoginCallback() {
        @Override
        public void onSuccess(User user) {
            results.add(user);
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(code);
        }
    };
    /**
     * The launcher activity from init(). The activities the SDK starts are read from its shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        freshInstall();
    }

    /** The app's store as a new install finds it (the store outlives a test: it is static). */
    private static void freshInstall() {
        SpUtils.clear(RuntimeEnvironment.getApplication());
        // The current user and the age choice are reset on the static AppDataStore as well as in
        // the preferences.
        AppDataStore.getInstance().setCurrentUser(null);
        AppDataStore.getInstance().setAgeGateSelectedInfo(null);
    }

    @After
    public void tearDown() {
        // Exiting first means the next init starts from an uninitialized SDK; a login made before
        // init is then refused, as the first test shows.
        OmniSdkApiManager.getInstance().exitSdk();
        freshInstall();
    }

    /** The game's start: its launcher activity and the SDK's init. */
    private void init() throws Exception {
        game = NosdkGame.start().activity;
    }

    /** Waits as TestApp.await does, letting the clock run so that animations end. */
    private static boolean await(BooleanSupplier condition) throws Exception {
        return TestApp.await(() -> {
            // Each poll advances the main looper by 100 ms, so delayed posts and animations finish
            // while the condition is waited for.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private Object result() throws Exception {
        // Fails the test if no answer arrives within TestApp.await's limit; otherwise removes and
        // returns the oldest answer.
        assertTrue(await(() -> !results.isEmpty()));
        return results.remove(0);
    }

    /** The view showing the text in the newest dialog that shows it (waits for it). */
    private static View find(String text) throws Exception {
        // Matches only a TextView whose whole text equals the given text.
        return find(text, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    private static View find(String what, Predicate<View> test) throws Exception {
        // A one-element array lets the lambda hand back the match.
        View[] found = new View[1];
        await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Searches the newest dialog first and skips dismissed ones, so a label that appears
            // in an old dialog and in a new one resolves to the new one.
            for (int i = dialogs.size() - 1; i >= 0 && found[0] == null; i--) {
                if (dialogs.get(i).isShowing()) found[0] = find(dialogs.get(i).getWindow().getDecorView(), test);
            }
            return found[0] != null;
        });
        assertNotNull("no view shows " + what, found[0]);
        return found[0];
    }

    private static View find(View view, Predicate<View> test) {
        // A view that is not VISIBLE hides its whole subtree. The search is depth first, and the
        // first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), test);
                if (child != null) return child;
            }
        }
        return null;
    }

    private static void tap(String text) throws Exception {
        tap(find(text));
    }

    private static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** The texts of the login picker's channel buttons, top down. */
    private static List<String> channelButtons() throws Exception {
        // The guest label's parent holds the channel buttons. Only children that have a tv_channel
        // label are counted, so the guest link itself is left out.
        ViewGroup buttons = (ViewGroup) find("Play as guest").getParent();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View label = buttons.getChildAt(i).findViewById(R.id.tv_channel);
            if (label != null) texts.add(((TextView) label).getText().toString());
        }
        return texts;
    }

    @Test
    public void loginWithTheSdkUi() throws Exception {
        OmniSdkApiManager.getInstance().login(login);
        // Before init, login is refused with 10001.
        assertEquals(10001, result());
        List<String> privacy = new ArrayList<>();
        // The listeners are registered before init; the end of the test checks that each fired
        // exactly once.
        OmniSdkApiManager.getInstance().setOnShowPrivacyViewListener(o -> privacy.add("shown"));
        OmniSdkApiManager.getInstance().setOnRejectPrivacyListener(o -> privacy.add("rejected"));
        init();
        OmniSdkApiManager.getInstance().login(login);
        // No age is stored yet, so the age gate shows before the picker.
        tap("18+");
        tap("Confirm");
        // Enabled channels, higher server priority first; the guest link below them.
        assertEquals(List.of("Log in with Google", "Log in with Facebook", "Log in with Snapchat", "Log in with Wellevex"),
                channelButtons());
        // A second login while the picker is open is answered with 10026, and the picker stays up.
        OmniSdkApiManager.getInstance().login(login);
        assertEquals(10026, result());
        tap("Play as guest");
        // Reject opens a confirmation whose "Reject and exit" fires the reject listener.
        tap("Reject");
        tap("Reject and exit");
        // Half a second of looper time lets the dismissals run before Agree is looked up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        tap("Agree");
        User user = (User) result();
        assertEquals(List.of("shown", "rejected"), privacy);
        // Channel 0 is the guest login.
        assertEquals(0, user.getLoginChannel());
        NosdkRoutes.Account account = NosdkRoutes.account(user.getAccountId());
        // The consent record is uploaded asynchronously, so it is awaited instead of asserted at
        // once.
        assertTrue(await(() -> account.boxes.contains("1|1|2")));
        assertEquals("18+", account.age);
        // The welcome text appears in the application's latest popup window, not in a dialog.
        TextView popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_content);
        assertEquals("Logged in as " + user.getAccountId(), popup.getText().toString());

        // The next start logs in with the stored token, without the picker or the privacy box.
        OmniSdkApiManager.getInstance().exitSdk();
        init();
        OmniSdkApiManager.getInstance().login(login);
        User again = (User) result();
        assertEquals(user.getAccountId(), again.getAccountId());
        // The list is unchanged, so the privacy box was not shown a second time.
        assertEquals(List.of("shown", "rejected"), privacy);
    }

    /** An adult's age is on record, so the age gate does not stand before the login. */
    private static void adult() {
        AgeGateItem adult = new AgeGateItem();
        adult.setAge("18+");
        // This is the age and type pair the age gate stores. Type 2 is the type that
        // aTeenConfirmsTheAgreementTwice reaches once a teen is taken as an adult.
        adult.setType(2);
        AppDataStore.getInstance().setAgeGateSelectedInfo(adult);
    }

    @Test
    public void cancelAndCloseTheLoginView() throws Exception {
        adult();
        init();
        OmniSdkApiManager.getInstance().login(login);
        find("Play as guest");
        // Closing the view from code and pressing back each answer the pending login with 10004.
        OmniSdkApiManager.getInstance().closeLoginView();
        assertEquals(10004, result());
        OmniSdkApiManager.getInstance().login(login);
        find("Play as guest");
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(10004, result());
    }

    @Test
    public void aChannelLoginThroughItsStandIn() throws Exception {
        adult();
        init();
        OmniSdkApiManager.getInstance().login(login);
        tap("Log in with Google");
        tap("Agree");
        User user = (User) result();
        assertEquals(5, user.getLoginChannel());
        assertEquals("tester@example.com", user.getChannelUserAccount());
        assertTrue(NosdkRoutes.account(user.getAccountId()).channels.containsKey(5));
        OmniSdkApiManager.getInstance().logout();
        OmniSdkApiManager.getInstance().login(login);
        tap("Log in with Snapchat");
        // The login kit's activity opens (the system starts it) and grants the token.
        assertTrue(await(() -> shadowOf(game).peekNextStartedActivity() != null));
        // Robolectric records started activities but does not launch them, so the test builds the
        // kit's activity from the intent the SDK started.
        Robolectric.buildActivity(SnapKitActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        tap("Agree");
        assertEquals(9, ((User) result()).getLoginChannel());
        // The e-mail platform's login screen, closed: its result comes back through the SDK's
        // delegate fragment, and the picker offers the channels again.
        OmniSdkApiManager.getInstance().logout();
        OmniSdkApiManager.getInstance().login(login);
        tap("Log in with Wellevex");
        assertTrue(await(() -> shadowOf(game).peekNextStartedActivityForResult() != null));
        // A cancel is delivered for the request the SDK started for a result.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        find("Log in with Wellevex");
        OmniSdkApiManager.getInstance().closeLoginView();
        assertEquals(10004, result());
    }

    @Test
    public void channelLoginsWithoutTheSdkUi() throws Exception {
        List<Object> channel = new ArrayList<>();
        // Before init the token status is -1. After init, with no stored token, it is 1; after the
        // channel login it is 0.
        OmniSdkApiManager.getInstance().getChannelTokenStatus(ChannelType.LOGIN_FACE_BOOK, channel::add);
        adult();
        init();
        OmniSdkApiManager.getInstance().getChannelTokenStatus(ChannelType.LOGIN_FACE_BOOK, channel::add);
        OmniSdkApiManager.getInstance().loginChannelWithNoAuth(ChannelType.LOGIN_FACE_BOOK, new OnSdkCallback<ChannelLoginData>() {
            @Override
            public void onSuccess(ChannelLoginData data) {
                channel.add(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                channel.add(code);
            }
        });
        // Three answers are expected: the two statuses, then the no-auth login data.
        assertTrue(await(() -> channel.size() == 3));
        assertEquals(List.of(-1, 1), channel.subList(0, 2));
        ChannelLoginData data = (ChannelLoginData) channel.get(2);
        assertEquals(1, data.getChannelId());
        assertTrue(!data.getChannelLoginToken().isEmpty());
        // The no-auth login yields a channel token, but the backend has no SDK session under that
        // token.
        assertEquals(null, NosdkRoutes.session(data.getChannelLoginToken()));

        OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_FACE_BOOK, login);
        tap("Agree");
        User user = (User) result();
        assertEquals(1, user.getLoginChannel());
        assertEquals(data.getChannelUserId(), user.getChannelUserId());
        OmniSdkApiManager.getInstance().getChannelTokenStatus(ChannelType.LOGIN_FACE_BOOK, channel::add);
        // The status is answered synchronously, so it is asserted without waiting.
        assertEquals(0, channel.get(3));
        OmniSdkApiManager.getInstance().queryChannelUserPermission(ChannelType.LOGIN_FACE_BOOK, into(channel));
        assertTrue(await(() -> channel.size() == 5));
        // The JSON is the assertion message, so a failure shows the whole answer.
        assertTrue(channel.get(4).toString(), ((JSONObject) channel.get(4)).getBoolean("success"));
    }

    /**
     * Assumes an age is already stored. Agree accepts the privacy box that each login here shows.
     */
    private User loginWith(ChannelType channel) throws Exception {
        OmniSdkApiManager.getInstance().login(channel, login);
        tap("Agree");
        return (User) result();
    }

    @Test
    public void transferAnAccountAndLogOut() throws Exception {
        adult();
        init();
        User user = loginWith(ChannelType.LOGIN_GUEST);
        List<Object> code = new ArrayList<>();
        // Asks for a transfer code for the logged-in guest account.
        OmniSdkApiManager.getInstance().createTransferCode(into(code));
        assertTrue(await(() -> !code.isEmpty()));
        OmniSdkApiManager.getInstance().setLogoutCallback(() -> results.add("logout"));
        OmniSdkApiManager.getInstance().logout();
        assertEquals("logout", result());
        // Logout empties the stored token and clears the current user.
        assertEquals("", AppDataStore.getInstance().getToken());
        assertEquals(null, AppDataStore.getInstance().getCurrentUser());

        // A fresh install on another device: no stored data, a new guest.
        freshInstall();
        adult();
        OmniSdkApiManager.getInstance().loginWithTransferCode((String) code.get(0), login);
        User moved = (User) result();
        assertEquals(user.getAccountId(), moved.getAccountId());
        // The same account on the new device gets a new session token.
        assertTrue(!moved.getToken().equals(user.getToken()));

        // A third device's guest moves to the account in its settings.
        OmniSdkApiManager.getInstance().createTransferCode(into(code));
        assertTrue(await(() -> code.size() == 2));
        freshInstall();
        adult();
        User guest = loginWith(ChannelType.LOGIN_GUEST);
        OmniSdkApiManager.getInstance().setTransferAccountListener(results::add);
        OmniSdkApiManager.getInstance().showPersonalCenter();
        tap(find("settings", v -> v.getId() == R.id.iv_setting));
        tap("Transfer account");
        ((TextView) find("code", v -> v.getId() == R.id.et_code)).setText((String) code.get(1));
        tap("Transfer");
        tap("OK");
        // The transfer listener receives the target account id, and the third guest's token now
        // belongs to that account on the backend.
        assertEquals(user.getAccountId(), result());
        assertEquals(user.getAccountId(), NosdkRoutes.session(guest.getToken()).aid);
        // The settings close, and the personal center under them too.
        assertTrue(await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof PersonalCenterDialog && d.isShowing())));
    }

    @Test
    public void personalCenterAndSettings() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        config.put("lawRegion", 4);
        try {
            adult();
            init();
            // Another player's account holds this device's Facebook login.
            User facebook = loginWith(ChannelType.LOGIN_FACE_BOOK);
            OmniSdkApiManager.getInstance().logout();
            freshInstall();
            adult();
            User guest = loginWith(ChannelType.LOGIN_GUEST);
            List<String> events = new ArrayList<>();
            OmniSdkApiManager.getInstance().setLinkChannelListener(new OnLinkChannelListener() {
                @Override
                public void onSuccess(int opChannel, Map<Integer, ChannelUserInfo> linked, ChannelLoginData data) {
                    events.add("linked " + opChannel + " " + new TreeSet<>(linked.keySet()));
                }

                @Override
                public void onFailure(int opChannel, int code, String msg) {
                    events.add("failed " + opChannel + " " + code);
                }
            });
            OmniSdkApiManager.getInstance().setOnSwitchAccountListener(to -> events.add("switch " + to));
            // Linking the Facebook login that another account holds offers a guest the switch to it.
            OmniSdkApiManager.getInstance().showPersonalCenterAndLinkChannel(ChannelType.LOGIN_FACE_BOOK);
            tap("OK");
            assertTrue(await(() -> events.size() == 2));
            // Linking channel 1 fails with code 2. OK on the offered switch then reports a switch
            // to channel 1.
            assertEquals(List.of("failed 1 2", "switch 1"), events);
            assertTrue(!facebook.getAccountId().equals(guest.getAccountId()));
            events.clear();
            OmniSdkApiManager.getInstance().showPersonalCenterAndLinkChannel(ChannelType.LOGIN_GOOGLE_PLAY);
            assertTrue(await(() -> !events.isEmpty()));
            // A TreeSet sorts the keys so the text is stable: the guest channel 0 and the newly
            // linked 5.
            assertEquals("linked 5 [0, 5]", events.remove(0));
            find("Google linked");
            OmniSdkApiManager.getInstance().getUserInfo(new OnGetUserInfoCallback() {
                @Override
                public void onSuccess(User user, Map<Integer, ? extends ChannelUserInfo> linked) {
                    events.add(user.getAccountId() + " " + new TreeSet<>(linked.keySet()));
                }

                @Override
                public void onFailed(int code, String msg) {
                    events.add("failed " + code);
                }
            });
            assertTrue(await(() -> !events.isEmpty()));
            // getUserInfo reports the same guest account with the same two channels.
            assertEquals(guest.getAccountId() + " [0, 5]", events.remove(0));

            // Settings: the marketing switch and the personal-data PIN.
            tap(find("settings", v -> v.getId() == R.id.iv_setting));
            // The switch uploads allowSell 1 to the account.
            tap(find("marketing switch", v -> v.getId() == R.id.view_manage_marketing_switch_button));
            NosdkRoutes.Account account = NosdkRoutes.account(guest.getAccountId());
            assertTrue(await(() -> account.allowSell == 1));
            tap("Personal data request");
            // The PIN is awaited on the backend, then looked for in the dialog's text.
            assertTrue(await(() -> !account.pin.isEmpty()));
            find("PIN: " + account.pin);
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            config.remove("lawRegion");
        }
    }

    /** A consent call's answers, as "code" or the value. */
    private static <T> OnSdkCallback<T> into(List<Object> answers) {
        // Generic over T, so transfer codes, JSON answers and allow states all collect in one
        // List<Object>.
        return new OnSdkCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answers.add(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add("failed " + code);
            }
        };
    }

    @Test
    public void anUnderAgePlayerLogsInAsAGuest() throws Exception {
        init();
        OmniSdkApiManager.getInstance().login(login);
        tap("0-12");
        tap("Confirm");
        // No login picker: the guest login runs at once.
        tap("Agree");
        User user = (User) result();
        assertEquals(0, user.getLoginChannel());
        // The backend records age type 1, and the device is marked do-not-sell.
        assertEquals(1, NosdkRoutes.account(user.getAccountId()).ageType);
        assertTrue(UserPrivacyHelper.isDoNotSell(game));
        assertEquals("0-12", OmniSdkApiManager.getInstance().getAgeInfoAndAdMobLawRegion().getAgeGateItem().getAge());
        // clearAgeInfo drops the stored age, so no age info is returned afterwards.
        OmniSdkApiManager.getInstance().clearAgeInfo(game);
        assertEquals(null, OmniSdkApiManager.getInstance().getUserAgeInfo());
    }

    @Test
    public void privacyAndConsentCalls() throws Exception {
        List<Object> answers = new ArrayList<>();
        adult();
        init();
        OmniSdkApiManager.getInstance().getAllowSellState(into(answers));
        // Before any login the call fails synchronously with 10011.
        assertEquals("failed 10011", answers.remove(0));
        // This sets the flag that the finally block resets through GameConfig.
        OmniSdkApiManager.getInstance().useGameDefinePrivacy();
        NosdkRoutes.Account account;
        try {
            // The game shows the privacy box itself: the user comes with its details at once.
            OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, login);
            User user = (User) result();
            // With the game's own privacy UI, the SDK shows no privacy box: the user carries the
            // privacy details, and no consent record exists until agreeUserPrivacy.
            assertEquals(2, new JSONObject(user.getPrivacyInfo()).getInt("subType"));
            account = NosdkRoutes.account(user.getAccountId());
            assertTrue(account.boxes.isEmpty());
            OmniSdkApiManager.getInstance().agreeUserPrivacy();
            assertTrue(await(() -> account.boxes.contains("1|1|2")));
        } finally {
            GameConfig.INSTANCE.setUseGameDefinePrivacy(false);
        }
        OmniSdkApiManager.getInstance().setAllowSellState(3, into(answers));
        OmniSdkApiManager.getInstance().setAllowSellState(2, into(answers));
        // State 3 fails synchronously with 10000; state 2 succeeds with null data. List.of rejects
        // null elements, hence Arrays.asList for that answer.
        assertEquals(List.of("failed 10000", Arrays.asList((Object) null)), List.of(answers.get(0), answers.subList(1, 2)));
        // The state is uploaded after the answer.
        assertTrue(await(() -> account.allowSell == 2));
        answers.clear();
        OmniSdkApiManager.getInstance().getAllowSellState(into(answers));
        assertTrue(await(() -> answers.size() == 1));
        OmniSdkApiManager.getInstance().getMailAllowState(into(answers));
        assertTrue(await(() -> answers.size() == 2));
        // The allow state now reads 2, and the mail state reads 0.
        assertEquals(List.of(2, 0), answers);
    }

    @Test
    public void thePickerShowsTheServersChannelsThatTheGameEnables() throws Exception {
        List<ChannelServerConfig> channels = SdkConfigHolder.INSTANCE.getLoginChannels();
        // The holder's live list; its former contents are put back in the finally block.
        List<ChannelServerConfig> saved = new ArrayList<>(channels);
        adult();
        init();
        channels.clear();
        // This runs after init, so the picker reads these entries. Trace: 7 is unknown and
        // dropped; 9 is not enabled by the game; 1, 5 and 2 share priority 3 and keep the local
        // order, Facebook, Google, then channel 2.
        SdkConfigHolder.INSTANCE.initLoginChannels(new JSONArray("[{channelID:2,priority:3},{channelID:7,priority:9},"
                + "{channelID:1,priority:3},{channelID:9,priority:1},{channelID:5,priority:3}]"));
        GameConfig.INSTANCE.setEnableSnapChatLogin(false);
        // The last login channel, 2, shows the recent tag on that row.
        AppDataStore.getInstance().setLastLoginChannelId(2);
        try {
            OmniSdkApiManager.getInstance().login(login);
            // An unknown channel is dropped, equal server priorities go by the local order, and a
            // channel the game does not enable shows no button.
            assertEquals(List.of("Log in with Facebook", "Log in with Google", "Log in with Wellevex"), channelButtons());
            View recent = ((View) find("Log in with Wellevex").getParent()).findViewById(R.id.tv_recent);
            assertEquals(View.VISIBLE, recent.getVisibility());
            OmniSdkApiManager.getInstance().closeLoginView();
            assertEquals(10004, result());
        } finally {
            GameConfig.INSTANCE.setEnableSnapChatLogin(true);
            channels.clear();
            channels.addAll(saved);
        }
    }

    @Test
    public void failedLoginsAndTheirCodes() throws Exception {
        List<Object> answers = new ArrayList<>();
        adult();
        init();
        OmniSdkApiManager.getInstance().getUserInfo(new OnGetUserInfoCallback() {
            @Override
            public void onSuccess(User user, Map<Integer, ? extends ChannelUserInfo> linked) {
                answers.add(user);
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add(code);
            }
        });
        assertEquals(List.of(10011), answers);
        OmniSdkApiManager.getInstance().loginWithTransferCode(" ", login);
        assertEquals(10025, result());
        OmniSdkApiManager.getInstance().loginWithTransferCode("NOSUCHCODE", login);
        assertEquals(200006, result());

        // No Google account on the device: the picker comes back; without the picker the game hears 10005.
        CredentialManager.deviceAccount = null;
        User user;
        try {
            OmniSdkApiManager.getInstance().login(login);
            tap("Log in with Google");
            // After the Google login fails, the picker returns, and the guest login is used
            // instead.
            tap("Play as guest");
            tap("Agree");
            user = (User) result();
            OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GOOGLE_PLAY, login);
            // The direct Google login, without the picker, is answered with 10005.
            assertEquals(10005, result());
        } finally {
            CredentialManager.deviceAccount = "tester@example.com";
        }

        // A deleted account: its token login fails with 200005; the picker drops the token and shows.
        NosdkRoutes.account(user.getAccountId()).deleted = true;
        OmniSdkApiManager.getInstance().exitSdk();
        init();
        OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, login);
        assertEquals(200005, result());
        OmniSdkApiManager.getInstance().login(login);
        find("Play as guest");
        // The next login with the picker has dropped the stored token.
        assertEquals("", AppDataStore.getInstance().getToken());
    }

    @Test
    public void aPlayerInTheEuSeesTheGdprBoxAndMayTakeMarketingMail() throws Exception {
        // A German location puts the player in the EU region. The finally block restores the US
        // location the other tests expect.
        NosdkRoutes.geo("DE", "Berlin", "BE");
        try {
            adult();
            init();
            OmniSdkApiManager.getInstance().login(ChannelType.LOGIN_GUEST, login);
            find(RuntimeEnvironment.getApplication().getString(R.string.n_sdk_gdpr_text));
            // Ticking the mail box makes the agreement upload allowMail 1.
            tap(find("mail box", v -> v.getId() == R.id.mail_check_box));
            tap("Agree");
            User user = (User) result();
            NosdkRoutes.Account account = NosdkRoutes.account(user.getAccountId());
            // The consent record here differs in its last field from the "1|1|2" the other tests'
            // agreements store.
            assertTrue(await(() -> account.boxes.contains("1|1|1")));
            assertEquals(1, account.allowMail);
        } finally {
            NosdkRoutes.geo("US", "New York", "NY");
        }
    }

    @Test
    public void aTeenConfirmsTheAgreementTwice() throws Exception {
        init();
        OmniSdkApiManager.getInstance().login(login);
        tap("13-17");
        tap("Confirm");
        tap("Play as guest");
        tap("Agree");
        // The second confirmation: a teen who confirms is then taken as an adult.
        tap("Confirm");
        User user = (User) result();
        // Both the local age info and the backend record now hold type 2.
        assertEquals(2, OmniSdkApiManager.getInstance().getUserAgeInfo().getType());
        assertTrue(await(() -> NosdkRoutes.account(user.getAccountId()).ageType == 2));
    }

    @Test
    public void aWebStoreAuthLinkWaitsForTheLoginThenOpensTheStoreWithAToken() throws Exception {
        JSONObject config = NosdkRoutes.game(1001).config;
        // Enables the store link handling for game 1001; the finally block sets it back to 0.
        config.put("webStoreAuthSwitch", 1);
        try {
            adult();
            init();
            // The link arrives before any login, and the store opens only after the login that
            // follows.
            OmniSdkApiManager.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("omniwebstore://store/auth?redirect_uri=https%3A%2F%2Fshop.letsplayuno.com%2Fpay")));
            User user = loginWith(ChannelType.LOGIN_GUEST);
            // The store opens only after this confirmation.
            tap("Log in");
            assertTrue(await(() -> shadowOf(game).peekNextStartedActivity() != null));
            Uri store = shadowOf(game).getNextStartedActivity().getData();
            assertEquals("shop.letsplayuno.com", store.getHost());
            assertEquals("1001", store.getQueryParameter("game_id"));
            // The store URL goes to the redirect_uri host. Past its first four characters, its
            // access_token is a session token on the logged-in account.
            assertEquals(user.getAccountId(), NosdkRoutes.session(store.getQueryParameter("access_token").substring(4)).aid);
        } finally {
            config.put("webStoreAuthSwitch", 0);
        }
    }
}

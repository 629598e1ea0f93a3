/*
 * Runs the support calls on one started game: AIHelp pages, whose arguments are read back from
 * AIHelpSupport's static fields, an announcement list served by the test routes, and the contact
 * mail that the routes record in MAILS.
 */
package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellevex.nosdk.bean.AIHelpConversationParam;
import com.wellevex.nosdk.bean.GameContactUsParam;
import com.wellevex.nosdk.bean.GetAnnouncementParam;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.NosdkWebRoutes;

/** Support: the AIHelp pages through its stand-in, the announcements and the contact mail. */
@RunWith(RobolectricTestRunner.class)
public class NosdkSupportTest {
    /**
     * Assigned by the test before anything else, so tearDown can exit it.
     */
    private NosdkGame game;

    @After
    public void tearDown() {
        game.exit();
    }

    @Test
    public void aiHelpPagesAnnouncementsAndContactMail() throws Exception {
        game = NosdkGame.start();
        OmniSdkApiManager sdk = OmniSdkApiManager.getInstance();
        assertTrue(AIHelpSupport.isInitialized());
        // The tags go in as a mutable list copy. The assertion reads the player's id, name and
        // server id from AIHelpSupport together with the page last shown.
        sdk.showConversation("Knight", "p-1", "s-2", new ArrayList<>(List.of("vip")), Map.of("level", 3));
        assertEquals("p-1 Knight s-2 conversation", AIHelpSupport.userId + " " + AIHelpSupport.userName + " "
                + AIHelpSupport.serverId + " " + AIHelpSupport.lastShown);
        // With the last argument true, showElva opens the conversation page in bot mode, recorded
        // as conversation:bot.
        sdk.showElva("Knight", "p-1", "s-2", null, null, true);
        assertEquals("conversation:bot", AIHelpSupport.lastShown);
        sdk.showSingleFAQ("42", 0, new AIHelpConversationParam());
        assertEquals("faq:42", AIHelpSupport.lastShown);
        sdk.setAIHelpUnreadMessageCountListener(game.callback());
        // Setting the unread count listener delivers a count of 0 to the callback.
        assertEquals("ok 0", game.next());

        // The announcement is registered for game 1001, and the list request with a default param
        // returns it.
        NosdkWebRoutes.announce(1001, new JSONObject().put("lang", "en").put("type", 1).put("title", "Season 2"));
        GetAnnouncementParam announcements = new GetAnnouncementParam();
        sdk.getAnnouncementList(announcements, game.single());
        String list = game.next();
        assertTrue(list, list.contains("Season 2"));

        GameContactUsParam mail = new GameContactUsParam();
        mail.setContent("My purchase is missing");
        sdk.sendGameContactUsMail(mail, game.callback());
        // A mail with content but no address is refused with 30001. Once the address is set, the
        // routes record the mail as address|content.
        assertEquals("30001 The mail is invalid.", game.next());
        mail.setMail("player@mail.example");
        sdk.sendGameContactUsMail(mail, game.callback());
        assertTrue(game.next().startsWith("ok"));
        assertTrue(NosdkWebRoutes.MAILS.stream().anyMatch(m -> m.contains("player@mail.example|My purchase is missing")));
    }
}

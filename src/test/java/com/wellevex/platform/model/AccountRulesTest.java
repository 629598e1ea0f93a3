/*
 * Checks the rules beneath the account requests and screens: the request signature, password
 * complexity, the input filters and the mapping from server error codes to text. Each test calls
 * one utility with fixed inputs.
 */
package com.wellevex.platform.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.SpannedString;

import com.wellevex.common.utils.MultiLanguageUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.util.ErrorMessages;
import com.wellevex.platform.util.InputValidator;
import com.wellevex.platform.util.PasswordUtils;
import com.wellevex.platform.widget.SpaceInputFilter;
import com.wellevex.platform.widget.ValidCharsInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The rules the account requests and screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void signIsMd5OfValuesSortedByKeyThenAppSecret() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", "a@mail.example");
        params.put("password", "Secret#1");
        params.put("app_id", "uno-android");
        params.put("language", "en");
        // Expected signature: the values in key order (app_id, language, password, user_name)
        // joined by "|", then the app secret, hashed with MD5.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest("uno-android|en|Secret#1|a@mail.example|uno-android-secret".getBytes("UTF-8"));
        // `%032x` keeps the leading zeros that the `BigInteger` hex form would drop.
        assertEquals(String.format("%032x", new BigInteger(1, digest)),
                new AccountModel(RuntimeEnvironment.getApplication()).sign(params));
    }

    @Test
    public void passwordNeedsUpperLowerAndSpecialCharacter() {
        assertTrue(PasswordUtils.isComplexEnough("Secret#1"));
        // "aB-" passes although it is very short, so this check covers only character classes.
        // "Secret12" fails because it lacks a special character.
        assertTrue(PasswordUtils.isComplexEnough("aB-"));
        assertFalse(PasswordUtils.isComplexEnough("secret#1"));
        assertFalse(PasswordUtils.isComplexEnough("SECRET#1"));
        assertFalse(PasswordUtils.isComplexEnough("Secret12"));
    }

    @Test
    public void inputFiltersDropLoneSpacesAndPasswordsKeepToPrintableAscii() {
        assertTrue(InputValidator.isValidInput("Ab#1 ~"));
        assertFalse(InputValidator.isValidInput("Pässword"));
        assertEquals("", filter(new SpaceInputFilter(), " "));
        // A lone space is dropped, but a space between other characters is kept.
        assertEquals("a b", filter(new SpaceInputFilter(), "a b"));
        assertEquals("", filter(new ValidCharsInputFilter(), " "));
        // Non-ASCII input is rejected outright, not trimmed.
        assertEquals("", filter(new ValidCharsInputFilter(), "密码"));
        assertEquals("Ab#1", filter(new ValidCharsInputFilter(), "Ab#1"));
    }

    @Test
    public void serverCodesShowTheirOwnTextElseTheServerMessage() {
        MultiLanguageUtils.setResource(RuntimeEnvironment.getApplication().getResources());
        // Code 220 has its own localized text. Code 201 has none, so the server's message is
        // returned unchanged.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wellevex_verify_code_fail),
                ErrorMessages.getErrorMessage(220, "wrong code"));
        assertEquals("sign error", ErrorMessages.getErrorMessage(201, "sign error"));
    }

    private static String filter(InputFilter filter, String typed) {
        CharSequence out = filter.filter(typed, 0, typed.length(), new SpannedString(""), 0, 0);
        // Per the `InputFilter` contract, `null` means the input is accepted as typed.
        return String.valueOf(out == null ? typed : out);
    }
}

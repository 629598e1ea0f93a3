/* Plain stand-in for Google ID's GoogleIdTokenParsingException (the Google sign-in option of the CredentialManager stand-in). */
package com.google.android.libraries.identity.googleid;

public class GoogleIdTokenParsingException extends Exception {
    public GoogleIdTokenParsingException(String message) {
        super(message);
    }
}

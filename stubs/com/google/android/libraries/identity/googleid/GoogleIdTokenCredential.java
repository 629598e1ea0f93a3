/* Plain stand-in for Google ID's GoogleIdTokenCredential (the Google sign-in option of the CredentialManager stand-in). */
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) throws GoogleIdTokenParsingException {
        // Reads plain keys such as id_token, whereas the library stores these values under its own
        // longer bundle key names.
        if (data == null || data.getString("id_token") == null || data.getString("id") == null) {
            throw new GoogleIdTokenParsingException("The credential data holds no Google ID token");
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return getData().getString("id_token");
    }

    public String getId() {
        return getData().getString("id");
    }

    public String getDisplayName() {
        return getData().getString("display_name");
    }

    public Uri getProfilePictureUri() {
        String uri = getData().getString("profile_picture_uri");
        return uri == null ? null : Uri.parse(uri);
    }
}

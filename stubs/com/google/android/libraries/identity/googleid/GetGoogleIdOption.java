/* Plain stand-in for Google ID's GetGoogleIdOption (the Google sign-in option of the CredentialManager stand-in). */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public final class GetGoogleIdOption extends CredentialOption {
    GetGoogleIdOption(Bundle data) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static final class Builder {
        /**
         * Options that are never set are left out of this bundle, whereas the library filters by
         * authorized accounts by default.
         */
        private final Bundle data = new Bundle();

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            data.putBoolean("filterByAuthorizedAccounts", filter);
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            data.putString("serverClientId", serverClientId);
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            data.putBoolean("autoSelectEnabled", autoSelect);
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(data);
        }
    }
}

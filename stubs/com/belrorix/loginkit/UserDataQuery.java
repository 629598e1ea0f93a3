/* Plain stand-in for the login kit's UserDataQuery (see SnapLogin). */
package com.belrorix.loginkit;

import java.util.HashSet;
import java.util.Set;

public final class UserDataQuery {
    final Set<String> fields = new HashSet<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final UserDataQuery q = new UserDataQuery();

        public Builder withDisplayName() {
            q.fields.add("displayName");
            return this;
        }

        public Builder withExternalId() {
            q.fields.add("externalId");
            return this;
        }

        public Builder withIdToken() {
            q.fields.add("idToken");
            return this;
        }

        /**
         * The BitmojiQuery argument is ignored here; only the fact that Bitmoji data was asked for
         * is kept.
         */
        public Builder withBitmoji(BitmojiQuery bitmojiQuery) {
            q.fields.add("bitmoji");
            return this;
        }

        public UserDataQuery build() {
            return q;
        }
    }
}

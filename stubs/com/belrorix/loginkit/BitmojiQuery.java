/* Plain stand-in for the login kit's BitmojiQuery (see SnapLogin). */
package com.belrorix.loginkit;

import java.util.HashSet;
import java.util.Set;

public final class BitmojiQuery {
    final Set<String> fields = new HashSet<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BitmojiQuery q = new BitmojiQuery();

        /**
         * Unread here: fetched Bitmoji data always carries an empty avatar URL.
         */
        public Builder withAvatarId() {
            q.fields.add("avatarId");
            return this;
        }

        public Builder withTwoDAvatarUrl() {
            q.fields.add("twoDAvatarUrl");
            return this;
        }

        public BitmojiQuery build() {
            return q;
        }
    }
}

/* Plain stand-in for the Facebook SDK's GameRequestContent (see gamingservices.GameRequestDialog). */
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public String message, title, data;
    public List<String> recipients;

    public static final class Builder {
        private final GameRequestContent c = new GameRequestContent();

        public Builder setMessage(String message) {
            c.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            c.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            c.recipients = recipients;
            return this;
        }

        public Builder setData(String data) {
            c.data = data;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls change content already built;
         * the SDK builds a new object.
         */
        public GameRequestContent build() {
            return c;
        }
    }
}

/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.bean;

public class ChatConfig {
    /** Kept as given: nothing here encrypts the local database. */
    public final String databaseAESKey;
    public final long apiRequestTimeoutMills;

    private ChatConfig(Builder builder) {
        databaseAESKey = builder.databaseAESKey;
        apiRequestTimeoutMills = builder.apiRequestTimeoutMills;
    }

    public static class Builder {
        private String databaseAESKey = "";
        private long apiRequestTimeoutMills = 10000;

        public Builder setDatabaseAESKey(String key) {
            databaseAESKey = key;
            return this;
        }

        public Builder setApiRequestTimeoutMills(long mills) {
            apiRequestTimeoutMills = mills;
            return this;
        }

        public ChatConfig build() {
            return new ChatConfig(this);
        }
    }
}

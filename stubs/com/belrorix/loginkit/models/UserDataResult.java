/* Plain stand-in for the login kit's UserDataResult (see SnapLogin). */
package com.belrorix.loginkit.models;

public final class UserDataResult {
    private final Data data;

    public UserDataResult(MeData meData) {
        this.data = new Data(meData);
    }

    public Data getData() {
        return data;
    }

    public static final class Data {
        private final MeData meData;

        Data(MeData meData) {
            this.meData = meData;
        }

        public MeData getMeData() {
            return meData;
        }
    }

    public static final class MeData {
        private final String externalId, displayName;
        private final BitmojiData bitmojiData;

        public MeData(String externalId, String displayName, BitmojiData bitmojiData) {
            this.externalId = externalId;
            this.displayName = displayName;
            this.bitmojiData = bitmojiData;
        }

        public String getExternalId() {
            return externalId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public BitmojiData getBitmojiData() {
            return bitmojiData;
        }
    }

    public static final class BitmojiData {
        private final String twoDAvatarUrl;

        public BitmojiData(String twoDAvatarUrl) {
            this.twoDAvatarUrl = twoDAvatarUrl;
        }

        public String getTwoDAvatarUrl() {
            return twoDAvatarUrl;
        }
    }
}

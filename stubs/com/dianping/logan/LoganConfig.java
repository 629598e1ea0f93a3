/* Working replacement for Logan's settings (see Logan): the log folder, the AES key and IV, and the largest day file in MB. */
package com.dianping.logan;

public final class LoganConfig {
    String cachePath, path;
    byte[] key, iv;
    long maxFileBytes = 10L * 1024 * 1024;

    public static final class Builder {
        private final LoganConfig c = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            c.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            c.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            c.key = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            c.iv = iv;
            return this;
        }

        public Builder setMaxFile(int megabytes) {
            c.maxFileBytes = megabytes * 1024L * 1024;
            return this;
        }

        public LoganConfig build() {
            return c;
        }
    }
}

// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): where and how uploads go.
package com.pingan.iobs.http;

public class Configuration {
    final Zone zone;
    final int timeout;
    final boolean useHttps;

    private Configuration(Builder builder) {
        zone = builder.zone;
        timeout = builder.timeout;
        useHttps = builder.useHttps;
    }

    public static class Builder {
        private Zone zone;
        private int timeout = 60000;
        private boolean useHttps = true;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder recorder(FileRecorder recorder) {
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

package com.gallarix.auditsdk.data.model.auditconfig;

/**
 * The audit server's configuration for a token: the file storage, the video-chat server and the
 * audit page.
 */
public class AuditConfig {
    public Config config;
    public Anychat anychat;
    public AuditPage auditPage;

    /** The file storage: its platform ("fps" or "iobs"), host, keys and bucket. */
    public static class Config {
        public String storageType;
        public String uploadHost;
        public String appKey;
        public String secretKey;
        public String bucket;
    }

    /** The video-chat server. */
    public static class Anychat {
        public String host;
        public String port;
    }

    /** The audit page, relative to the audit server. */
    public static class AuditPage {
        public String sdkUrl;
    }
}

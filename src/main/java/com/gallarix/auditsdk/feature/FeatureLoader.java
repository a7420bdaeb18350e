/*
 * Chains two DataSource requests. The token fetched with the stored audit API key becomes the
 * current key and is used to fetch the audit configuration, which is stored under that token. The
 * configuration is fetched only after a token arrives. Every outcome is posted to the SDK's
 * handler before the listener hears it, and which listener method fires shows which step failed.
 */
package com.gallarix.auditsdk.feature;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;
import com.gallarix.auditsdk.data.net.DataSource;

/**
 * Loads what an audit needs before its page opens: the SDK token for the start JSON's API key,
 * then the audit configuration for that token. The listener hears the outcome on the main thread.
 */
public final class FeatureLoader {
    private FeatureLoader() {
    }

    public static void load(final FeatureLoaderListener listener) {
        // Taken once, so both steps write to the same helper.
        final AppDataHelper dataHelper = AuditSdk.get().getDataHelper();
        DataSource.getInstance().fetchToken(dataHelper.getAuditApiKey(), new DataSource.Callback<String>() {
            @Override
            public void onSuccess(final String token) {
                // Set before the configuration request, so the current key already names this
                // token while that request runs.
                dataHelper.setCurrentKey(token);
                DataSource.getInstance().fetchAuditConfig(token, new DataSource.Callback<AuditConfig>() {
                    @Override
                    public void onSuccess(AuditConfig config) {
                        // Stored before onSuccess is posted, so the listener can read the
                        // configuration when it hears success.
                        dataHelper.putConfig(token, config);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(final String errorCode, final String errorMsg) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(errorCode, errorMsg);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(final String errorCode, final String errorMsg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(errorCode, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Every listener call goes through the SDK's handler here rather than the callback's own
     * thread.
     */
    private static void post(Runnable runnable) {
        AuditSdk.get().getHandler().post(runnable);
    }

    /** The token step fails with onError, the configuration step with onFailure. */
    public interface FeatureLoaderListener {
        void onSuccess();

        void onError(String code, String msg);

        void onFailure(String code, String msg);
    }
}

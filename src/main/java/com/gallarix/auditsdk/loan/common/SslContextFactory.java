/*
 * Builds a TLS SSLContext with a single trust manager. That manager accepts a server chain only if
 * the platform's default trust store accepts it and, in addition, at least one certificate in the
 * chain passes CertificateChecker.isTrusted. The default X509TrustManager is looked up again on
 * every server check.
 */
package com.gallarix.auditsdk.loan.common;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

public class SslContextFactory {

    public static X509TrustManager[] createTrustManagers() {
        return new X509TrustManager[]{new X509TrustManager() {
            // Lets the GeneralSecurityException that systemTrustManager() may throw escape, since
            // checkServerTrusted declares only CertificateException.
            @SneakyThrows
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                boolean result = false;
                if (chain == null) {
                    throw new IllegalArgumentException("check server X509Certificate is null");
                }
                // 先用系统信任库校验证书链
                systemTrustManager().checkServerTrusted(chain, authType);
                // Any single certificate passing is enough, whether leaf, intermediate or root.
                // isTrusted logs each failure and returns false rather than throwing.
                for (X509Certificate cert : chain) {
                    if (CertificateChecker.isTrusted(cert)) {
                        result = true;
                        break;
                    }
                }
                if (!result) {
                    throw new CertificateException("check server X509Certificate is error");
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trust store. The first
     * X509TrustManager found is returned, and KeyStoreException is thrown if there is none.
     */
    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("no default X509TrustManager");
    }

    public static SSLContext createSslContext() {
        // Stays null when TLS is unavailable or init fails. Those exceptions are only printed, so
        // callers receive null.
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, createTrustManagers(), new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return context;
    }
}

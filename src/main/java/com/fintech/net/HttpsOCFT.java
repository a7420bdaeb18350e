/*
 * Serves as both the TLS trust manager and the hostname verifier for an HttpsURLConnection.
 * verify(conn) installs this object on the connection and gives it a TLS socket factory whose only
 * trust manager is this class. For a server chain, checkServerTrusted first runs the platform's
 * default X509 trust manager, then checkCertificateChain. That method requires a listed name in
 * some certificate's issuer or subject and checks each certificate's signature against the next
 * one's key. Hostnames go to the default HttpsURLConnection verifier.
 */
package com.fintech.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsOCFT implements X509TrustManager, HostnameVerifier {
    private static final String TAG = "OCFTX509TrustManager";

    /**
     * Names are matched as case-sensitive substrings of the DN text; for example, "CN=DigiCert
     * Global Root CA,..." contains "DigiCert".
     */
    public static final String[] OCFT_SUPPORT_ISSUERS = new String[] { "GeoTrust", "Symantec", "DigiCert", "VeriSign" };

    public void checkClientTrusted(X509Certificate[] certs, String authtype) throws CertificateException {

    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(hostname, session);
    }

    /**
     * A null or empty chain or authType is rejected before any check runs. Every failure is
     * rethrown as a new CertificateException that keeps only the original message, not its type or
     * cause.
     */
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        Exception error = null;
        if (certs == null || certs.length == 0) {
            error = new CertificateException("Certificate chain is invalid.");
        } else if (authType == null || authType.length() == 0) {
            error = new CertificateException("Authentication type is invalid.");
        } else {
            try {
                // the chain must also be anchored in the platform's trusted CAs
                defaultTrustManager().checkServerTrusted(certs, authType);
                checkCertificateChain(certs, getSupportIssuers());
            } catch (Exception e) {

                error = e;
            }
        }

        if (error != null) {
            throw new CertificateException(error.getMessage());
        }
    }

    /**
     * Builds a new factory on each call. Initializing it with a null KeyStore selects the
     * platform's default trusted CAs, and the first X509TrustManager found is returned.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new CertificateException("No default X509TrustManager.");
    }

    public String[] getSupportIssuers() {
        return OCFT_SUPPORT_ISSUERS;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Checks the issuer DN before the subject DN for each name, so a certificate whose own subject
     * contains a listed name also passes.
     */
    private boolean checkIssuerDnName(X509Certificate cert, String[] issuerDnNames) {
        String issuerDnName = cert.getIssuerDN().getName();
        String subjectDnName = cert.getSubjectDN().getName();
        for (String dnName : issuerDnNames) {
            if (issuerDnName != null && issuerDnName.contains(dnName)) {
                return true;
            }
            if (subjectDnName != null && subjectDnName.contains(dnName)) {
                return true;
            }
        }
        return false;
    }

    public void checkCertificateChain(X509Certificate[] certs, String[] issuers) throws Exception {

        boolean checked = false;
        // Validity is checked only for certificates up to and including the first match. For a
        // chain [leaf, "DigiCert" intermediate], the leaf is checked and does not match, then the
        // intermediate is checked and matches, which ends the loop.
        for (X509Certificate cert : certs) {
            cert.checkValidity();
            if (checkIssuerDnName(cert, issuers)) {
                checked = true;
                break;
            }
        }

        if (!checked) {
            throw new CertificateException("颁发证书结构不正确！");
        }

        // A single certificate is verified against its own key, so it passes only if self-signed.
        // Otherwise each certificate is verified against the next one's key, and the last
        // certificate's own signature is not checked here.
        if (certs.length == 1) {
            certs[0].verify(certs[0].getPublicKey());
        } else {
            for (int i = 0; i < certs.length - 1; i++) {
                certs[i].verify(certs[i + 1].getPublicKey());
            }
        }
    }

    /**
     * Null key managers mean no client certificate is offered. The socket factory should be set
     * before the connection connects.
     */
    public void verify(HttpsURLConnection conn) throws NoSuchAlgorithmException, KeyManagementException {
        conn.setHostnameVerifier(this);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] { this }, new SecureRandom());
        conn.setSSLSocketFactory(tls.getSocketFactory());

    }
}

/*
 * Pins an HTTPS server to the SHA-256 digest of one certificate, given as hex. verifySha256
 * installs the instance on a connection as both trust manager and hostname verifier. During the
 * handshake, checkServerTrusted either hands the chain to the platform's default trust manager,
 * when the configured value is exactly "pass", or requires isSSLCertOk to find a matching
 * certificate in the chain. Host names are still checked by the platform default verifier, and
 * hexToBytes turns the pin into bytes for both isSSLCertOk overloads.
 */
package com.fintech.net;

import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsSha256 implements X509TrustManager, HostnameVerifier {
    /**
     * Uppercase hex of the expected certificate digest, or "pass" to use default platform
     * validation instead; read on every handshake.
     */
    private String sha256;

    public HttpsSha256(String sha256) {
        this.sha256 = sha256;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Log.e("TAG", "checkServerTrusted");
        // An empty chain is rejected before any pin check; failures in this method surface as
        // IllegalArgumentException rather than CertificateException.
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("ssl error chain is null");
        }
        if (!TextUtils.equals(sha256, "pass")) {
            if (!isSSLCertOk(chain, sha256)) {
                throw new IllegalArgumentException("ssl error sha256 is not equals");
            }
        } else {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

    }

    /**
     * A null key store makes the factory use the system default one; the first X509 manager found
     * is returned, and any lookup failure becomes a CertificateException so the handshake fails.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuer hints are offered to the peer.
        return new X509Certificate[0];
    }

    /**
     * Must run before the connection connects, since the socket factory and verifier take effect
     * only when the handshake starts; each call builds a fresh TLS context whose only trust
     * manager is this object.
     */
    public void verifySha256(HttpsURLConnection urlConnection) throws NoSuchAlgorithmException, KeyManagementException {
        urlConnection.setHostnameVerifier(this);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{this}, new SecureRandom());
        urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
    }

    public boolean isSSLCertOk(X509Certificate[] chain, String pinnedCertSha256Hash) {
        // A null, blank or non-uppercase pin gives null here, and Arrays.equals of a digest with
        // null is false, so no chain can match.
        byte[] pinnedCertSha256 = hexToBytes(pinnedCertSha256Hash);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // A match on any certificate in the chain (leaf, intermediate or root) is enough, as
            // long as each certificate below it was signed by the next: verify throws otherwise,
            // so a pinned certificate vouches only for a leaf that it signed, directly or through
            // the intermediates.
            X509Certificate signed = null;
            for (X509Certificate cert : chain) {
                if (signed != null) {
                    signed.verify(cert.getPublicKey());
                }
                // digest also resets the MessageDigest, so one instance serves every certificate
                // in turn.
                if (Arrays.equals(md.digest(cert.getEncoded()), pinnedCertSha256)) {
                    return true;
                }
                signed = cert;
            }

        } catch (Exception e) {
            // A failed signature check or encoding error ends the scan and falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    public boolean isSSLCertOk(SslCertificate cert, String pinnedCertSha256Hash) {
        byte[] pinnedCertSha256 = hexToBytes(pinnedCertSha256Hash);
        // Only the single certificate stored in the bundle under this key is hashed, with no chain
        // walk, so only a pin of that exact certificate matches.
        Bundle certChainBundle = SslCertificate.saveState(cert);
        boolean isSSLCertOk = false;
        if (certChainBundle != null) {
            final byte[] bytes = certChainBundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = cf.generateCertificate(new ByteArrayInputStream(bytes));
                    byte[] certEncodedSHA256 = MessageDigest.getInstance("SHA-256").digest(((X509Certificate) ca).getEncoded());
                    isSSLCertOk = Arrays.equals(certEncodedSHA256, pinnedCertSha256);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isSSLCertOk;

    }

    public byte[] hexToBytes(String hex) {
        // Only uppercase digits are accepted: any lowercase or non-hex character makes the whole
        // result null, and with an odd length the last character is ignored.
        if (hex == null || (hex.trim()).length() == 0) return null;
        final String SOURCE_STRING = "0123456789ABCDEF";
        int length = hex.length() / 2;
        char[] hexArray = hex.toCharArray();
        byte[] bytes = new byte[length];
        int pos, first, second;
        for (int i = 0; i < length; i++) {
            pos = i * 2;
            first = SOURCE_STRING.indexOf(hexArray[pos]);
            second = SOURCE_STRING.indexOf(hexArray[pos + 1]);
            // Example: "1F" gives first 1 and second 15, so (1 << 4 | 15) = 31, the byte 0x1F.
            if (first != -1 && second != -1) bytes[i] = (byte) (first << 4 | second);
            else return null;
        }
        return bytes;
    }


}

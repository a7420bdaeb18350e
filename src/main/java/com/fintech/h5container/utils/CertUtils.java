/*
 * Checks a server certificate handed over as an Android SslCertificate. isCertificateValid turns
 * it into an X509Certificate and passes it to verifyCertificate, which runs three checks in order:
 * the validity period, a name match against trustedIssuers, and then the platform default trust
 * manager. Each check rejects by throwing, and isCertificateValid turns any exception into false.
 */
package com.fintech.h5container.utils;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertUtils {
    /**
     * Entries are matched as case-sensitive substrings of the whole issuer or subject DN string;
     * for example "CN=DigiCert Global Root CA" matches "DigiCert".
     */
    public static final String[] trustedIssuers = {"GeoTrust", "Symantec", "DigiCert", "VeriSign"};

    /**
     * Returns normally only when all three checks pass. A null cert skips the first two checks,
     * leaves isCheckedCert false and throws before the trust manager is reached.
     */
    public static void verifyCertificate(X509Certificate cert, String[] validIssuers)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException {
        boolean isCheckedCert = false;
        if (cert != null) {
            //先检查时间有效性
            cert.checkValidity();
            //再检查发证机构，确保证书结构正确
            isCheckedCert = matchesIssuer(cert, validIssuers);
        }
        if (!isCheckedCert) {
            throw new CertificateException("颁发证书结构不正确！");
        }
        //用系统默认信任库验证证书链
        checkWithDefaultTrustManager(cert);
    }

    private static void checkWithDefaultTrustManager(X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateException {
        // Initialising with a null KeyStore makes the factory load the system's default trust
        // anchors instead of a custom store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Only the first X509TrustManager found is consulted. If the factory offers none, control
        // falls through to the throw below.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                ((X509TrustManager) tm).checkServerTrusted(new X509Certificate[]{cert},
                        cert.getPublicKey().getAlgorithm());
                return;
            }
        }
        throw new CertificateException("颁发证书结构不正确！");
    }

    public static boolean isCertificateValid(SslCertificate sslCertificate) {
        CertificateFactory certificateFactory = null;
        Exception exception = null;
        // The platform SslCertificate is saved to a Bundle to get the DER bytes, which are stored
        // under "x509-certificate". Missing bytes, or any exception during parsing or
        // verification, give false.
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                certificateFactory = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                X509Certificate x509certificate = (X509Certificate) certificateFactory.generateCertificate(bis);
                verifyCertificate(x509certificate, trustedIssuers);
            } catch (Exception e) {
                exception = e;
            }
        }
        // True only when the DER bytes were present and parsing and every check finished without
        // an exception.
        return bytes != null && exception == null;
    }

    private static boolean matchesIssuer(X509Certificate cert, String[] validIssuers) {
        // Each entry is tried against the issuer first, then the subject. An empty validIssuers
        // array gives false.
        String issuerName = cert.getIssuerDN().getName();
        String subjectName = cert.getSubjectDN().getName();
        for (String s : validIssuers) {
            if (issuerName != null && issuerName.contains(s)) {
                return true;
            }
            if (subjectName != null && subjectName.contains(s)) {
                return true;
            }
        }
        return false;
    }

}

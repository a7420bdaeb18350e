/*
 * Decides whether one X509 certificate is accepted. verifyIssuer first checks the certificate's
 * validity period. It then requires one of the given names to appear in the issuer or subject DN,
 * and throws CertificateException if none does. isTrusted runs that check against the fixed
 * trustedIssuers list and turns any exception into false after logging it. isTrusted is
 * synchronized on the class, so concurrent calls run one at a time.
 */
package com.gallarix.auditsdk.loan.common;

import com.gallarix.auditsdk.util.Logger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

public class CertificateChecker {
    private static final String TAG = "SSLChecker";

    /**
     * Names are matched as case-sensitive substrings of the DN. For example, an issuer DN
     * containing "CN=DigiCert Global Root" matches on "DigiCert".
     */
    public static final String[] trustedIssuers = {"GeoTrust", "Symantec", "DigiCert", "VeriSign"};

    public synchronized static boolean isTrusted(X509Certificate certificate) {
        boolean isTrusted;
        try {
            verifyIssuer(certificate, trustedIssuers);
            isTrusted = true;
        } catch (Exception e) {
            e.printStackTrace();
            isTrusted = false;
            Logger.warn(TAG, e.getMessage());
        }
        return isTrusted;
    }

    /**
     * ssl证书验证
     * <p>
     * 效力机构、订阅方
     */
    private static boolean matchesIssuer(X509Certificate certificate, String[] issuers) {
        // Stays false unless a loop pass finds a match. An empty issuers array therefore returns
        // false.
        boolean result = false;
        String issuerDnName = certificate.getIssuerDN().getName();
        String subjectDnName = certificate.getSubjectDN().getName();
        Logger.info(TAG, "issuerDnName=" + issuerDnName + ",subjectDnName=" + subjectDnName);
        for (String issuer : issuers) {
            Logger.info(TAG, "issuer=" + issuer);
            if (issuerDnName != null && issuerDnName.contains(issuer)) {
                result = true;
                break;
            }
            // The subject DN is tried as well, so a certificate whose own subject contains a
            // listed name matches even when its issuer DN contains none.
            if (subjectDnName != null && subjectDnName.contains(issuer)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @SneakyThrows
    public static void verifyIssuer(X509Certificate certificate, String[] issuers) {
        boolean isTrusted = false;
        // A null certificate skips both checks, leaving isTrusted false, so it ends in the
        // exception below.
        if (certificate != null) {

            //验证时间
            certificate.checkValidity();

            //验证效力机构
            if (matchesIssuer(certificate, issuers)) {
                isTrusted = true;
            }
        }

        if (!isTrusted) {
            throw new CertificateException("颁发证书机构不正确！");
        }
    }

}

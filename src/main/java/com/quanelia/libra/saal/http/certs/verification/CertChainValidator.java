package com.quanelia.libra.saal.http.certs.verification;

import com.quanelia.libra.saal.utils.LoggerUtils;
import com.quanelia.libra.saal.utils.StringUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public class CertChainValidator {

    private static final String CLASSNAME = CertChainValidator.class.getSimpleName();

    /**
     * Check's a certificate chain is correct up to a set of certificates from
     * an KEYSTORE.
     *
     * @param client a certificate chain to check
     * @param keystore a set of trusted certificates
     * @return true if the chain is valid, false otherwise
     * @throws CertificateException X.509 certificate is not valid
     * @throws NoSuchProviderException a particular cryptographic provider is
     * not available in the environment
     * @throws NoSuchAlgorithmException an unavailable or unsupported
     * cryptographic algorithm
     * @throws InvalidAlgorithmParameterException invalid or inappropriate algorithm parameters
     * @throws KeyStoreException KEYSTORE exception
     */
    public static boolean validateKeyChain(final X509Certificate client, final KeyStore keystore) throws KeyStoreException, CertificateException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        X509Certificate[] certs = new X509Certificate[ keystore.size() ];
        int i = 0;
        for (Enumeration<String> alias = keystore.aliases(); alias.hasMoreElements(); i++)
            certs[ i ] = (X509Certificate) keystore.getCertificate(alias.nextElement());
        return validateKeyChain(client, certs);
    }

    /**
     * Check's a certificate chain is correct up to a set of certificates.
     *
     * @param client a certificate chain to check
     * @param trustedCerts a set of trusted certificates
     * @return true if the chain is valid, false otherwise
     * @throws CertificateException X.509 certificate is not valid
     * @throws NoSuchProviderException a particular cryptographic provider is
     * not available in the environment
     * @throws NoSuchAlgorithmException an unavailable or unsupported
     * cryptographic algorithm
     * @throws InvalidAlgorithmParameterException invalid or inappropriate algorithm parameters
     */
    public static boolean validateKeyChain(final X509Certificate client, final X509Certificate... trustedCerts) throws CertificateException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        boolean found = Boolean.FALSE;
        int i = trustedCerts.length;

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        CertPathValidator validator = CertPathValidator.getInstance("PKIX");

        LoggerUtils.log(2, CLASSNAME, "validateKeyChain", "Verificar CERT: " + client.getSubjectX500Principal().getName()+"\n - IssuerDN: " + client.getIssuerDN()+"\n - SubjectDN: "+client.getSubjectDN()); 

        while (!found && i > 0) {
            TrustAnchor anchor = new TrustAnchor(trustedCerts[ --i ], null);
            Set anchors = Collections.singleton(anchor);

            List list = Arrays.asList(new Certificate[]{client});
            CertPath path = cf.generateCertPath(list);

            PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(false);

            LoggerUtils.log(0, CLASSNAME, "validateKeyChain", String.format("Comprobar certificate chain : IssuerDN=%s SubjectDN=%s", trustedCerts[i].getIssuerDN(), trustedCerts[i].getSubjectDN()));

            if (client.getIssuerDN().equals(trustedCerts[i].getSubjectDN())) {
                try {
                    validator.validate(path, params);
                    if (isSelfSigned(trustedCerts[i])) {
                        found = Boolean.TRUE;
                        LoggerUtils.log(2, CLASSNAME, "validateKeyChain", "Validar contra ROOT CA: " + trustedCerts[i].getSubjectX500Principal().getName());
                    } else if (!client.equals(trustedCerts[i])) {
                        LoggerUtils.log(2, CLASSNAME, "validateKeyChain", "Validar via: " + trustedCerts[i].getSubjectX500Principal().getName());
                        found = validateKeyChain(trustedCerts[i], trustedCerts);
                    } else {
                        found = Boolean.TRUE;
                        LoggerUtils.log(2, CLASSNAME, "validateKeyChain", "Certificado encontrado en el almac\u00e9n: " + trustedCerts[i].getSubjectX500Principal().getName());
                    }
                } catch (CertPathValidatorException e) {
                    LoggerUtils.log(4, CLASSNAME, "validateKeyChain", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
                }
            }
        }
        return found;
    }

    /**
     * AuthorityKeyIdentifier
     *
     * @param cert X.509 certificate
     * @return AuthorityKeyIdentifier
     */
    private static AuthorityKeyIdentifier getAuthorityKeyIdentifierCert(X509Certificate cert) {
        AuthorityKeyIdentifier aki = null;
        String oid = Extension.authorityKeyIdentifier.getId();
        byte[] extensionValue = cert.getExtensionValue(oid);
        if (extensionValue != null) {
            ASN1OctetString akiOc = ASN1OctetString.getInstance(extensionValue);
            aki = AuthorityKeyIdentifier.getInstance(akiOc.getOctets());
        }
        return aki;
    }

    /**
     * SubjectKeyIdentifier
     *
     * @param cert X.509 certificate
     * @return SubjectKeyIdentifier
     */
    private static SubjectKeyIdentifier getSubjectKeyIdentifierCert(X509Certificate cert) {
        SubjectKeyIdentifier ski = null;
        String oid = Extension.subjectKeyIdentifier.getId();
        byte[] extensionValue = cert.getExtensionValue(oid);
        if (extensionValue != null) {
            ASN1OctetString akiOc = ASN1OctetString.getInstance(extensionValue);
            ski = SubjectKeyIdentifier.getInstance(akiOc.getOctets());
        }
        return ski;
    }

    /**
     * Verify the cert is self signed
     *
     * @param cert X.509 certificate
     * @return boolean
     * @throws CertificateException X.509 certificate is not valid
     * @throws NoSuchProviderException a particular cryptographic provider is
     * not available in the environment
     * @throws NoSuchAlgorithmException an unavailable or unsupported
     * cryptographic algorithm
     */
    public static boolean isSelfSigned(X509Certificate cert) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
        boolean selfSigned = false;
        AuthorityKeyIdentifier aki = getAuthorityKeyIdentifierCert(cert);
        SubjectKeyIdentifier ski = getSubjectKeyIdentifierCert(cert);
        if (aki == null || (ski != null && Arrays.equals(aki.getKeyIdentifier(), ski.getKeyIdentifier()))) {
            selfSigned = true;
            try {
                PublicKey key = cert.getPublicKey();
                cert.verify(key);
            } catch (SignatureException e) {
                LoggerUtils.log(4, CLASSNAME, "isSelfSigned", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            } catch (InvalidKeyException e) {
                LoggerUtils.log(4, CLASSNAME, "isSelfSigned", "ERROR - Mensaje: " + e.getMessage() + ". Traza:\n" + StringUtils.exceptionStackTraceToString(e));
            }
        }
        return selfSigned;
    }
}

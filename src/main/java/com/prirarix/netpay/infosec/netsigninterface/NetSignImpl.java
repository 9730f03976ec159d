/*
 * Signs, verifies, envelopes and opens PKCS#7 messages with the Infosec provider, and checks
 * signer certificates against configured trust roots and CRLs. Signing, enveloping and decrypting
 * take keys from a ServerKeyStore, while every verify path first parses or receives the signer
 * certificate, then calls verifyCert, then checks the signature. Each call overwrites per-message
 * instance fields (signer and recipient certificates, their info arrays, content bytes, parsed
 * PKCS#7 objects), so the getters reflect only the latest call. The combined methods chain signing
 * into enveloping, and decryption into attached-signature verification.
 */
package com.prirarix.netpay.infosec.netsigninterface;

import cn.com.infosec.asn1.x509.X509Extensions;
import cn.com.infosec.crypto.Digest;
import cn.com.infosec.crypto.digests.SHA1Digest;
import cn.com.infosec.jce.PKCS7EnvelopedData;
import cn.com.infosec.jce.PKCS7SignedData;
import cn.com.infosec.jce.exception.CertificateNotMatchException;
import cn.com.infosec.jce.exception.DecryptDataException;
import cn.com.infosec.jce.exception.DecryptKeyException;
import cn.com.infosec.jce.exception.EncryptAlgException;
import cn.com.infosec.jce.exception.EncryptDataException;
import cn.com.infosec.jce.exception.EncryptKeyException;
import cn.com.infosec.jce.exception.WriteEnvDataException;
import cn.com.infosec.jce.provider.InfosecProvider;
import cn.com.infosec.util.Base64;

import com.prirarix.netpay.infosec.netsigninterface.exceptions.InvalidCertificateException;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.ServerKeyStoreException;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.VerifyPlainSignedMsgException;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustCerts;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustConfig;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class NetSignImpl
{

    /**
     * Returns the Base64 text of the 20-byte SHA-1 digest as bytes, so the result is always 28
     * bytes long.
     */
    public byte[] hash1Base64(byte plaintext[])
    throws IOException
    {
        return Base64.encode(sha1hash(plaintext)).getBytes();
    }

    /**
     * Runs the whole array through one SHA-1 digest; a null array throws NullPointerException on
     * the length read.
     */
    private static byte[] sha1hash(byte plaintext[])
    {
        Digest sha1 = new SHA1Digest();
        byte resbytes[] = new byte[sha1.getDigestSize()];
        sha1.update(plaintext, 0, plaintext.length);
        sha1.doFinal(resbytes, 0);
        return resbytes;
    }

    public NetSignImpl()
    {
        p7sd = null;
        p7ed = null;
    }

    /**
     * Returns the text after the first "o=" or "O=" in the first comma-separated token containing
     * either, e.g. "CN=A,O=Bank,C=CN" gives "Bank"; returns null if no token matches.
     */
    private static String getOrg(String dn)
    {
        StringTokenizer str = new StringTokenizer(dn, ",");
        String value = null;
        while(str.hasMoreElements())
        {
            String tmp = (String)str.nextElement();
            int j;
            if((j = tmp.indexOf("o=")) != -1 || (j = tmp.indexOf("O=")) != -1)
            {
                value = tmp.substring(j + 2, tmp.length());
                break;
            }
        }

        return value;
    }

    /**
     * Caches the recipient certificate's subject, issuer, validity bounds and upper-case hex
     * serial for getEncCertInfo; needs encCert set first.
     */
    private void fillEncCertInfo()
    {
        enccertinfo = new String[5];
        enccertinfo[0] = encCert.getSubjectDN().getName();
        enccertinfo[1] = encCert.getIssuerDN().getName();
        enccertinfo[2] = encCert.getNotBefore().toString();
        enccertinfo[3] = encCert.getNotAfter().toString();
        enccertinfo[4] = encCert.getSerialNumber().toString(16).toUpperCase();
    }

    /**
     * Same five entries for signingCert, read by getSignCertInfo; every verify path calls it right
     * after choosing the signer certificate, even if verification later fails.
     */
    private void fillSignCertInfo()
    {
        certinfo = new String[5];
        certinfo[0] = signingCert.getSubjectDN().getName();
        certinfo[1] = signingCert.getIssuerDN().getName();
        certinfo[2] = signingCert.getNotBefore().toString();
        certinfo[3] = signingCert.getNotAfter().toString();
        certinfo[4] = signingCert.getSerialNumber().toString(16).toUpperCase();
    }

    public String getCertExtensionValue(String oid)
    {
        // Reads the extension from the last signer certificate, so a verify call must come first
        // or signingCert is null.
        return CRLDPDEC.getExtern(signingCert.getExtensionValue(oid));
    }

    /**
     * The index is 1-based: 1 subject DN, 2 issuer DN, 3 not-before, 4 not-after, 5 serial; values
     * outside 1..5 throw ArrayIndexOutOfBoundsException.
     */
    public String getSignCertInfo(int infotype)
    {
        return certinfo[infotype - 1];
    }

    /**
     * Same 1-based layout as getSignCertInfo, but filled only by decomposeSingleEnvelopedMsg.
     */
    public String getEncCertInfo(int infotype)
    {
        return enccertinfo[infotype - 1];
    }

    /**
     * Holds whatever the last verify or decrypt call stored; MSDecrypedandVerify leaves the
     * verified plaintext here, not the decrypted signed bytes.
     */
    public byte[] getContentData()
    {
        return ContentData;
    }

    public static String getVersion()
    {
        return "1.0.0.1 BUILD200307281700";
    }

    public X509Certificate getSignCertEntity()
    {
        return signingCert;
    }

    /**
     * Builds a SHA1 PKCS#7 signature with the key store's private key and chain; non-detached mode
     * passes the plaintext to getEncoded so it is carried in the output, detached mode omits it.
     */
    public byte[] GenerateSingleSignedMsg(byte plainText[], ServerKeyStore pfx, boolean detachedMode)
    throws ServerKeyStoreException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException
    {
        byte signedData[] = null;
        if(plainText == null || plainText.length == 0)
        {
            throw new InvalidParameterException("明文数据不能为空");
        } else
        {
            PrivateKey priKey = pfx.getPrivateKey();
            X509Certificate certChain[] = pfx.getCertChain();
            // Replaces p7sd, so a later verify on this instance discards this signer object.
            p7sd = new PKCS7SignedData(priKey, certChain, "SHA1");
            p7sd.update(plainText, 0, plainText.length);
            if(!detachedMode)
                signedData = p7sd.getEncoded(plainText);
            else
                signedData = p7sd.getEncoded();
            return signedData;
        }
    }

    /**
     * Verifies a detached signature against separately supplied plaintext; it returns normally on
     * success and throws on any failure.
     */
    public void VerifySingleSignedMsg(byte signedMsg[], byte plainText[], TrustCerts Tcs, Map crls)
    throws CRLException, CertificateException, InvalidCertificateException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException
    {
        if(plainText == null || plainText.length == 0)
            throw new InvalidParameterException("明文数据不能为空");
        if(signedMsg == null || signedMsg.length == 0)
        {
            throw new InvalidParameterException("签名数据不能为空");
        } else
        {
            boolean isOK = false;
            try
            {
                p7sd = new PKCS7SignedData(signedMsg);
            }
            catch(SecurityException ex)
            {
                throw ex;
            }
            catch(CRLException ex)
            {
                throw ex;
            }
            catch(InvalidKeyException ex)
            {
                throw ex;
            }
            catch(CertificateException ex)
            {
                throw ex;
            }
            catch(NoSuchProviderException ex)
            {
                throw ex;
            }
            catch(NoSuchAlgorithmException ex)
            {
                throw ex;
            }
            // The signer certificate and its info are stored before any trust check, so callers
            // can read them even when the method throws.
            signingCert = p7sd.getSigningCertificate();
            fillSignCertInfo();
            // A null trust set is rejected only after parsing, with code "-10057".
            if(Tcs != null)
            {
                // Chain, validity and revocation are checked before the signature; a failing
                // certificate throws before the signature is checked.
                verifyCert(signingCert, crls, Tcs);
                try
                {
                    p7sd.update(plainText, 0, plainText.length);
                    isOK = p7sd.verify();
                }
                catch(SignatureException ex)
                {
                    throw ex;
                }
                if(isOK)
                    return;
                else
                    throw new SignatureException("验签名未通过");
            } else
            {
                throw new InvalidCertificateException("-10057");
            }
        }
    }

    /**
     * Checks a raw SHA1withRSA signature through the provider named "INFOSEC"; a mismatch returns
     * false, while any exception, including a null input, is wrapped in
     * VerifyPlainSignedMsgException with the original message.
     */
    private static boolean verify(PublicKey pk, byte srcdata[], byte signeddata[])
    throws VerifyPlainSignedMsgException
    {
        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA", "INFOSEC");
            if(sig == null)
                throw new VerifyPlainSignedMsgException("Verify Error:Signature generator fail");
            sig.initVerify(pk);
            sig.update(srcdata, 0, srcdata.length);
            return sig.verify(signeddata);
        }
        catch(Exception ce)
        {
            throw new VerifyPlainSignedMsgException("Verify  Error:" + ce.getMessage());
        }
    }

    /**
     * Verifies a bare signature value, not a PKCS#7 structure, so the caller must supply the
     * signer certificate; that certificate and the plaintext are stored as the current signer and
     * content before checking.
     */
    public void VerifySinglePlainSignedMsg(byte plainSignedMsg[], byte plainText[], TrustCerts Tcs, Map crls, X509Certificate signedcert)
    throws CRLException, InvalidCertificateException, VerifyPlainSignedMsgException
    {
        if(plainSignedMsg == null || plainSignedMsg.length == 0)
            throw new InvalidParameterException("签名数据不能为空");
        boolean isOK = false;
        signingCert = signedcert;
        ContentData = plainText;
        fillSignCertInfo();
        if(Tcs != null)
        {
            verifyCert(signedcert, crls, Tcs);
            isOK = verify(signedcert.getPublicKey(), plainText, plainSignedMsg);
            // A signature mismatch is reported as InvalidCertificateException "-10060" rather than
            // SignatureException.
            if(!isOK)
                throw new InvalidCertificateException("-10060");
        } else
        {
            throw new InvalidCertificateException("-10057");
        }
    }

    /**
     * Verifies an attached PKCS#7 message, taking the signed content from inside the message and
     * returning it on success.
     */
    public byte[] VerifySingleSignedMsg(byte signedMsg[], TrustCerts Tcs, Map crls)
    throws CRLException, CertificateException, InvalidCertificateException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException
    {
        if(signedMsg == null || signedMsg.length == 0)
            throw new InvalidParameterException("签名数据不能为空");
        boolean isOK = false;
        try
        {
            p7sd = new PKCS7SignedData(signedMsg);
        }
        catch(SecurityException ex)
        {
            throw ex;
        }
        catch(CRLException ex)
        {
            throw ex;
        }
        catch(InvalidKeyException ex)
        {
            throw ex;
        }
        catch(CertificateException ex)
        {
            throw ex;
        }
        catch(NoSuchProviderException ex)
        {
            throw ex;
        }
        catch(NoSuchAlgorithmException ex)
        {
            throw ex;
        }
        signingCert = p7sd.getSigningCertificate();
        fillSignCertInfo();
        byte plainText[] = p7sd.getContentData();
        if(Tcs != null)
        {
            verifyCert(signingCert, crls, Tcs);
            try
            {
                p7sd.update(plainText, 0, plainText.length);
                isOK = p7sd.verify();
            }
            catch(SignatureException ex)
            {
                throw ex;
            }
            if(isOK)
            {
                // ContentData is only updated after the signature passes, so on failure it keeps
                // the previous call's value.
                ContentData = p7sd.getContentData();
                return plainText;
            } else
            {
                throw new SignatureException("验签名未通过");
            }
        } else
        {
            throw new InvalidCertificateException("-10057");
        }
    }

    /**
     * Same as the attached verify, but passes null CRLs to verifyCert, which skips the revocation
     * step while still checking issuer signature and validity.
     */
    public byte[] VerifySingleSignedMsgWithoutCRL(byte signedMsg[], TrustCerts Tcs)
    throws CRLException, CertificateException, InvalidCertificateException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException
    {
        if(signedMsg == null || signedMsg.length == 0)
            throw new InvalidParameterException("签名数据不能为空");
        boolean isOK = false;
        try
        {
            p7sd = new PKCS7SignedData(signedMsg);
        }
        catch(SecurityException ex)
        {
            throw ex;
        }
        catch(CRLException ex)
        {
            throw ex;
        }
        catch(InvalidKeyException ex)
        {
            throw ex;
        }
        catch(CertificateException ex)
        {
            throw ex;
        }
        catch(NoSuchProviderException ex)
        {
            throw ex;
        }
        catch(NoSuchAlgorithmException ex)
        {
            throw ex;
        }
        signingCert = p7sd.getSigningCertificate();
        fillSignCertInfo();
        byte plainText[] = p7sd.getContentData();
        if(Tcs != null)
        {
            verifyCert(signingCert, null, Tcs);
            try
            {
                p7sd.update(plainText, 0, plainText.length);
                isOK = p7sd.verify();
            }
            catch(SignatureException ex)
            {
                throw ex;
            }
            if(isOK)
            {
                ContentData = p7sd.getContentData();
                return plainText;
            } else
            {
                throw new SignatureException("验签名未通过");
            }
        } else
        {
            throw new InvalidCertificateException("-10057");
        }
    }

    /**
     * Signs with embedded content first, then envelopes the whole signed structure for the
     * recipient certificate; the receiver must decrypt before verifying.
     */
    public byte[] MSEnvelopedandSigned(byte plainText[], ServerKeyStore signpfx, X509Certificate enccert)
    throws ServerKeyStoreException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WriteEnvDataException, EncryptKeyException, EncryptDataException, EncryptAlgException, CertificateException, InvalidCertificateException
    {
        byte tmp[] = GenerateSingleSignedMsg(plainText, signpfx, false);
        return composeSingleEnvelopedMsg(tmp, enccert);
    }

    /**
     * Reverse of MSEnvelopedandSigned: decrypts with the key store, then verifies the attached
     * signature against the trust set and CRLs, returning the inner plaintext.
     */
    public byte[] MSDecrypedandVerify(byte msg[], ServerKeyStore decpfx, TrustCerts trustCerts, Map crls)
    throws CRLException, CertificateException, InvalidCertificateException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, ServerKeyStoreException, DecryptKeyException, DecryptDataException, CertificateNotMatchException
    {
        byte tmp[] = decomposeSingleEnvelopedMsg(msg, decpfx);
        return VerifySingleSignedMsg(tmp, trustCerts, crls);
    }

    public String Base64Encode(byte input[])
    throws IOException
    {
        return Base64.encode(input);
    }

    public byte[] Base64Deccode(String input)
    throws IOException
    {
        return Base64.decode(input);
    }

    /**
     * Finds the issuer's TrustConfig by issuer DN name and delegates the same CRL logic as
     * isCertRevokedforyongyou; an issuer missing from the trust map throws NullPointerException.
     */
    private boolean isCertRevoked(TrustCerts tcs, X509Certificate cert, Map crls)
    {
        X509CRL crl = null;
        String crldp = null;
        String issuer = cert.getIssuerDN().getName();
        TrustConfig trustConfig = (TrustConfig)tcs.getCerts().get(issuer);
        String iscrlflag = trustConfig.iscrldp();
        HashMap dircrls = (HashMap)crls.get(trustConfig.getcrldir());
        if(dircrls == null)
            return true;
        boolean bRevoked = false;
        if(iscrlflag.equals("0"))
        {
            try
            {
                crldp = CRLDPDEC.getcrldp(cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId()));
            }
            catch(Exception exception) { }
            if(crldp == null)
                return verifyallcrls(cert, dircrls);
            crl = (X509CRL)dircrls.get(crldp + ".crl");
            if(crl == null)
                return true;
            if(crl.isRevoked(cert))
                bRevoked = true;
            return bRevoked;
        } else
        {
            return verifyallcrls(cert, dircrls);
        }
    }

    /**
     * Returns true (revoked) when the map has no CRL set for this issuer's CRL directory; with
     * flag "0" it picks the CRL named by the certificate's distribution point plus ".crl", any
     * other flag scans every CRL in the directory.
     */
    private boolean isCertRevokedforyongyou(TrustConfig trustConfig, X509Certificate cert, Map crls)
    {
        X509CRL crl = null;
        String crldp = null;
        String iscrlflag = trustConfig.iscrldp();
        HashMap dircrls = (HashMap)crls.get(trustConfig.getcrldir());
        if(dircrls == null)
            return true;
        boolean bRevoked = false;
        if(iscrlflag.equals("0"))
        {
            try
            {
                // Extraction failures are swallowed, leaving crldp null so the code falls back to
                // checking all CRLs in the directory.
                crldp = CRLDPDEC.getcrldp(cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId()));
            }
            catch(Exception exception) { }
            if(crldp == null)
                return verifyallcrls(cert, dircrls);
            crl = (X509CRL)dircrls.get(crldp + ".crl");
            // A distribution point without a matching loaded CRL counts as revoked, so verifyCert
            // rejects the certificate with "-10056".
            if(crl == null)
                return true;
            if(crl.isRevoked(cert))
                bRevoked = true;
            return bRevoked;
        } else
        {
            return verifyallcrls(cert, dircrls);
        }
    }

    /**
     * Reports revoked as soon as any CRL in the directory lists the certificate; an empty
     * directory map yields false.
     */
    private boolean verifyallcrls(X509Certificate cert, HashMap crls)
    {
        boolean bRevoked = false;
        Collection crlEm = crls.values();
        Object crlArray[] = crlEm.toArray();
        X509CRL crl = null;
        for(int i = 0; i < crlArray.length; i++)
        {
            crl = (X509CRL)crlArray[i];
            if(crl.isRevoked(cert))
            {
                System.out.println("is revoked");
                bRevoked = true;
                break;
            }
        }

        return bRevoked;
    }

    /**
     * Looks up the issuer's TrustConfig, then verifies the certificate against the root key,
     * checks validity and, when CRLs are given, revocation; failures throw codes "-10054" (no
     * trust entry), "-10055" (bad signature or expired) and "-10056" (revoked).
     */
    private void verifyCert(X509Certificate cert, Map crls, TrustCerts tcs)
    throws InvalidCertificateException
    {
        String issuer = cert.getIssuerDN().toString();
        TrustConfig trustConfig = (TrustConfig)tcs.getCerts().get(issuer);
        if(trustConfig == null)
        {
            // Retry the lookup with the issuer DN components in reverse order
            StringTokenizer strtok = new StringTokenizer(issuer, ",");
            // For issuer "CN=A, O=B, C=CN" the tokens are "CN=A", " O=B", " C=CN"; the first retry
            // key becomes "C=CN,O=B,CN=A".
            String items[] = new String[strtok.countTokens()];
            int istr = 0;
            while(strtok.hasMoreElements()) 
            {
                items[istr] = strtok.nextToken();
                istr++;
            }
            StringBuffer sBuffer = new StringBuffer();
            // items[0] is appended untrimmed after the loop, so a leading space on the first DN
            // component is kept.
            for(int i = items.length - 1; i > 0; i--)
            {
                sBuffer.append(items[i].trim());
                sBuffer.append(",");
            }

            sBuffer.append(items[0]);
            issuer = sBuffer.toString();
            trustConfig = (TrustConfig)tcs.getCerts().get(issuer);
            if(trustConfig == null)
            {
                // The second retry reverses the already-reversed string without trimming, e.g.
                // "C=CN,O=B,CN=A" becomes "CN=A,O=B,C=CN": the original order with spaces removed.
                strtok = new StringTokenizer(issuer, ",");
                items = new String[strtok.countTokens()];
                istr = 0;
                while(strtok.hasMoreElements()) 
                {
                    items[istr] = strtok.nextToken();
                    istr++;
                }
                sBuffer = new StringBuffer();
                for(int i1 = items.length - 1; i1 > 0; i1--)
                {
                    sBuffer.append(items[i1]);
                    sBuffer.append(",");
                }

                sBuffer.append(items[0]);
                issuer = sBuffer.toString();
                trustConfig = (TrustConfig)tcs.getCerts().get(issuer);
            }
        }
        if(trustConfig == null)
        {
            throw new InvalidCertificateException("-10054");
        } else
        {
            PublicKey publicKey = trustConfig.getrootcert().getPublicKey();
            // When the root certificate has no public key, none of the checks run and the
            // certificate is accepted.
            if(publicKey != null)
            {
                try
                {
                    cert.verify(publicKey);
                    cert.checkValidity();
                }
                catch(Exception ex)
                {
                    throw new InvalidCertificateException("-10055");
                }
                if(crls != null)
                    if(isCertRevokedforyongyou(trustConfig, cert, crls))
                        throw new InvalidCertificateException("-10056");
            }
            return;
        }
    }

    /**
     * Encrypts the bytes for the given recipient certificate; the null check comes after
     * constructing the envelope object but before any encryption.
     */
    public byte[] composeSingleEnvelopedMsg(byte PlainText[], X509Certificate enccert)
    throws InvalidCertificateException, NoSuchProviderException, CertificateException, EncryptAlgException, EncryptDataException, EncryptKeyException, WriteEnvDataException
    {
        PKCS7EnvelopedData p7Env = new PKCS7EnvelopedData();
        if(enccert == null)
            throw new InvalidCertificateException("证书错误");
        byte envdata[] = p7Env.encrypt(PlainText, enccert, 4);
        return envdata;
    }

    public byte[] decomposeSingleEnvelopedMsg(byte EnvelopedMsg[], ServerKeyStore decpfx)
    throws CertificateException, InvalidCertificateException, InvalidKeyException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, CRLException, ServerKeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
    {
        // Treats the first certificate of the key store chain as the recipient certificate,
        // records it as encCert, and decrypts with the store's private key.
        if(EnvelopedMsg == null || EnvelopedMsg.length == 0)
        {
            throw new InvalidParameterException("数字信封数据为空");
        } else
        {
            X509Certificate cert = decpfx.getCertChain()[0];
            encCert = cert;
            fillEncCertInfo();
            PrivateKey priKey = decpfx.getPrivateKey();
            p7ed = new PKCS7EnvelopedData();
            byte decryData[] = p7ed.decrypt(EnvelopedMsg, cert, priKey);
            // The decrypted bytes become the current content; in MSDecrypedandVerify they are
            // replaced by the verified plaintext.
            ContentData = decryData;
            return decryData;
        }
    }

    /**
     * Signer certificate from the last verify call; source for getSignCertEntity, certinfo and
     * extension lookups.
     */
    private X509Certificate signingCert;
    /**
     * Recipient certificate from the last decrypt call.
     */
    private X509Certificate encCert;
    private String certinfo[];
    private String enccertinfo[];
    /**
     * Content bytes from the last successful verify or decrypt.
     */
    private byte ContentData[];
    private PKCS7SignedData p7sd;
    private PKCS7EnvelopedData p7ed;

    /**
     * Registers the Infosec provider once when the class loads, before any instance method can
     * request its algorithms.
     */
    static 
    {
        Security.addProvider(new InfosecProvider());
    }
}

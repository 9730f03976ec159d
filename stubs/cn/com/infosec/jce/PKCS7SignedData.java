/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.PKCS7SignedData: PKCS#7 signed data,
 * made and checked by Bouncy Castle's CMS.
 */
package cn.com.infosec.jce;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7SignedData
{
    private static final Provider BC = new BouncyCastleProvider();

    private PrivateKey privateKey;
    private X509Certificate[] chain;
    private String digest;

    private byte[] encoded;
    private CMSSignedData signedData;
    private X509Certificate signingCert;

    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** To sign: the signer's key, its chain (its own certificate first) and the digest, such as "SHA1". */
    public PKCS7SignedData(PrivateKey privateKey, X509Certificate[] chain, String digest)
    {
        this.privateKey = privateKey;
        this.chain = chain;
        this.digest = digest;
    }

    /** To verify: a DER encoded message, attached or detached. */
    public PKCS7SignedData(byte[] der)
        throws SecurityException, CRLException, InvalidKeyException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException
    {
        try
        {
            encoded = der;
            signedData = new CMSSignedData(der);
        }
        catch (CMSException e)
        {
            throw new SecurityException("can't decode PKCS7SignedData object: " + e.getMessage());
        }
        SignerInformation signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
        signingCert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
    }

    public void update(byte[] buf, int off, int len)
    {
        data.write(buf, off, len);
    }

    /** The message without its content (detached), signed over the data given to update. */
    public byte[] getEncoded() throws SignatureException
    {
        return sign(data.toByteArray(), false);
    }

    /** The message with the content in it (attached). */
    public byte[] getEncoded(byte[] content) throws SignatureException
    {
        return sign(content, true);
    }

    private byte[] sign(byte[] content, boolean attached) throws SignatureException
    {
        try
        {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(
                new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                    .build(new JcaContentSignerBuilder(digest + "withRSA").setProvider(BC).build(privateKey), chain[0]));
            generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
            return generator.generate(new CMSProcessableByteArray(content), attached).getEncoded();
        }
        catch (Exception e)
        {
            throw new SignatureException(e.getMessage());
        }
    }

    /** True only when the signature holds over the data given to update. */
    public boolean verify() throws SignatureException
    {
        try
        {
            CMSSignedData over = new CMSSignedData(new CMSProcessableByteArray(data.toByteArray()), encoded);
            SignerInformation signer = (SignerInformation) over.getSignerInfos().getSigners().iterator().next();
            return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signingCert));
        }
        catch (CMSSignerDigestMismatchException e)
        {
            return false;
        }
        catch (Exception e)
        {
            throw new SignatureException(e.getMessage());
        }
    }

    public X509Certificate getSigningCertificate()
    {
        return signingCert;
    }

    /** The attached content, null when the message is detached. */
    public byte[] getContentData()
    {
        CMSTypedData content = signedData.getSignedContent();
        return content == null ? null : (byte[]) content.getContent();
    }
}

/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.PKCS7EnvelopedData: PKCS#7 enveloped
 * data, made and opened by Bouncy Castle's CMS.
 */
package cn.com.infosec.jce;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.infosec.jce.exception.CertificateNotMatchException;
import cn.com.infosec.jce.exception.DecryptDataException;
import cn.com.infosec.jce.exception.EncryptAlgException;
import cn.com.infosec.jce.exception.EncryptDataException;
import cn.com.infosec.jce.exception.EncryptKeyException;
import cn.com.infosec.jce.exception.WriteEnvDataException;

public class PKCS7EnvelopedData
{
    private static final Provider BC = new BouncyCastleProvider();

    /** The algorithm code for Triple-DES CBC, the only one the project passes. */
    private static final int DES_EDE3_CBC = 4;

    /** Envelopes data to the recipient's certificate, its key carried by RSA. */
    public byte[] encrypt(byte[] data, X509Certificate recipient, int alg)
        throws EncryptAlgException, EncryptKeyException, EncryptDataException, WriteEnvDataException
    {
        if (alg != DES_EDE3_CBC)
            throw new EncryptAlgException("unsupported encryption algorithm: " + alg);
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        try
        {
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient).setProvider(BC));
        }
        catch (CertificateEncodingException e)
        {
            throw new EncryptKeyException(e.getMessage());
        }
        CMSEnvelopedData enveloped;
        try
        {
            enveloped = generator.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(BC).build());
        }
        catch (CMSException e)
        {
            throw new EncryptDataException(e.getMessage());
        }
        try
        {
            return enveloped.getEncoded();
        }
        catch (IOException e)
        {
            throw new WriteEnvDataException(e.getMessage());
        }
    }

    /** Opens an envelope with the recipient's certificate and private key. */
    public byte[] decrypt(byte[] enveloped, X509Certificate cert, PrivateKey key)
        throws CertificateNotMatchException, DecryptDataException
    {
        try
        {
            RecipientInformation recipient = new CMSEnvelopedData(enveloped).getRecipientInfos().get(new JceKeyTransRecipientId(cert));
            if (recipient == null)
                throw new CertificateNotMatchException("the envelope has no recipient for " + cert.getSubjectDN());
            return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC));
        }
        catch (CMSException e)
        {
            throw new DecryptDataException(e.getMessage());
        }
    }
}

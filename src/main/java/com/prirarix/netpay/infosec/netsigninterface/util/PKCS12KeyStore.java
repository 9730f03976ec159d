/*
 * Loads a PKCS#12 store from a stream and keeps the private key and certificate chain of the first
 * key entry it finds; the getters return these stored values.
 */
package com.prirarix.netpay.infosec.netsigninterface.util;

import com.prirarix.netpay.infosec.netsigninterface.ServerKeyStore;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.ServerKeyStoreException;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * 从PKCS#12（PFX）文件中读取服务器的私钥及其证书链。
 */
public class PKCS12KeyStore implements ServerKeyStore
{

    public PKCS12KeyStore(InputStream PKCS12Store, char password[])
    throws ServerKeyStoreException
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The same password unlocks both the store and the key below.
            keyStore.load(PKCS12Store, password);
            for(Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();)
            {
                String alias = (String)aliases.nextElement();
                // Aliases come in the key store's enumeration order, and the loop stops at the
                // first key entry; if there is none, both fields stay null.
                if(keyStore.isKeyEntry(alias))
                {
                    priKey = (PrivateKey)keyStore.getKey(alias, password);
                    Certificate chain[] = keyStore.getCertificateChain(alias);
                    certChain = new X509Certificate[chain.length];
                    // If a chain element is not an X509Certificate, this copy throws, and the
                    // catch turns that into ServerKeyStoreException.
                    System.arraycopy(chain, 0, certChain, 0, chain.length);
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            // Only the message of the original exception is kept.
            throw new ServerKeyStoreException(ex.getMessage());
        }
    }

    public String getCertDN()
    throws ServerKeyStoreException
    {
        return certChain[0].getSubjectDN().getName();
    }

    public X509Certificate[] getCertChain()
    throws ServerKeyStoreException
    {
        return certChain;
    }

    public PrivateKey getPrivateKey()
    throws ServerKeyStoreException
    {
        return priKey;
    }

    private PrivateKey priKey;
    private X509Certificate certChain[];
}

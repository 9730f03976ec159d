/*
 * Builds a ServerKeyStore from a PKCS#12 input stream and password, rejecting a null stream or
 * password with InvalidParameterException before any loading.
 */
package com.prirarix.netpay.infosec.netsigninterface;

import com.prirarix.netpay.infosec.netsigninterface.exceptions.ServerKeyStoreException;
import com.prirarix.netpay.infosec.netsigninterface.util.PKCS12KeyStore;

import java.io.InputStream;
import java.security.InvalidParameterException;

public class ServerKeyStoreFactory
{

    public ServerKeyStoreFactory()
    {
    }

    /**
     * Argument checks happen here; the PKCS12KeyStore constructor does the reading and may raise
     * ServerKeyStoreException.
     */
    public static ServerKeyStore generatePKCS12ServerKeyStore(InputStream PKCS12Store, char password[])
    throws ServerKeyStoreException
    {
        if(PKCS12Store == null)
            throw new InvalidParameterException("用来产生keystore的 pfx 输入流不能为空");
        if(password == null)
            throw new InvalidParameterException("用来产生keystore的私钥保护口令不能为空");
        else
            return new PKCS12KeyStore(PKCS12Store, password);
    }
}

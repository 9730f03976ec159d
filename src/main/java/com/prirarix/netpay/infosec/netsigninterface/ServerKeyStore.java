/*
 * Supplies a signer's or decrypter's certificate DN, certificate chain and private key, each read
 * of which may throw ServerKeyStoreException.
 */
package com.prirarix.netpay.infosec.netsigninterface;

import com.prirarix.netpay.infosec.netsigninterface.exceptions.ServerKeyStoreException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface ServerKeyStore
{

    public String getCertDN()
    throws ServerKeyStoreException;

    public X509Certificate[] getCertChain()
    throws ServerKeyStoreException;

    public PrivateKey getPrivateKey()
    throws ServerKeyStoreException;
}

/*
 * Wraps every certificate read from one directory in a TrustConfig, and all of them share the same
 * CRL directory and lookup setting.
 */
package com.prirarix.netpay.infosec.netsigninterface.util;

import com.prirarix.netpay.infosec.EncCerts;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 信任的根证书：读取指定目录中所有的根证书，该目录需要专用。
 */
public class TrustCerts
{

    /**
     * @param certDirPath 存放信任的根证书的目录
     * @param crldir 存放这些根证书所发CRL的目录
     * @param iscrldp "0"：按证书的CRL下载点查找CRL，其他：检查目录中所有的CRL
     */
    public TrustCerts(String certDirPath, String crldir, String iscrldp)
    {
        Hashtable rootcerts = (new EncCerts(certDirPath)).getCerts();
        for(Enumeration dns = rootcerts.keys(); dns.hasMoreElements();)
        {
            String dn = (String)dns.nextElement();
            // Each entry keeps the key that EncCerts used, treated here as the DN.
            certs.put(dn, new TrustConfig((X509Certificate)rootcerts.get(dn), crldir, iscrldp));
        }
    }

    /**
     * @return 根证书的DN与其TrustConfig的HASHTABLE
     */
    public Hashtable getCerts()
    {
        // Returns the live table, so changes made by callers affect this object.
        return certs;
    }

    private Hashtable certs = new Hashtable();
}

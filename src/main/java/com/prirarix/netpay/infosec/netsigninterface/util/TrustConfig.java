/*
 * Holds a root certificate with its CRL directory and lookup flag, all stored unchanged at
 * construction and read back by three getters.
 */
package com.prirarix.netpay.infosec.netsigninterface.util;

import java.security.cert.X509Certificate;

/**
 * 一个信任的根证书，及检查其所发证书的CRL的存放目录和查找方式。
 */
public class TrustConfig
{

    /**
     * @param rootcert 信任的根证书
     * @param crldir 存放该根证书所发CRL的目录
     * @param iscrldp "0"：按证书的CRL下载点查找CRL，其他：检查目录中所有的CRL
     */
    public TrustConfig(X509Certificate rootcert, String crldir, String iscrldp)
    {
        this.rootcert = rootcert;
        this.crldir = crldir;
        this.iscrldp = iscrldp;
    }

    public X509Certificate getrootcert()
    {
        return rootcert;
    }

    public String getcrldir()
    {
        return crldir;
    }

    /**
     * The flag is returned as passed, and no value is checked here.
     */
    public String iscrldp()
    {
        return iscrldp;
    }

    private X509Certificate rootcert;
    private String crldir;
    private String iscrldp;
}

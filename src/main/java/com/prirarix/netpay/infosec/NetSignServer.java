/*
 * Keeps the CRLs read from each CRL directory in a shared table keyed by directory path. The
 * static block registers the provider that updatCRLs later requests by the name INFOSEC, and
 * getCRLs hands the table to verifiers.
 */
package com.prirarix.netpay.infosec;

import cn.com.infosec.jce.provider.InfosecProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 保存CRL下载线程从各CRL目录中加载的CRL。
 */
public class NetSignServer {

    static {
        // Register our security provider
        Security.addProvider( new InfosecProvider() );
    }

    /**
     * CRL下载线程记录错误的日志文件，为空时不记录
     */
    public static String logFile = null;

    /**
     * CRL目录与该目录中CRL的对应表，CRL下载线程写入，验证签名时读取
     */
    private static Hashtable _crls = new Hashtable();

    /**
     * 读取指定目录中所有的CRL文件（*.crl），以其小写的文件名为键，替换该目录原来的CRL。
     * 
     * @param crldirpath
     *            存放CRL的目录
     * @throws Exception
     *             CRL文件不能读取或解析
     */
    public static void updatCRLs( String crldirpath ) throws Exception {
        // The new map is built completely before the single put below, so a reader sees either the
        // old set or the new set, and a file that fails to load leaves the old set in place.
        HashMap crlmap = new HashMap();
        File[] crlFiles = new File( crldirpath ).listFiles( new FileExtensionFilter( ".crl" ) );
        CertificateFactory certFact = CertificateFactory.getInstance( "X.509", "INFOSEC" );
        for ( int i = 0; i < crlFiles.length; i++ ) {
            FileInputStream fis = new FileInputStream( crlFiles[ i ] );
            try {
                X509CRL crl = ( X509CRL ) certFact.generateCRL( fis );
                if ( crl == null )
                    throw new CRLException( "CRL文件为空：" + crlFiles[ i ].getName() );
                // Names are lowercased, so files that differ only in case collide and the later
                // one wins.
                crlmap.put( crlFiles[ i ].getName().toLowerCase(), crl );
            } finally {
                fis.close();
            }
        }
        _crls.put( crldirpath, crlmap );
    }

    /**
     * @return CRL目录与该目录中CRL（文件名与X509CRL的HashMap）的对应表
     */
    public static Map getCRLs() {
        // Returns the live table, not a copy, so later reloads show through.
        return _crls;
    }
}

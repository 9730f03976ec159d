/*
 * Loads every file in one directory as an X.509 certificate and maps each certificate's subject DN
 * string to the certificate. The constructor checks once that the path is a readable directory.
 * getCerts lists the directory again on each call, so files added later are picked up without a
 * new instance.
 */
package com.prirarix.netpay.infosec;

import cn.com.infosec.jce.provider.InfosecProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

/**
 * 类的用途是： 用于获取指定加密证书目录中存放的加密证书的DN以及加密证书本身。
 * 
 */
public class EncCerts {

    static {
        // Register our security provider
        Security.addProvider( new InfosecProvider() );
    }
	
    /**
     * Set only after all of the constructor's checks pass.
     */
    private String _certDirPath;

    /**
     * 该类的构造函数
     * 
     * @param certDirPath
     *            存放证书的目录
     */
    public EncCerts( String certDirPath ) {
        if ( certDirPath == null || certDirPath.equals( "" ) ) {
            throw new InvalidParameterException( "没有下载CRL的存放目录" );
        }

        File file = new File( certDirPath );

        if ( !file.isDirectory() ) {
            throw new InvalidParameterException( "信任证书路径错误" );
        }

        if ( !file.canRead() ) {
            throw new InvalidParameterException( "不能读取指定的CRL的目录" );
        }
        _certDirPath = certDirPath;
    }

    /**
     * 从指定的加密证书存放目录中获取加密证书，并获取其DN，最终返回一个DN与证书对象的HASHTABLE。 该类实现了对指定目录下的所有加密证书文件的读取，所以该目录需要专用。
     * 
     * @return 保存证书的HASHTABLE
     */
    public Hashtable getCerts() {
        Hashtable ht = new Hashtable();
        File f = new File( _certDirPath );
        File[] certFiles = f.listFiles();
        for ( int i = 0; i < certFiles.length; i++ ) {
            X509Certificate cert = null;
            FileInputStream fis;
            String dn = null;
            try {
                fis = new FileInputStream( certFiles[ i ] );

                // Looks up the factory by the provider name INFOSEC. If no registered provider has
                // that name, NoSuchProviderException causes the file to be skipped.
                CertificateFactory certFact = CertificateFactory.getInstance( "X.509", "INFOSEC" );

                cert = ( X509Certificate ) certFact.generateCertificate( fis );

                fis.close();
                if ( cert != null )
                    dn = cert.getSubjectDN().getName();
                System.out.println( "Enc CertDn=" + dn );
            } catch ( NoSuchProviderException ex ) {
                continue;
            } catch ( IOException ex ) {
                continue;
            } catch ( CertificateException ex ) {
                continue;
            }
            // Hashtable.put replaces an earlier entry, so two files with the same subject DN leave
            // only the one listed later.
            if ( cert != null && dn != null )
                ht.put( dn, cert );
        }
        return ht;
    }
}

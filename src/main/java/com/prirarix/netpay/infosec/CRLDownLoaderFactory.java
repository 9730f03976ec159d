/*
 * Validates a CRL directory and interval before building a local-directory downloader. Each failed
 * check throws InvalidParameterException, and no object is created.
 */
package com.prirarix.netpay.infosec;

import com.prirarix.netpay.infosec.downloadcrl.FileCRLDownLoader;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * 该类负责生成一个CRL下载类对象 实现了CRL从指定位置下载到指定的目录中。
 * @see CRLDownLoader
 */
public class CRLDownLoaderFactory
{
    /**
     * @param crldirpath 下载的CRL存放的目录
     * @param interval 下载CRL的时间间隔，单位为毫秒。
     * @return CRL下载对象
     */
    public static CRLDownLoader generateFileCRL( String crldirpath , int interval )
    {
        if ( crldirpath == null || crldirpath.equals( "" ) )
            throw new InvalidParameterException( "没有下载CRL的存放目录" );

        File file = new File( crldirpath );

        if ( !file.isDirectory() )
            throw new InvalidParameterException( "下载CRL的存放目录设置错误，可能是目录不存在" );

        if ( !file.canRead() )
            throw new InvalidParameterException( "不能读取指定的CRL的目录" );

        // A zero or negative interval is rejected here, so downloaders made by this factory always
        // repeat rather than run once.
        if ( interval <= 0 )
            throw new InvalidParameterException( "CRL下载时间间隔设置错误，应该为大于零的数值（秒）" );

        CRLDownLoader crlDownLoader = new FileCRLDownLoader( crldirpath, interval );
        return crlDownLoader;
    }
}

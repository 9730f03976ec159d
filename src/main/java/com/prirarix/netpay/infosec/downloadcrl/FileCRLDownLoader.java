package com.prirarix.netpay.infosec.downloadcrl;

import com.prirarix.netpay.infosec.CRLDownLoader;
import com.prirarix.netpay.infosec.DownLoadCRLException;

/**
 * CRL下载类。 该类用于实现从本地目录中获取CRL的功能。
 */
public class FileCRLDownLoader extends CRLDownLoader {

    /**
     * 构造函数 以一定的时间间隔从指定的目录加载CRL的类。
     * 
     * @param crldirpath
     *            存放CRL的目录
     * @param interval
     *            下载CRL的时间间隔，单位为毫秒。如果给出大于零的数值，则按时间间隔下载 如果小于等于零，则只进行一次下载
     */
    public FileCRLDownLoader( String crldirpath, int interval ) {
        // Any interval is accepted here. Zero or less makes run load only once.
        _crldirpath = crldirpath;
        _interval = interval;
    }

    /**
     * CRL已在本地目录中，无需下载，空实现
     * 
     * @throws DownLoadCRLException
     *             下载CRL时产生的异常
     */
    protected void getCRLs() throws DownLoadCRLException {
        // The CRLs are already in the directory, so run simply reloads them from there on each
        // cycle.
        return;
    }

    /**
     * 得到CRL下载位置
     * 
     * @return CRL下载位置
     */
    protected String getCRLPath() {
        return _crldirpath;
    }
}

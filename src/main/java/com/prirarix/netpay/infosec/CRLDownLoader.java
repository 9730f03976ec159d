/*
 * Base class for background CRL refresh. run loops until ThreadManager's stop flag is set. Each
 * pass calls the subclass's getCRLs, hands the CRL directory to NetSignServer.updatCRLs, then
 * sleeps for the interval. A DownLoadCRLException or any other exception is logged and ends the
 * thread.
 */
package com.prirarix.netpay.infosec;

/**
 * CRL下载类。 CRL下载可以有远程和本地两种方式。 远程下载需要继承该类，实现getCRLs()该方法。 本地下载可以使用FileCRLDownLoader类。
 */
public abstract class CRLDownLoader implements Runnable {

    /**
     * 存放CRL的路径
     */
    protected String _crldirpath = null;

    /**
     * 相邻两次CRL下载的时间间隔，毫秒为单位 如果间隔小于等于零，则只进行一次下载
     */
    protected int _interval = 0;

    /**
     * 从指定的位置下载CRL
     * 
     * @throws DownLoadCRLException 下载CRL时产生的异常
     */
    protected abstract void getCRLs() throws DownLoadCRLException;

    /**
     * 得到存储CRL的路径
     * 
     * @return 存放CRL的路径
     */
    protected abstract String getCRLPath();

    /**
     * CRL下载线程 按照预设的时间周期，进行CRL下载。
     */
    public void run() {
        String _crlErrorLogFile = NetSignServer.logFile;
        while (!ThreadManager.isThreadsToBeStop()) {
            try {
                getCRLs();
                NetSignServer.updatCRLs( _crldirpath );
                // With a zero interval the sleep returns at once, and the check below ends the
                // loop after one pass. With 60000 the refresh runs about once a minute plus the
                // work time.
                Thread.sleep( _interval );
            } catch ( DownLoadCRLException e ) {
                LogWriter.write( _crlErrorLogFile, e.getMessage() );
                break;
            } catch ( Exception e ) {
                e.printStackTrace();
                LogWriter.write( _crlErrorLogFile, e.getMessage() );
                break;
            }
            // 间隔小于等于零时只下载一次
            if ( _interval <= 0 ) {
                break;
            }
        }
        // This is written on every exit from the loop, whether by the stop flag, an error or a
        // single pass.
        LogWriter.write( _crlErrorLogFile, "CRL下载线程没有启动" );
    }

}

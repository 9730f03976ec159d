/*
 * Checked exception a CRL downloader throws to report a failed download. CRLDownLoader.run logs it
 * and stops.
 */
package com.prirarix.netpay.infosec;

/**
 * 下载CRL时产生的异常
 */
public class DownLoadCRLException extends Exception {

	public DownLoadCRLException() {
		super();
	}

	public DownLoadCRLException(String sMsg) {
		super(sMsg);
	}

}

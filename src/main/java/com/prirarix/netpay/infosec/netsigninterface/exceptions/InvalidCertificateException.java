/*
 * Checked exception for an invalid certificate, carrying only a message string.
 */
package com.prirarix.netpay.infosec.netsigninterface.exceptions;

/**
 * 证书无效时产生的异常，消息为错误码，如-10054
 */
public class InvalidCertificateException extends Exception {

	public InvalidCertificateException(String sMsg) {
		super(sMsg);
	}

}

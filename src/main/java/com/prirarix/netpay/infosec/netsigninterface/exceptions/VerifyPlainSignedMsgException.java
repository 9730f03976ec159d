/*
 * Checked exception for failed plain signature verification, carrying a message.
 */
package com.prirarix.netpay.infosec.netsigninterface.exceptions;

/**
 * 验证裸签名时产生的异常
 */
public class VerifyPlainSignedMsgException extends Exception {

	public VerifyPlainSignedMsgException(String sMsg) {
		super(sMsg);
	}

}

/*
 * Checked exception for failures reading the PFX key store, carrying a message.
 */
package com.prirarix.netpay.infosec.netsigninterface.exceptions;

/**
 * 读取服务器密钥库（PFX）时产生的异常
 */
public class ServerKeyStoreException extends Exception {

	public ServerKeyStoreException(String sMsg) {
		super(sMsg);
	}

}

/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.CertificateNotMatchException.
 */
package cn.com.infosec.jce.exception;

public class CertificateNotMatchException extends Exception
{
    public CertificateNotMatchException(String msg)
    {
        super(msg);
    }
}

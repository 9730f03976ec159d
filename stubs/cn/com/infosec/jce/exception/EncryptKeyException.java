/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.EncryptKeyException.
 */
package cn.com.infosec.jce.exception;

public class EncryptKeyException extends Exception
{
    public EncryptKeyException(String msg)
    {
        super(msg);
    }
}

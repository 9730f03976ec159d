/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.EncryptDataException.
 */
package cn.com.infosec.jce.exception;

public class EncryptDataException extends Exception
{
    public EncryptDataException(String msg)
    {
        super(msg);
    }
}

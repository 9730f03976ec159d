/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.EncryptAlgException.
 */
package cn.com.infosec.jce.exception;

public class EncryptAlgException extends Exception
{
    public EncryptAlgException(String msg)
    {
        super(msg);
    }
}

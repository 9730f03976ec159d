/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.DecryptDataException.
 */
package cn.com.infosec.jce.exception;

public class DecryptDataException extends Exception
{
    public DecryptDataException(String msg)
    {
        super(msg);
    }
}

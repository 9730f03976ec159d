/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.DecryptKeyException.
 */
package cn.com.infosec.jce.exception;

public class DecryptKeyException extends Exception
{
    public DecryptKeyException(String msg)
    {
        super(msg);
    }
}

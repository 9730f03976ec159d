/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.exception.WriteEnvDataException.
 */
package cn.com.infosec.jce.exception;

public class WriteEnvDataException extends Exception
{
    public WriteEnvDataException(String msg)
    {
        super(msg);
    }
}

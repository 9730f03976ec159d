/*
 * Stand-in for INFOSEC's cn.com.infosec.util.Base64: Bouncy Castle's Base64
 * encoder does the work.
 */
package cn.com.infosec.util;

public class Base64
{
    public static String encode(byte[] data)
    {
        return org.bouncycastle.util.encoders.Base64.toBase64String(data);
    }

    public static byte[] decode(String data)
    {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}

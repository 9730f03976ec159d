/*
 * Stand-in for INFOSEC's cn.com.infosec.crypto.Digest: a message digest, as
 * Bouncy Castle's digests compute it.
 */
package cn.com.infosec.crypto;

public interface Digest
{
    public int getDigestSize();

    public void update(byte[] in, int inOff, int len);

    public int doFinal(byte[] out, int outOff);
}

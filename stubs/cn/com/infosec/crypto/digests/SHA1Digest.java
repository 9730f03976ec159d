/*
 * Stand-in for INFOSEC's cn.com.infosec.crypto.digests.SHA1Digest: Bouncy Castle's
 * SHA-1 digest does the work.
 */
package cn.com.infosec.crypto.digests;

import cn.com.infosec.crypto.Digest;

public class SHA1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest
{
}

/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DEROctetString, as DERInputStream gives it
 * from what Bouncy Castle parsed.
 */
package cn.com.infosec.asn1;

public class DEROctetString extends ASN1OctetString
{
    DEROctetString(byte[] octets)
    {
        super(octets);
    }
}

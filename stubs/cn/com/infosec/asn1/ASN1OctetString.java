/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.ASN1OctetString: an OCTET STRING
 * that Bouncy Castle parsed.
 */
package cn.com.infosec.asn1;

public class ASN1OctetString extends DERObject
{
    private byte[] octets;

    ASN1OctetString(byte[] octets)
    {
        this.octets = octets;
    }

    public byte[] getOctets()
    {
        return octets;
    }
}

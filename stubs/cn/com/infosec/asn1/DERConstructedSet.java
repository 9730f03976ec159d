/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERConstructedSet, as DERInputStream gives it
 * from what Bouncy Castle parsed.
 */
package cn.com.infosec.asn1;

public class DERConstructedSet extends ASN1Set
{
    DERConstructedSet(DERObject[] objects)
    {
        super(objects);
    }
}

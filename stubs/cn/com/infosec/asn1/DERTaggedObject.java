/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERTaggedObject, as DERInputStream
 * gives it from what Bouncy Castle parsed.
 */
package cn.com.infosec.asn1;

public class DERTaggedObject extends ASN1TaggedObject
{
    DERTaggedObject(int tagNo, DERObject object)
    {
        super(tagNo, object);
    }
}

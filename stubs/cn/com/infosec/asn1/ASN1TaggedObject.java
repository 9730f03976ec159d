/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.ASN1TaggedObject: a tagged object
 * that Bouncy Castle parsed, with the object inside it.
 */
package cn.com.infosec.asn1;

public class ASN1TaggedObject extends DERObject
{
    private int tagNo;
    private DERObject object;

    ASN1TaggedObject(int tagNo, DERObject object)
    {
        this.tagNo = tagNo;
        this.object = object;
    }

    public DERObject getObject()
    {
        return object;
    }

    public int getTagNo()
    {
        return tagNo;
    }
}

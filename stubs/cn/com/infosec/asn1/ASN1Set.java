/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.ASN1Set: a SET that Bouncy Castle
 * parsed, its elements turned by DERInputStream.
 */
package cn.com.infosec.asn1;

public class ASN1Set extends DERObject
{
    private DERObject[] objects;

    ASN1Set(DERObject[] objects)
    {
        this.objects = objects;
    }

    public DERObject getObjectAt(int index)
    {
        return objects[index];
    }
}

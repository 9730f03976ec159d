/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.ASN1Sequence: a SEQUENCE that
 * Bouncy Castle parsed, its elements turned by DERInputStream.
 */
package cn.com.infosec.asn1;

public class ASN1Sequence extends DERObject
{
    private DERObject[] objects;

    ASN1Sequence(DERObject[] objects)
    {
        this.objects = objects;
    }

    public int size()
    {
        return objects.length;
    }

    public DERObject getObjectAt(int index)
    {
        return objects[index];
    }
}

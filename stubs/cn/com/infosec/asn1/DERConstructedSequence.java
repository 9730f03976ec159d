/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERConstructedSequence, as DERInputStream gives it
 * from what Bouncy Castle parsed.
 */
package cn.com.infosec.asn1;

public class DERConstructedSequence extends ASN1Sequence
{
    DERConstructedSequence(DERObject[] objects)
    {
        super(objects);
    }
}

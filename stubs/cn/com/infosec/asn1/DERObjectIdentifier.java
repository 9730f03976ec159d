/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERObjectIdentifier: an OBJECT
 * IDENTIFIER in its dotted form.
 */
package cn.com.infosec.asn1;

public class DERObjectIdentifier extends DERObject
{
    private String id;

    public DERObjectIdentifier(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}

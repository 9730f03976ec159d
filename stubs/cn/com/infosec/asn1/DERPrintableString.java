/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERPrintableString: DERInputStream
 * gives every character string that Bouncy Castle parsed as one of these.
 */
package cn.com.infosec.asn1;

public class DERPrintableString extends DERObject
{
    private String string;

    DERPrintableString(String string)
    {
        this.string = string;
    }

    public String getString()
    {
        return string;
    }
}

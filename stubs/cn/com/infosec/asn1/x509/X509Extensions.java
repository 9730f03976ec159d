/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.x509.X509Extensions: the extension
 * identifiers that the project names.
 */
package cn.com.infosec.asn1.x509;

import cn.com.infosec.asn1.DERObjectIdentifier;

public class X509Extensions
{
    public static final DERObjectIdentifier CRLDistributionPoints = new DERObjectIdentifier("2.5.29.31");
}

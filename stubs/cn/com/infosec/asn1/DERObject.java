/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERObject, the base of the ASN.1 types
 * that DERInputStream gives; the parsing is handed to Bouncy Castle.
 */
package cn.com.infosec.asn1;

public class DERObject
{
}

/*
 * Decodes certificate extension values given as DER bytes wrapped in an octet string. getExtern
 * returns the text of any extension whose inner object has a getString method, and turns errors
 * into null. getcrldp scans CRL distribution points for a directory-name common name and returns
 * it lower-cased, letting parse errors propagate.
 */
package com.prirarix.netpay.infosec.netsigninterface;

import cn.com.infosec.asn1.DERConstructedSequence;
import cn.com.infosec.asn1.DERConstructedSet;
import cn.com.infosec.asn1.DERInputStream;
import cn.com.infosec.asn1.DERObject;
import cn.com.infosec.asn1.DERObjectIdentifier;
import cn.com.infosec.asn1.DEROctetString;
import cn.com.infosec.asn1.DERPrintableString;
import cn.com.infosec.asn1.DERTaggedObject;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

/**
 * 该类的功能是获取CRL下载点的定义。
 *
 */
public class CRLDPDEC {

    /**
     * 解析CRL下载点所需的OID
     */
    private static final String COMMON_NAME_OID = "2.5.4.3";

    /**
     * 该函数的逻辑是：先获取一个八位字节串，然后解析出其中的对象，并通过反射调用其getString方法获取扩展项的字符串值。
     *
     * @param data
     *           读取的扩展项的二进制信息
     * @return 扩展项的字符串值，解析失败时为null
     *
     */
    public static String getExtern( byte[] data )
    {
        String externvalue = null;
        try
        {
            ByteArrayInputStream inputStream = new ByteArrayInputStream( data );
            DERInputStream derIn = new DERInputStream( inputStream );
            DEROctetString octetString = ( DEROctetString ) derIn.readObject();
            byte[] octets = octetString.getOctets();
            inputStream = new ByteArrayInputStream( octets );
            derIn = new DERInputStream( inputStream );
            DERObject derObject = derIn.readObject();
            // Reflection accepts any inner type with a no-argument getString. A type without one
            // throws NoSuchMethodException, which is caught below.
            Method method = derObject.getClass().getMethod( "getString", null );

            externvalue = ( String )method.invoke( derObject, null );
        }
        catch( Exception ex )
        {
            // Every failure, including a malformed octet string or a failed cast, only prints a
            // stack trace, so callers see null.
            ex.printStackTrace();
        }

        return externvalue;
    }

    /**
     * 该函数的逻辑是：先获取一个八位字节串，然后解析出该八位字节串中的CRLDistributionPoints，并从其中获取CRL_CA标识。
     *
     * @param data
     *            读取的扩展项中CRL下载点的二进制信息
     * @return CRL下载点信息
     * @throws Exception
     */
    public static String getcrldp( byte data[] ) throws Exception {
        ByteArrayInputStream inputStream = new ByteArrayInputStream( data );
        DERInputStream derIn = new DERInputStream( inputStream );
        DEROctetString octetString = ( DEROctetString ) derIn.readObject();
        byte[] octets = octetString.getOctets();
        inputStream = new ByteArrayInputStream( octets );
        derIn = new DERInputStream( inputStream );
        DERConstructedSequence rootSeq = ( DERConstructedSequence ) derIn.readObject();
        
        String crldp = null;
        DERConstructedSequence firstSeq;
        DERTaggedObject taggedOuter;
        DERTaggedObject taggedMiddle;
        DERTaggedObject taggedInner;
        DERConstructedSequence nameSeq;
        DERConstructedSet rdnSet;
        DERConstructedSequence attrSeq;

        // Every distribution point is visited. Each must hold three nested tagged objects, or a
        // cast throws and the whole call fails.
        for(int i=0; i< rootSeq.size(); i++){
	        firstSeq = ( DERConstructedSequence )rootSeq.getObjectAt( i );
	        taggedOuter = ( DERTaggedObject ) firstSeq.getObjectAt( 0 );
	        taggedMiddle = ( DERTaggedObject ) taggedOuter.getObject();
	        taggedInner = ( DERTaggedObject ) taggedMiddle.getObject();
	        // Tag number 4 is the directoryName choice of an X.509 GeneralName. Other name forms,
	        // such as a URI, are skipped.
	        if(taggedInner.getTagNo() == 4){
	        nameSeq = ( DERConstructedSequence ) taggedInner.getObject();
	        // Later matches overwrite earlier ones across both loops, so the last common name of
	        // the last directory-name point wins. Example: points naming CN=CRL1 and CN=CRL2
	        // return crl2, and no match returns null.
	        for ( int j = 0; j < nameSeq.size(); ++j ) {
	            rdnSet = ( DERConstructedSet ) nameSeq.getObjectAt( j );
	            attrSeq = ( DERConstructedSequence ) rdnSet.getObjectAt( 0 );
	            if ( COMMON_NAME_OID.equals( (( DERObjectIdentifier )attrSeq.getObjectAt( 0 )).getId() ) ) {
	                crldp = (( DERPrintableString )attrSeq.getObjectAt( 1 )).getString().toLowerCase();
	            }
	        }
	        }
        }
        return crldp;

    }
}

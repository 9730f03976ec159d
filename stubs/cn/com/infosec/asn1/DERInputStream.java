/*
 * Stand-in for INFOSEC's cn.com.infosec.asn1.DERInputStream: Bouncy Castle's
 * ASN1InputStream parses one object, which is turned into the types of this package.
 */
package cn.com.infosec.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

public class DERInputStream
{
    private ASN1InputStream in;

    public DERInputStream(InputStream in)
    {
        this.in = new ASN1InputStream(in);
    }

    public DERObject readObject() throws IOException
    {
        ASN1Primitive object = in.readObject();
        return object == null ? null : convert(object);
    }

    private static DERObject convert(ASN1Primitive object)
    {
        if (object instanceof org.bouncycastle.asn1.ASN1Sequence)
            return new DERConstructedSequence(convert(((org.bouncycastle.asn1.ASN1Sequence) object).toArray()));
        if (object instanceof org.bouncycastle.asn1.ASN1Set)
            return new DERConstructedSet(convert(((org.bouncycastle.asn1.ASN1Set) object).toArray()));
        if (object instanceof org.bouncycastle.asn1.ASN1TaggedObject)
        {
            org.bouncycastle.asn1.ASN1TaggedObject tagged = (org.bouncycastle.asn1.ASN1TaggedObject) object;
            return new DERTaggedObject(tagged.getTagNo(), convert(tagged.getBaseObject().toASN1Primitive()));
        }
        if (object instanceof org.bouncycastle.asn1.ASN1OctetString)
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString) object).getOctets());
        if (object instanceof ASN1ObjectIdentifier)
            return new DERObjectIdentifier(((ASN1ObjectIdentifier) object).getId());
        if (object instanceof ASN1String && !(object instanceof ASN1BitString))
            return new DERPrintableString(((ASN1String) object).getString());
        // Integers, booleans, bit strings, nulls and any other types come back as a bare DERObject
        // with no value in this stub, unlike the library, which gives each its own typed object.
        return new DERObject();
    }

    private static DERObject[] convert(ASN1Encodable[] objects)
    {
        DERObject[] converted = new DERObject[objects.length];
        for (int i = 0; i < objects.length; i++)
            converted[i] = convert(objects[i].toASN1Primitive());
        return converted;
    }
}

/*
 * Stand-in for INFOSEC's cn.com.infosec.jce.provider.InfosecProvider: the provider
 * "INFOSEC" with the two services that the project asks it for, both Bouncy Castle's.
 */
package cn.com.infosec.jce.provider;

import java.security.Provider;

public class InfosecProvider extends Provider
{
    public InfosecProvider()
    {
        super("INFOSEC", 1.0, "Stand-in for the INFOSEC provider, on Bouncy Castle");
        put("CertificateFactory.X.509", "org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory");
        put("Signature.SHA1withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
    }
}

/*
 * Drives NetSignImpl through attached and detached signing, verification of PKCS#7 and bare
 * signatures, enveloping, Base64 and hashing. It works against fixture files under DATA:
 * signer.pfx and revoked.pfx, a trust directory, a certs directory and the crl directory. setUp
 * reloads the signer key store, the trust list and the shared CRL map before each test. Results
 * such as certificate fields and content are read back from the same NetSignImpl instance after a
 * verify or decompose call. Refusals mostly arrive as InvalidCertificateException with a numeric
 * code as the message. DATA, CRLDIR and loadPfx are public and static so that CRLTest can reuse
 * the fixtures.
 */
package com.prirarix.netpay.infosec.netsigninterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.infosec.jce.exception.CertificateNotMatchException;

import com.prirarix.netpay.infosec.EncCerts;
import com.prirarix.netpay.infosec.NetSignServer;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.InvalidCertificateException;
import com.prirarix.netpay.infosec.netsigninterface.exceptions.ServerKeyStoreException;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustCerts;
import com.prirarix.netpay.infosec.netsigninterface.util.TrustConfig;

import java.io.FileInputStream;
import java.security.InvalidParameterException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class NetSignImplTest
{
    /**
     * The path is relative, so it resolves against the working directory, and the tests must run
     * from the project root.
     */
    public static final String DATA = "src/test/resources/netsign/";
    public static final String CRLDIR = DATA + "crl";
    /**
     * The text is not ASCII, so its bytes depend on the platform's default charset. Each test
     * signs and checks the same array, so they still agree with each other.
     */
    static final byte PLAIN[] = "netpay 支付报文".getBytes();

    /**
     * JUnit makes a new test-class instance for each test method, so each test starts with a fresh
     * NetSignImpl.
     */
    private NetSignImpl netSign = new NetSignImpl();
    private ServerKeyStore signer;
    private TrustCerts trustCerts;
    private Map crls;

    /**
     * The stream is closed in finally, so it is released even when a wrong password makes the
     * factory throw ServerKeyStoreException, which passes through to the caller.
     */
    public static ServerKeyStore loadPfx(String name, String password) throws Exception
    {
        FileInputStream in = new FileInputStream(DATA + name);
        try
        {
            return ServerKeyStoreFactory.generatePKCS12ServerKeyStore(in, password.toCharArray());
        }
        finally
        {
            in.close();
        }
    }

    @Before
    public void setUp() throws Exception
    {
        signer = loadPfx("signer.pfx", "123456");
        trustCerts = new TrustCerts(DATA + "trust", CRLDIR, "0");
        // Reloads the static map that CRLTest also reads and fills, so this test class and CRLTest
        // share it.
        NetSignServer.updatCRLs(CRLDIR);
        crls = NetSignServer.getCRLs();
    }

    @Test
    public void loadsPfx() throws Exception
    {
        assertTrue(signer.getCertDN().contains("CN=Netpay Test Signer"));
        // The DN must equal the subject of chain[0], so the first certificate of the chain is the
        // signer's own.
        assertEquals(signer.getCertDN(), signer.getCertChain()[0].getSubjectDN().getName());
        assertEquals("RSA", signer.getPrivateKey().getAlgorithm());
    }

    @Test
    public void signsDetachedAndVerifiesAgainstPlaintext() throws Exception
    {
        // With true, the signed message does not carry PLAIN, so verification needs the
        // four-argument form that is given the plaintext again.
        byte signed[] = netSign.GenerateSingleSignedMsg(PLAIN, signer, true);
        netSign.VerifySingleSignedMsg(signed, PLAIN, trustCerts, crls);
        // The index picks which field of the signing certificate is returned: 1 gives the signer's
        // subject and 2 the root's name.
        assertTrue(netSign.getSignCertInfo(1).contains("CN=Netpay Test Signer"));
        assertTrue(netSign.getSignCertInfo(2).contains("CN=Netpay Test Root"));
        assertEquals("2", netSign.getSignCertInfo(5));
        assertTrue(netSign.getSignCertInfo(4).endsWith("2056"));
        assertEquals(signer.getCertChain()[0], netSign.getSignCertEntity());
    }

    @Test
    public void signsAttachedAndVerifyGivesContentBack() throws Exception
    {
        byte signed[] = netSign.GenerateSingleSignedMsg(PLAIN, signer, false);
        // With false, the content is inside the message, so verification returns it and
        // getContentData gives it again.
        assertArrayEquals(PLAIN, netSign.VerifySingleSignedMsg(signed, trustCerts, crls));
        assertArrayEquals(PLAIN, netSign.getContentData());
        // A separate instance checks the variant that takes no CRL map.
        assertArrayEquals(PLAIN, new NetSignImpl().VerifySingleSignedMsgWithoutCRL(signed, trustCerts));
        // An extension is looked up by its dotted OID and comes back as a string.
        assertEquals("netpay test signer", netSign.getCertExtensionValue("2.16.840.1.113730.1.13"));
    }

    @Test
    public void verifiesBareSignatureWithGivenCertificate() throws Exception
    {
        // A bare signature carries no certificate, so the signer's certificate is passed
        // explicitly, and the plaintext becomes the content data.
        netSign.VerifySinglePlainSignedMsg(bareSign(PLAIN), PLAIN, trustCerts, crls, signer.getCertChain()[0]);
        assertArrayEquals(PLAIN, netSign.getContentData());
        assertTrue(netSign.getSignCertInfo(1).contains("CN=Netpay Test Signer"));
    }

    @Test
    public void envelopesAndOpens() throws Exception
    {
        // Enveloped to the signer's own certificate, because signer.pfx holds the matching private
        // key needed to open it.
        byte envelope[] = netSign.composeSingleEnvelopedMsg(PLAIN, signer.getCertChain()[0]);
        assertArrayEquals(PLAIN, netSign.decomposeSingleEnvelopedMsg(envelope, signer));
        assertTrue(netSign.getEncCertInfo(1).contains("CN=Netpay Test Signer"));
        assertEquals("2", netSign.getEncCertInfo(5));

        byte sealed[] = netSign.MSEnvelopedandSigned(PLAIN, signer, signer.getCertChain()[0]);
        // A fresh instance opens the sealed message, so the result can't depend on state left by
        // the sending call.
        assertArrayEquals(PLAIN, new NetSignImpl().MSDecrypedandVerify(sealed, signer, trustCerts, crls));
    }

    @Test
    public void encodesBase64AndHashes() throws Exception
    {
        assertEquals("YWJj", netSign.Base64Encode("abc".getBytes()));
        assertArrayEquals("abc".getBytes(), netSign.Base64Deccode("YWJj"));
        // Compares the Base64 text of the hash as a string, because hash1Base64 returns bytes.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new String(netSign.hash1Base64("abc".getBytes())));
    }

    @Test
    public void readsEncryptionCertificatesOfADirectory()
    {
        // Certificates are keyed by subject DN written as C=CN,O=...,CN=..., with no spaces after
        // the commas; the certs directory holds exactly two.
        Hashtable certs = new EncCerts(DATA + "certs").getCerts();
        assertEquals(2, certs.size());
        X509Certificate cert = (X509Certificate)certs.get("C=CN,O=Prirarix,CN=Netpay Revoked Signer");
        assertEquals("3", cert.getSerialNumber().toString());
        // 非证书的文件（PFX）与子目录被跳过
        assertEquals(0, new EncCerts(DATA).getCerts().size());
    }

    @Test
    public void refusesEmptyPlaintextAndWrongPassword() throws Exception
    {
        try
        {
            // An empty plaintext is refused with InvalidParameterException before any signing.
            netSign.GenerateSingleSignedMsg(new byte[0], signer, true);
            fail();
        }
        catch(InvalidParameterException expected) { }
        try
        {
            // A wrong password must fail with a non-empty message.
            loadPfx("signer.pfx", "654321");
            fail();
        }
        catch(ServerKeyStoreException expected)
        {
            assertTrue(expected.getMessage().length() > 0);
        }
    }

    @Test
    public void refusesSignerThatNoTrustedRootVouchesFor() throws Exception
    {
        byte signed[] = netSign.GenerateSingleSignedMsg(PLAIN, signer, false);
        // The certs directory holds no root that issued the signer, which gives one code; a null
        // trust list gives another.
        assertRefused("-10054", signed, new TrustCerts(DATA + "certs", CRLDIR, "0"));
        assertRefused("-10057", signed, null);
        // 同一DN的信任根，其公钥却不是签发者的
        TrustCerts wrongKey = new TrustCerts(DATA + "trust", CRLDIR, "0");
        // The test relies on the first key of the trust table being the DN of the signer's issuer.
        // Its entry is replaced by the signer's own certificate, so the DN is found but the key
        // does not check.
        String rootDN = (String)wrongKey.getCerts().keys().nextElement();
        wrongKey.getCerts().put(rootDN, new TrustConfig(signer.getCertChain()[0], CRLDIR, "0"));
        assertRefused("-10055", signed, wrongKey);
    }

    /**
     * Uses the shared netSign and crls and compares the code carried as the exception message.
     */
    private void assertRefused(String code, byte signed[], TrustCerts tcs) throws Exception
    {
        try
        {
            netSign.VerifySingleSignedMsg(signed, tcs, crls);
            fail(code);
        }
        catch(InvalidCertificateException expected)
        {
            assertEquals(code, expected.getMessage());
        }
    }

    @Test
    public void refusesChangedContentAndWrongBareSignature() throws Exception
    {
        byte signed[] = netSign.GenerateSingleSignedMsg(PLAIN, signer, true);
        try
        {
            // A detached signature over changed content fails with SignatureException, not with a
            // certificate code.
            netSign.VerifySingleSignedMsg(signed, "changed".getBytes(), trustCerts, crls);
            fail();
        }
        catch(SignatureException expected) { }
        try
        {
            // The bare-signature path reports the same kind of mismatch as
            // InvalidCertificateException with its own code.
            netSign.VerifySinglePlainSignedMsg(bareSign(PLAIN), "changed".getBytes(), trustCerts, crls, signer.getCertChain()[0]);
            fail();
        }
        catch(InvalidCertificateException expected)
        {
            assertEquals("-10060", expected.getMessage());
        }
    }

    @Test
    public void refusesEnvelopeForAnotherCertificate() throws Exception
    {
        ServerKeyStore other = loadPfx("revoked.pfx", "123456");
        // Enveloped to the revoked signer's certificate, so the signer's key store has no matching
        // recipient and opening it must throw CertificateNotMatchException.
        byte envelope[] = netSign.composeSingleEnvelopedMsg(PLAIN, other.getCertChain()[0]);
        try
        {
            netSign.decomposeSingleEnvelopedMsg(envelope, signer);
            fail();
        }
        catch(CertificateNotMatchException expected) { }
    }

    private byte[] bareSign(byte plain[]) throws Exception
    {
        // Produces a raw SHA1withRSA signature through the JCA, with no PKCS#7 wrapping, for
        // VerifySinglePlainSignedMsg.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(signer.getPrivateKey());
        sig.update(plain);
        return sig.sign();
    }
}
